/*
 * Renders expert records into item_hqas_expert rows showing a photo, the YHXM, SSKS, YHZC, YHSC
 * and HFSL fields, and a consult button. One OnClickListener from the caller is shared by every
 * row's button. Each button's tag carries that row's DID and position, so the listener can tell
 * rows apart. Child views are cached in an ExpertViewHolder stored in the view tag, so recycled
 * rows are only rebound.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.HQASExpertData;
import cn.lanroren.control.SFCircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HQASExpertAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<HQASExpertData.HQASExpertDataInfos> items;

    private ImageLoader imageLoader;

    /**
     * The caller supplies this listener and it is attached to every consult button. It receives
     * the tapped button as its view and must read the tag to learn which row was pressed.
     */
    private View.OnClickListener clickListener;

    public HQASExpertAdapter(Context context, ArrayList<HQASExpertData.HQASExpertDataInfos> items, View.OnClickListener clickListener) {

        this.context = context;
        this.items = items;
        this.imageLoader = ImageLoader.getInstance();
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ExpertViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_hqas_expert, null);
            holder = new ExpertViewHolder();
            holder.photo = (SFCircleImageView) view.findViewById(R.id.imgPHOTO);
            holder.name = (TextView) view.findViewById(R.id.tvYHXM);
            holder.department = (TextView) view.findViewById(R.id.tvSSKS);
            holder.experience = (TextView) view.findViewById(R.id.tvYHSC);
            holder.title = (TextView) view.findViewById(R.id.tvYHZC);
            holder.replyCount = (TextView) view.findViewById(R.id.tvHFSL);
            holder.consultButton = (Button) view.findViewById(R.id.btnConsult);
            view.setTag(holder);
        } else {
            holder = (ExpertViewHolder) view.getTag();
        }

        holder.name.setText(items.get(i).YHXM);
        holder.department.setText(items.get(i).SSKS);
        holder.title.setText(items.get(i).YHZC);
        // YHSC and HFSL get fixed prefixes, 擅长： and 已回:. The other fields are shown as they are.
        holder.experience.setText("擅长：" + items.get(i).YHSC);
        holder.replyCount.setText("已回:" + items.get(i).HFSL);

        // The photo URL is Photo_URL followed by ?id= and the record's PHOTO value.
        imageLoader.displayImage(Constant.Photo_URL + "?id=" + items.get(i).PHOTO, holder.photo);

        // The tag is DID and the row index joined by a comma. For example, DID 42 at position 3
        // gives the string 42,3, which the listener must split to recover both values. Tag and
        // listener are set on every bind because a recycled button still carries the previous
        // row's tag.
        holder.consultButton.setTag(items.get(i).DID + "," + i);
        holder.consultButton.setOnClickListener(clickListener);

        return view;
    }

    class ExpertViewHolder {
        SFCircleImageView photo;
        TextView name;
        TextView department;
        TextView experience;
        TextView title;
        TextView replyCount;
        Button consultButton;
    }
}
