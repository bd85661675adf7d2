/*
 * Renders a consultation thread in a list, where each row shows either a question bubble or an
 * answer bubble, chosen by the item's KHZW flag. getView recycles rows through QuizViewHolder and
 * fills the visible bubble from the item's HFNR text. It shows a time header only when the item's
 * HFSJ slice differs from the previous item's. Photos and the answerer's name are read from the
 * first element of quizData, so that list needs at least one entry whenever a row is drawn.
 * currentDate and previousDate are scratch fields that every getView call overwrites.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.HQASQuizData;
import cn.lanroren.anyhealth.model.HQASQuizDataItem;
import cn.lanroren.control.SFCircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HQASQuizAdapter extends BaseAdapter {

    /**
     * Rows in display order: getCount and each position index this list directly, and the previous
     * entry is read to decide whether a time header is needed.
     */
    private ArrayList<HQASQuizDataItem>
            items = new ArrayList<HQASQuizDataItem>();
    /**
     * Only element 0 is ever read, for the UPHOTO and DPHOTO image ids and for the YHXM name shown
     * on answers.
     */
    private ArrayList<HQASQuizData>
            quizData = new ArrayList<HQASQuizData>();
    private Context context;
    private ImageLoader imageLoader;
    /**
     * Scratch values for a single getView call; they carry nothing between calls because each call
     * sets currentDate first.
     */
    private String currentDate,previousDate;

    /**
     * Keeps the caller's list references rather than copies, so later changes to those lists
     * appear once the list view refreshes; ImageLoader.getInstance returns the library's shared
     * singleton.
     */
    public HQASQuizAdapter(Context context, ArrayList<HQASQuizDataItem> items, ArrayList<HQASQuizData> quizData){
        this.context = context;
        this.items = items;
        this.quizData = quizData;
        imageLoader = ImageLoader.getInstance();

    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers must read row data from their own list
        // rather than through the adapter.
        return null;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuizViewHolder viewHolder = null;
        // A recycled row already carries its child views in the tag, so findViewById runs only
        // once per inflated row.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_hqas_quiz, null);
            viewHolder = new QuizViewHolder();
            viewHolder.questionLayout = (LinearLayout) convertView.findViewById(R.id.lQuestion);
            viewHolder.questionDate = (TextView) convertView.findViewById(R.id.tvQDate);
            viewHolder.questionText = (TextView) convertView.findViewById(R.id.tvQuestion);
            viewHolder.waitText = (TextView) convertView.findViewById(R.id.tvWait);
            viewHolder.questionPhoto = (SFCircleImageView) convertView.findViewById(R.id.imgQPHOTO);

            viewHolder.answerLayout = (LinearLayout) convertView.findViewById(R.id.lAnswer);
            viewHolder.answerDate = (TextView) convertView.findViewById(R.id.tvADate);
            viewHolder.answerName = (TextView) convertView.findViewById(R.id.tvAName);
            viewHolder.answerText = (TextView) convertView.findViewById(R.id.tvAnswer);
            viewHolder.answerPhoto = (SFCircleImageView) convertView.findViewById(R.id.imgAPHOTO);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (QuizViewHolder) convertView.getTag();
        }

        // Takes characters 5 to 15 of HFSJ as the key compared between neighbouring rows; an HFSJ
        // shorter than 16 characters throws StringIndexOutOfBoundsException.
        currentDate = items.get(position).HFSJ.substring(5,16);
        //当日第一个内容为问题
        if(items.get(position).KHZW){
            // Both layouts are set on every bind because a recycled row may last have shown the
            // other bubble type.
            viewHolder.questionLayout.setVisibility(View.VISIBLE);
            viewHolder.answerLayout.setVisibility(View.GONE);
            //第一条回复
            if(position == 0){
                // The first row always shows its time and the wait text.
                viewHolder.questionText.setText(items.get(position).HFNR);
                viewHolder.questionDate.setText(currentDate);
                viewHolder.questionDate.setVisibility(View.VISIBLE);
                viewHolder.waitText.setVisibility(View.VISIBLE);
                // The question photo URL is Constant.Photo_URL plus "?id=" and quizData's first
                // UPHOTO, whatever the position.
                imageLoader.displayImage(Constant.Photo_URL + "?id=" + quizData.get(0).UPHOTO, viewHolder.questionPhoto);
            }else {
                previousDate = items.get(position - 1).HFSJ.substring(5, 16);
                //同一日期
                if (currentDate.equals(previousDate)) {
                    // Same slice as the previous row, so the time header and the wait text are
                    // hidden and consecutive messages share one header.
                    viewHolder.questionText.setText(items.get(position).HFNR);
                    viewHolder.questionDate.setVisibility(View.GONE);
                    viewHolder.waitText.setVisibility(View.GONE);
                    imageLoader.displayImage(Constant.Photo_URL + "?id=" + quizData.get(0).UPHOTO, viewHolder.questionPhoto);
                }
                //不同日期
                else{
                    // On a new slice the time is shown, but the wait text stays hidden, since only
                    // row 0 shows it.
                    viewHolder.questionText.setText(items.get(position).HFNR);
                    viewHolder.questionDate.setText(currentDate);
                    viewHolder.questionDate.setVisibility(View.VISIBLE);
                    viewHolder.waitText.setVisibility(View.GONE);
                    imageLoader.displayImage(Constant.Photo_URL + "?id=" + quizData.get(0).UPHOTO, viewHolder.questionPhoto);
                }
            }
        }else if(!items.get(position).KHZW){
            viewHolder.answerLayout.setVisibility(View.VISIBLE);
            viewHolder.questionLayout.setVisibility(View.GONE);
            previousDate = items.get(position - 1).HFSJ.substring(5, 16);
            //同一日期
            if (currentDate.equals(previousDate)) {
                viewHolder.answerText.setText(items.get(position).HFNR);
                viewHolder.answerDate.setVisibility(View.GONE);
                // The answerer's name and photo come from quizData's first entry for every answer
                // row.
                viewHolder.answerName.setText(quizData.get(0).YHXM);
                imageLoader.displayImage(Constant.Photo_URL + "?id=" + quizData.get(0).DPHOTO, viewHolder.answerPhoto);
            }
            //不同日期
            else{
                viewHolder.answerText.setText(items.get(position).HFNR);
                viewHolder.answerDate.setText(currentDate);
                viewHolder.answerDate.setVisibility(View.VISIBLE);
                viewHolder.answerName.setText(quizData.get(0).YHXM);
                imageLoader.displayImage(Constant.Photo_URL + "?id=" + quizData.get(0).DPHOTO, viewHolder.answerPhoto);
            }
        }

        return convertView;
    }

    class QuizViewHolder {
        LinearLayout questionLayout,answerLayout;
        TextView questionDate,questionText,waitText;
        SFCircleImageView questionPhoto;

        TextView answerDate,answerText,answerName;
        SFCircleImageView answerPhoto;
    }
}
