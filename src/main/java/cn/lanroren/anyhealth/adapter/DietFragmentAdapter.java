/*
 * Drives an expandable list of six fixed meal groups, from breakfast to evening snack, whose
 * titles and icons come from parallel arrays. Each group's children come from the Value list of
 * the DietData.DietDataInfo at the same index. A child row shows its image, name, amount with unit
 * and rounded calories, and a group header shows the sum of its children's rounded calories. Views
 * are inflated fresh on every call, and each header's button is wired to the listener passed in.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.DietData;
import cn.lanroren.control.SFCircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;

public class DietFragmentAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<DietData.DietDataInfo> groups = new ArrayList<DietData.DietDataInfo>();
    private View.OnClickListener clickListener;
    /**
     * Parallel to groupIcons; its length sets getGroupCount.
     */
    private String []groupTitles={"早餐","早加餐","午餐","午加餐","晚餐","晚加餐"};
    private int[]groupIcons={R.mipmap.icon_fsr_breakfast,R.mipmap.icon_fsr_breakfastadd,R.mipmap.icon_fsr_lunch,
            R.mipmap.icon_fsr_lunchadd,R.mipmap.icon_fsr_supper,R.mipmap.icon_fsr_snacks};

    private ImageLoader imageLoader ;

    public DietFragmentAdapter(Context context, ArrayList<DietData.DietDataInfo> groups, View.OnClickListener listener) {
        super();
        this.context = context;
        // getGroupView reads groups.get(groupPosition) for all six positions, so this list needs
        // at least six entries in meal order.
        this.groups = groups;
        this.clickListener = listener;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        convertView = View.inflate(context, R.layout.item_diet_children, null);
        SFCircleImageView imgMID = (SFCircleImageView) convertView.findViewById(R.id.imgMID);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
        TextView txtSSSL = (TextView) convertView.findViewById(R.id.txtSSSL);
        TextView txtSSRL= (TextView) convertView.findViewById(R.id.txtSSRL);
        TextView txtIcon= (TextView) convertView.findViewById(R.id.txtIcon);
        String SSMC =  groups.get(groupPosition).Value.get(childPosition).CPMC;
        int SSSL = groups.get(groupPosition).Value.get(childPosition).SSSL;
        // Rounds half-up to a whole number for display, e.g. 120.5 becomes "121".
        String SSRL = String.valueOf(new BigDecimal(groups.get(groupPosition).Value.get(childPosition).SSRL).setScale(0, BigDecimal.ROUND_HALF_UP));
        String SLDW = groups.get(groupPosition).Value.get(childPosition).SLDW_Text;
        // The image is requested by appending the CPTP value as the id query parameter to
        // Constant.Media_URL.
        String media_URL = Constant.Media_URL+"?id="+groups.get(groupPosition).Value.get(childPosition).CPTP;
        imageLoader.displayImage(media_URL,imgMID);
        txtTitle.setText(SSMC);
        txtIcon.setText("Kcal");
        txtSSSL.setText(SSSL+SLDW);
        txtSSRL.setText(SSRL);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null Value list counts as zero children.
        return groups.get(groupPosition).Value==null?0:groups.get(groupPosition).Value.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // Always six, from the title array, not from the size of groups.
        return groupTitles.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        convertView = View.inflate(context, R.layout.item_diet_parent, null);
        RelativeLayout rlGroup = (RelativeLayout) convertView.findViewById(R.id.rlGroup);
        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
        ImageView imgBtn = (ImageView) convertView.findViewById(R.id.imgBtn);
        TextView txtCateGory = (TextView) convertView.findViewById(R.id.txtCateGory);
        TextView tvRL = (TextView) convertView.findViewById(R.id.txtSSRL);
        TextView txtIcon = (TextView) convertView.findViewById(R.id.txtIcon);
        imgIcon.setImageResource(groupIcons[groupPosition]);

        rlGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // With the title as tag, the one shared listener can tell which meal's button was pressed.
        imgBtn.setTag(groupTitles[groupPosition]);
        imgBtn.setOnClickListener(clickListener);
        txtCateGory.setText(groupTitles[groupPosition]);
        int rl=0;
        if(groups.get(groupPosition).Value!=null) {
            for (int i = 0; i < groups.get(groupPosition).Value.size(); i++) {
                // Sums each child's already rounded calories, so children of 120.5 and 80.4 give
                // 121 + 80 = 201, matching the per-row figures.
                rl = rl + Integer.valueOf(new BigDecimal(groups.get(groupPosition).Value.get(i).SSRL).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
        }
        // Hides the total and its unit when the sum is zero, which includes groups with no
        // children.
        if(rl==0){
            tvRL.setVisibility(View.GONE);
            txtIcon.setVisibility(View.GONE);
        }else{
            tvRL.setText(""+rl);
            txtIcon.setText("Kcal");
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


}
