/*
 * Shows the "SLM" reading from the argument Bundle in kilograms with one decimal and marks one of
 * three bands, low, standard or high, on a ruler image. The band depends on gender and height as
 * well as the reading: gender picks a table, and height picks one of three cutoff pairs within it.
 * onCreateView pulls the values out, showPointForValue waits for the ruler's layout and picks the
 * band, and movePoint places the marker and sets the label. The host must call setArguments before
 * the view is created.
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

public class SLMFragment extends Fragment{

    private Bundle arguments;
    private TextView dataText;
    private TextView descText;
    private TextView unitText;
    private ImageView ruleView;
    private ImageView pointView;
    /**
     * Gender code from "KHXB"; only 1 and 2 have tables, so any other code, including the 0 of a
     * missing key, leaves index 0.
     */
    private int gender;
    /**
     * Height from "HEI" cut to an int, so 159.9 counts as 159; a missing key reads as 0 and falls
     * in the shortest band.
     */
    private int height;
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
        height = (int) arguments.getDouble("HEI");
        unitText.setText("kg");
        // A zero or missing reading skips the number and the marker, leaving them as the layout
        // defines them.
        if(arguments.getDouble("SLM") != 0){
            dataText.setText(String.format("%.1f", arguments.getDouble("SLM")));
            showPointForValue(arguments.getDouble("SLM"));
        }
        return view;
    }

    /**
     * 显示指示点
     * @param value 参数值
     */
    private void showPointForValue(final double value){
        // post delays the work until after layout, so getWidth returns the measured width rather
        // than 0.
        ruleView.post(new Runnable() {
            @Override
            public void run() {
                // rate maps the 660-unit marker scale onto the ruler's pixel width; a ruler 660 px
                // wide gives 1.0.
                float rate = ruleView.getWidth() / 660f;
                int index = 0;
                if (gender == 0x1)//男
                {
                    // Male height bands are under 160, 160 to 170 inclusive, and over 170;
                    // together they cover every integer height.
                    if ((height < 160))
                    {
                        // Within a height band the low branch has no floor, so zero or negative
                        // readings count as low; both cutoffs belong to the middle band.
                        if (value < 38.5)
                        {
                            index = 0;
                        }
                        else if (value >= 38.5 & value <= 46.5)
                        {
                            index = 1;
                        }
                        else if (value > 46.5)
                        {
                            index = 2;
                        }
                    }
                    else if ((height <= 170 & height >= 160))
                    {
                        // Worked case: a male of 165 cm with a reading of 50.0 lies within 44.0 to
                        // 52.4, so index 1 and the label standard.
                        if (value < 44.0)
                        {
                            index = 0;
                        }
                        else if (value >= 44.0 & value <= 52.4)
                        {
                            index = 1;
                        }
                        else if (value > 52.4)
                        {
                            index = 2;
                        }
                    }
                    else if (height > 170)
                    {
                        if (value < 49.4)
                        {
                            index = 0;
                        }
                        else if (value >= 49.4 & value <= 59.4)
                        {
                            index = 1;
                        }
                        else if (value > 59.4)
                        {
                            index = 2;
                        }
                    }
                }
                else if (gender == 0x2)//女
                {
                    // Female height bands sit 10 lower: under 150, 150 to 160 inclusive, and over
                    // 160.
                    if ((height < 150))
                    {
                        if (value < 29.1)
                        {
                            index = 0;
                        }
                        else if (value >= 29.1 & value <= 34.7)
                        {
                            index = 1;
                        }
                        else if (value > 34.7)
                        {
                            index = 2;
                        }
                    }
                    else if ((height <= 160 & height >= 150))
                    {
                        // Worked case: a female of 155 cm with a reading of 38.0 is above 37.5, so
                        // index 2 and the label high.
                        if (value < 32.9)
                        {
                            index = 0;
                        }
                        else if (value >= 32.9 & value <= 37.5)
                        {
                            index = 1;
                        }
                        else if (value > 37.5)
                        {
                            index = 2;
                        }
                    }
                    else if (height > 160)
                    {
                        if (value < 36.5)
                        {
                            index = 0;
                        }
                        else if (value >= 36.5 & value <= 42.5)
                        {
                            index = 1;
                        }
                        else if (value > 42.5)
                        {
                            index = 2;
                        }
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
        // Steps of 220 units, a third of 660, offset by 110 + 25; at rate 1.0, index 0 puts the
        // marker at 135 px and index 2 at 575 px.
        int left = (int) (((index * 220) + 110 + 25) * rate);
        layoutParams.setMargins(left, 0, 0, 0);
        // New LayoutParams replace the marker's old ones, so only this left margin and the rule to
        // sit above the ruler apply.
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
