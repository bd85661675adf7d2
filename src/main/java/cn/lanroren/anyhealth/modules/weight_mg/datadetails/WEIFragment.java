/*
 * Shows the weight ("WEI") in kilograms with one decimal but places the marker by the "BMI" value,
 * on a ruler image split into four bands. onCreateView formats the weight and, when it is nonzero,
 * hands BMI to showPointForValue. showPointForValue waits for layout, sets the band label from
 * string resources and passes the index to movePoint. movePoint only positions the marker; unlike
 * the three-band readings, it sets no text.
 */
package cn.lanroren.anyhealth.modules.weight_mg.datadetails;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;

public class WEIFragment extends Fragment{

    private Bundle arguments;
    private TextView dataText;
    private TextView descText;
    private TextView unitText;
    private ImageView ruleView;
    private ImageView pointView;
    private BaseActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_data_detail, container, false);
        ruleView = (ImageView) view.findViewById(R.id.imgRule);
        ruleView.setBackgroundResource(R.mipmap.weightruler_b);
        pointView = (ImageView) view.findViewById(R.id.imgPoint);
        dataText = (TextView) view.findViewById(R.id.txtData);
        descText = (TextView) view.findViewById(R.id.txtDes);
        unitText = (TextView) view.findViewById(R.id.txtUnit);
        arguments = getArguments();
        unitText.setText("kg");
        // The nonzero check is on weight; a missing BMI still reads as 0 and lands in the first
        // band.
        if(arguments.getDouble("WEI") != 0){
            dataText.setText(String.format("%.1f", arguments.getDouble("WEI")));
            showPointForValue(arguments.getDouble("BMI"));
        }
        return view;
    }

    /**
     * 显示指示点
     * @param value 参数值
     */
    private void showPointForValue(final double value){
        // post waits for layout so getWidth is the measured ruler width rather than 0.
        ruleView.post(new Runnable() {
            @Override
            public void run() {
                float rate = ruleView.getWidth() / 660f;
                int index = 0;
                // Lower bounds are inclusive: BMI 18.5 gives index 1, 24 gives 2 and 28 gives 3;
                // for example, 25.3 gives index 2 and weight_lv3.
                if (value < 18.5)
                {
                    descText.setText(R.string.weight_lv1);
                    index = 0;
                }
                else if (18.5 <= value & value < 24)
                {
                    descText.setText(R.string.weight_lv2);
                    index = 1;
                }
                else if (24 <= value & value < 28)
                {
                    descText.setText(R.string.weight_lv3);
                    index = 2;
                }
                else if (28 <= value)
                {
                    descText.setText(R.string.weight_lv4);
                    index = 3;
                }
                movePoint(rate, index);
            }
        });
    }

    /**
     * 移动指示点
     * @param rate 比率
     * @param index 索引
     */
    private void movePoint(float rate, int index){
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Steps of 165 units, a quarter of 660, plus 82 + 25; at rate 1.0, index 3 lands at 495 +
        // 107 = 602 px.
        int left = (int) (((index * 165) + 82 + 25) * rate);
        layoutParams.setMargins(left, 0, 0, 0);
        // Fresh LayoutParams keep only this margin and the rule placing the marker above the
        // ruler.
        layoutParams.addRule(RelativeLayout.ABOVE, ruleView.getId());
        pointView.setLayoutParams(layoutParams);
        pointView.setVisibility(View.VISIBLE);
    }
}
