/*
 * Binds GamePlayItem records into item_gameplay rows as a ranking list, with a position badge, an
 * image, a name and a score line. getView reuses rows through a ViewHolder held in the view tag,
 * then branches on getisMyGame. Both branches share the ranking display: ranks 1 to 3 show an
 * icon_match_ran image, and any other rank shows its number as text. The branches differ in image
 * source, name field and the getiBSXM codes they recognise. Codes 1 and 2 belong to one branch;
 * codes 11 and 12 belong to the other, which also appends getiCSRS.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.GamePlayItem;
import cn.lanroren.control.SFCircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GamePlayAdapter extends BaseAdapter {

    private Context context;

    /**
     * The constructor replaces this with the caller's list, and every bind reads from that list by
     * position.
     */
    private List<GamePlayItem> items = new ArrayList<>();

    private ImageLoader imageLoader;

    public GamePlayAdapter(Context context, List<GamePlayItem> items) {
        this.context = context;
        this.items = items;

        imageLoader = ImageLoader.getInstance();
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
        ViewHolder holderView;
        if (view == null) {
            view = View.inflate(context, R.layout.item_gameplay, null);
            holderView = new ViewHolder();
            holderView.photo = (SFCircleImageView) view.findViewById(R.id.imgPHOTO);
            holderView.rankingIcon = (ImageView) view.findViewById(R.id.imgRanking);
            holderView.name = (TextView) view.findViewById(R.id.tvGameName);
            holderView.peopleNum = (TextView) view.findViewById(R.id.tvPeopleNum);
            holderView.integral = (TextView) view.findViewById(R.id.tvIntegral);
            holderView.rankingText = (TextView) view.findViewById(R.id.tvRanking);
            view.setTag(holderView);
        } else {
            holderView = (ViewHolder) view.getTag();
        }

 // In this branch the image comes from Photo_URL with getPhotoID, and the name comes from
 // getsKHNC.
 if (items.get(i).getisMyGame()) {
     imageLoader.displayImage(Constant.Photo_URL + "?id=" + items.get(i).getPhotoID(), holderView.photo);
     // Each case sets both the icon's and the text's visibility, because a recycled row may have
     // shown the other one. For example, a row reused from rank 2 for rank 7 must hide the icon
     // and reveal the text 7.
     switch (items.get(i).getiRowID()) {
         case 1:
             holderView.rankingIcon.setBackgroundResource(R.mipmap.icon_match_ran1);
             holderView.rankingIcon.setVisibility(View.VISIBLE);
             holderView.rankingText.setVisibility(View.GONE);
             break;
         case 2:
             holderView.rankingIcon.setBackgroundResource(R.mipmap.icon_match_ran2);
             holderView.rankingIcon.setVisibility(View.VISIBLE);
             holderView.rankingText.setVisibility(View.GONE);
             break;
         case 3:
             holderView.rankingIcon.setBackgroundResource(R.mipmap.icon_match_ran3);
             holderView.rankingIcon.setVisibility(View.VISIBLE);
             holderView.rankingText.setVisibility(View.GONE);
             break;
         // Any rank outside 1 to 3, including 0 or a negative value, is shown as plain digits.
         default:
             holderView.rankingIcon.setVisibility(View.GONE);
             holderView.rankingText.setVisibility(View.VISIBLE);
             holderView.rankingText.setText(String.valueOf(items.get(i).getiRowID()));
             break;
     }
     holderView.name.setText(items.get(i).getsKHNC());
     // getiBSDF gets the unit 步 for code 1 and 分钟 for code 2. For example, code 1 with getiBSDF
     // 8000 shows 8000步.
     switch (items.get(i).getiBSXM()) {
         case 1:
             holderView.peopleNum.setText(items.get(i).getiBSDF() + "步");
             break;
         case 2:
             holderView.peopleNum.setText(items.get(i).getiBSDF() + "分钟");
             break;
     }

 }else {
     // In this branch the image comes from Media_URL with getsICON, and the name comes from
     // getsGNAME.
     imageLoader.displayImage(Constant.Media_URL + "?id=" + items.get(i).getsICON(), holderView.photo);
     // The ranking rule is the same as above: 1 to 3 show the matching icon, and anything else
     // shows the number.
     switch (items.get(i).getiRowID()) {
         case 1:
             holderView.rankingIcon.setBackgroundResource(R.mipmap.icon_match_ran1);
             holderView.rankingIcon.setVisibility(View.VISIBLE);
             holderView.rankingText.setVisibility(View.GONE);
             break;
         case 2:
             holderView.rankingIcon.setBackgroundResource(R.mipmap.icon_match_ran2);
             holderView.rankingIcon.setVisibility(View.VISIBLE);
             holderView.rankingText.setVisibility(View.GONE);
             break;
         case 3:
             holderView.rankingIcon.setBackgroundResource(R.mipmap.icon_match_ran3);
             holderView.rankingIcon.setVisibility(View.VISIBLE);
             holderView.rankingText.setVisibility(View.GONE);
             break;
         default:
             holderView.rankingIcon.setVisibility(View.GONE);
             holderView.rankingText.setVisibility(View.VISIBLE);
             holderView.rankingText.setText(String.valueOf(items.get(i).getiRowID()));
             break;
     }

     holderView.name.setText(items.get(i).getsGNAME());

     // Codes 11 and 12 use the same units as 1 and 2 and append the participant count after a run
     // of spaces. For example, code 11 with getiBSDF 8000 and getiCSRS 20 gives 8000步, spaces,
     // then 参赛人数:20.
     switch (items.get(i).getiBSXM()){
         case 11:
             holderView.peopleNum.setText(items.get(i).getiBSDF()+"步          参赛人数:"+items.get(i).getiCSRS());
             break;
         case 12:
             holderView.peopleNum.setText(items.get(i).getiBSDF()+"分钟         参赛人数:"+items.get(i).getiCSRS());
             break;
     }
 }
        return view;
    }

    /**
     * Child views are cached once per inflated row. rankingIcon and rankingText fill the same
     * role, and getView keeps exactly one of them visible.
     */
    public class ViewHolder {
        SFCircleImageView photo;
        ImageView rankingIcon;
        TextView name;
        TextView peopleNum;
        TextView integral;
        TextView rankingText;
    }
}
