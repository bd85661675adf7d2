/*
 * Lists exercise records, each row showing an icon fetched by id through the shared ImageLoader,
 * the exercise name, and the quantity with the energy it burns. getView works out the energy for
 * each row from the record's per-unit energy, its quantity and the weightFactor given at
 * construction, rounded to whole kilocalories.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.ExerciseData;
import cn.lanroren.control.SFCircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 运动界面适配器
 */
public class ExerciseFragmentAdapter extends BaseAdapter {
    private ArrayList<ExerciseData.ExerciseDataInfo> exerciseList = new ArrayList<ExerciseData.ExerciseDataInfo>();
    private Context context;
    /**
     * Scratch value overwritten in every getView call; it holds only the last bound row's result.
     */
    private int kcal;
    /**
     * Multiplier applied to each record's per-unit energy; 0 makes every row show 0Kcal.
     */
    private float weightFactor = 0;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public ExerciseFragmentAdapter(Context Context, ArrayList<ExerciseData.ExerciseDataInfo> list, float weightFactor) {
        this.context = Context;
        // The caller's list is kept by reference, so later changes to it appear once the adapter
        // is notified.
        this.exerciseList = list;
        this.weightFactor = weightFactor;
    }

    @Override
    public int getCount() {
        return exerciseList.size();
    }

    @Override
    public Object getItem(int position) {
        // No item is returned, so click handlers must index their own reference to the list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.item_exercise_children, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.contentView = (TextView) convertView.findViewById(R.id.txtContent);
            holder.iconView = (SFCircleImageView) convertView.findViewById(R.id.imgMID);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        imageLoader.displayImage(Constant.Media_URL + "?id=" + exerciseList.get(position).ICON, holder.iconView);
        holder.titleView.setText(exerciseList.get(position).YDMC);

        // Energy is YDSL × DWRL × weightFactor rounded half up: DWRL 0.05, weightFactor 62.5 and
        // YDSL 10 give about 31.25, shown as 31.
        float heatPower=exerciseList.get(position).DWRL;
        //单位热量*weightFactor
        float lwf=heatPower*weightFactor;
        //消耗的能量
        double dlwf=exerciseList.get(position).YDSL*lwf;
        // new BigDecimal(double) takes the exact binary value, so a product meant to end in .5 can
        // round down if its float form lies just below it.
        BigDecimal b2=new BigDecimal(dlwf).setScale(0, BigDecimal.ROUND_HALF_UP);
        kcal=b2.intValue();


        holder.contentView.setText(exerciseList.get(position).YDSL + exerciseList.get(position).SLDW + "/" + kcal + "Kcal");
        return convertView;
    }

    class ViewHolder {
        SFCircleImageView iconView;
        TextView titleView;
        TextView contentView;
    }
}
