/*
 * Lists family members from CFamilyDataInfo entries, showing KHNC as the name and GXBZ as the
 * second line. The avatar is loaded through Universal Image Loader from Photo_URL with the GXFID
 * as the id parameter. The llNext area is tagged with the row index as an Integer and wired to the
 * shared click listener, which uses the tag to find the member. getItemId returns the position and
 * getItem returns null.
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
import cn.lanroren.anyhealth.model.CFamilyData;
import cn.lanroren.control.SFCircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CFamilyAdapter extends BaseAdapter {
    private View.OnClickListener clickListener;
    /**
     * The empty list is replaced by the constructor argument, so passing null makes getCount
     * throw.
     */
    private ArrayList<CFamilyData.CFamilyDataInfo> families = new ArrayList<>();
    private ImageLoader imageLoader; //通过imageloader加载带缓存的image组件
    private Context context;

    public CFamilyAdapter(Context context, ArrayList<CFamilyData.CFamilyDataInfo> families, View.OnClickListener clickListener) {
        this.context = context;
        this.families = families;
        // getInstance returns the library's shared loader, which must be set up with init before
        // displayImage is called.
        this.imageLoader = ImageLoader.getInstance();
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return families.size();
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_cfamily, null);
            holder = new ViewHolder();
            holder.avatarView = (SFCircleImageView) convertView.findViewById(R.id.imgPHOTO);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
            holder.byNameText = (TextView) convertView.findViewById(R.id.tvByName);
            holder.nextLayout = (LinearLayout) convertView.findViewById(R.id.llNext);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameText.setText(families.get(i).KHNC);
        holder.byNameText.setText(families.get(i).GXBZ);
        // The loader is given the ImageView itself, so an earlier request made for a recycled view
        // is replaced by this one.
        imageLoader.displayImage(Constant.Photo_URL + "?id=" + families.get(i).GXFID, holder.avatarView);
        // The Integer index is stored on the view, which the shared listener reads to find the
        // member.
        holder.nextLayout.setTag(Integer.valueOf(i));
        holder.nextLayout.setOnClickListener(clickListener);

        return convertView;
    }

    class ViewHolder {
        SFCircleImageView avatarView;
        TextView nameText;
        TextView byNameText;
        LinearLayout nextLayout;
    }
}
