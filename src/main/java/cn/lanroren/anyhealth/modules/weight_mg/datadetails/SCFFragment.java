/*
 * Shows the "SCF" reading from the argument Bundle in kilograms with one decimal, and marks which
 * of three bands it falls in on a ruler image, labelled low, standard or high. onCreateView pulls
 * the reading and gender out of the Bundle and, for a nonzero reading, calls showPointForValue.
 * showPointForValue waits for the ruler's layout, chooses the band from gender-specific cutoffs
 * and passes it to movePoint, which places the marker above the ruler and sets the label. The host
 * must call setArguments before the view is created.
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

public class SCFFragment extends Fragment{

    private Bundle arguments;
    private TextView dataText;
    private TextView descText;
    private TextView unitText;
    private ImageView ruleView;
    private ImageView pointView;
    /**
     * Gender code from "KHXB": 1 and 2 pick a cutoff table, and any other code, including the 0 a
     * missing key yields, leaves the band at index 0.
     */
    private int gender;
    private Double weight;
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
        ruleView.setBackgroundResource(R.mipmap.weightruler_a);
        pointView = (ImageView) view.findViewById(R.id.imgPoint);
        dataText = (TextView) view.findViewById(R.id.txtData);
        descText = (TextView) view.findViewById(R.id.txtDes);
        unitText = (TextView) view.findViewById(R.id.txtUnit);
        arguments = getArguments();
        gender = arguments.getInt("KHXB");
        weight = arguments.getDouble("WEI");
        unitText.setText("kg");
        // Bundle getters return 0 for a missing key, so a missing or zero reading skips both
        // number and marker, leaving them as the layout defines them.
        if(arguments.getDouble("SCF") != 0){
            dataText.setText(String.format("%.1f", arguments.getDouble("SCF")));
            showPointForValue(arguments.getDouble("SCF"));
        }
        return view;
    }

    /**
     * 显示指示点
     * @param value 参数值
     */
    private void showPointForValue(final double value){
        // Deferred with post so the ruler has been measured; read earlier, getWidth can be 0,
        // which makes rate 0 and puts the marker at the left edge.
        ruleView.post(new Runnable() {
            @Override
            public void run() {
                // Marker positions use a 660-unit scale that rate stretches to the ruler's pixel
                // width; a ruler 990 px wide gives rate 1.5.
                float rate = ruleView.getWidth() / 660f;
                int index = 0;
                if (gender == 0x1)//男性
                {
                    // Both cutoffs belong to the middle band: 8.6 and 16.7 give index 1 and 17.0
                    // gives 2; a reading under 0.1 matches no branch and keeps index 0.
                    if (value >= 0.1 & value < 8.6)
                    {
                        index = 0;
                    }
                    else if (value >= 8.6 & value <= 16.7)
                    {
                        index = 1;
                    }
                    else if (value > 16.7)
                    {
                        index = 2;
                    }
                }
                else if (gender == 0x2)//女性
                {
                    // Female cutoffs are higher: 20.0 gives index 1, and a reading under 0.1 again
                    // keeps index 0.
                    if (value >= 0.1 & value < 18.5)
                    {
                        index = 0;
                    }
                    else if (value >= 18.5 & value <= 26.7)
                    {
                        index = 1;
                    }
                    else if (value > 26.7)
                    {
                        index = 2;
                    }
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
        // Steps of 220 units, a third of 660, plus 110 + 25; with rate 1.5, index 2 gives (440 +
        // 135) * 1.5 = 862.5, cut to 862 px.
        int left = (int) (((index * 220) + 110 + 25) * rate);
        layoutParams.setMargins(left, 0, 0, 0);
        layoutParams.addRule(RelativeLayout.ABOVE, ruleView.getId());
        pointView.setLayoutParams(layoutParams);
        pointView.setVisibility(View.VISIBLE);
        // Labels by index: 0 low, 1 standard, 2 high.
        if(index == 0){
            descText.setText("偏低");
        }
        else if(index == 1){
            descText.setText("标准");
        }
        else if(index == 2){
            descText.setText("偏高");
        }
    }
}
