/*
 * Shows the "VL" level from the argument Bundle as a whole number and marks it on a three-band
 * ruler image. The bands do not depend on gender, and their labels run one step higher than the
 * other readings: standard, high, too high. onCreateView formats a nonzero value and calls
 * showPointForValue. showPointForValue waits for layout, picks the band and passes it to movePoint
 * to place the marker and set the label. No unit text is set here.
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

public class VLFragment extends Fragment{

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
        ruleView.setBackgroundResource(R.mipmap.weightruler_f);
        pointView = (ImageView) view.findViewById(R.id.imgPoint);
        dataText = (TextView) view.findViewById(R.id.txtData);
        descText = (TextView) view.findViewById(R.id.txtDes);
        unitText = (TextView) view.findViewById(R.id.txtUnit);
        arguments = getArguments();
        // A zero or missing "VL" (Bundle returns 0 for a missing key) leaves the number and the
        // marker as the layout defines them.
        if(arguments.getDouble("VL") != 0){
            // %.0f rounds half up, so 9.5 shows as 10 while the bands below place it at index 0.
            dataText.setText(String.format("%.0f", arguments.getDouble("VL")));
            showPointForValue(arguments.getDouble("VL"));
        }
        return view;
    }

    /**
     * 显示指示点
     * @param value 参数值
     */
    private void showPointForValue(final double value){
        // post runs after layout, when getWidth is the measured width rather than 0.
        ruleView.post(new Runnable() {
            @Override
            public void run() {
                float rate = ruleView.getWidth() / 660f;
                int index = 0;
                // Levels with decimals (BodyMini) fall into the band below the next whole level.
                if(value < 10){
                    index = 0;
                }
                else if(value >= 10 && value < 15){
                    index = 1;
                }
                else if(value >= 15){
                    index = 2;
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
    private void movePoint(float rate, final int index){
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Steps are a third of the 660-unit scale; with rate 2.0, index 1 sits at (220 + 135) * 2
        // = 710 px.
        int left = (int) (((index * 220) + 110 + 25) * rate);
        layoutParams.setMargins(left, 0, 0, 0);
        // Replacing the LayoutParams keeps only this margin and the rule to sit above the ruler.
        layoutParams.addRule(RelativeLayout.ABOVE,ruleView.getId());
        pointView.setLayoutParams(layoutParams);
        pointView.setVisibility(View.VISIBLE);
        // Labels by index: 0 standard, 1 high, 2 too high.
        if(index == 0){
            descText.setText("标准");
        }
        else if(index == 1){
            descText.setText("偏高");
        }
        else if(index == 2){
            descText.setText("过高");
        }
    }
}
