/*
 * Shows total body water as a percentage of body weight and places a pointer over one of three
 * ruler sections, labelled low, standard or high. The ranges are chosen by gender code and by
 * whether the age is above 30. onCreateView reads the gender code, age, weight and water amount,
 * converts the amount to a percentage and passes it to showTbwLevel. showTbwLevel classifies the
 * value after layout and calls placePointer to position the pointer and set the label.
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

/*
* 功能：总体水-详情
*/
public class PBWFragment extends Fragment {
    private Bundle arguments;
    private BaseActivity activity;
    private TextView dataText,descriptionText,unitText;
    private ImageView rulerImage,pointImage;
    private int gender,age;
    /**
     * Boxed Double from the WEI argument; it is the divisor when the water amount is turned into a
     * percentage.
     */
    private Double weight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data_detail,container,false);
        rulerImage = (ImageView)view.findViewById(R.id.imgRule);
        rulerImage.setBackgroundResource(R.mipmap.weightruler_a);
        pointImage = (ImageView)view.findViewById(R.id.imgPoint);
        dataText = (TextView)view.findViewById(R.id.txtData);
        descriptionText = (TextView)view.findViewById(R.id.txtDes);
        unitText = (TextView)view.findViewById(R.id.txtUnit);
        //get data
        arguments = getArguments();
        gender = arguments.getInt("KHXB");
        age = arguments.getInt("AGE");
        weight = arguments.getDouble("WEI");
        //show
        unitText.setText("%");
        // Percentage = TBW / weight * 100, so 38.5 with a weight of 70 gives 55.0. A zero or
        // missing TBW skips display and classification.
        if (arguments.getDouble("TBW")!=0){
            dataText.setText(String.format("%.1f",arguments.getDouble("TBW")/weight*100));
            showTbwLevel(arguments.getDouble("TBW")/weight*100);
        }
        return view;
    }

    /*
    *show tbw level
    * value: body water percentage
     */
    private void showTbwLevel(final double value){
        // Deferred so the ruler's width is read after layout rather than as 0.
        rulerImage.post(new Runnable() {
            @Override
            public void run() {
                int type = 0;
                int imgWidth = rulerImage.getWidth();
                float rulerWidth = 660;
                float paitAdjustConst = imgWidth/rulerWidth;
                // Four cases, split by gender code 1 or 2 and by age at most 30 versus above 30.
                // Each standard range is inclusive at both ends. Any other gender code leaves type
                // 0, the low label. For example, code 1, age 35 and 55.0 % lie within 53.3–55.6,
                // so type 1.
                if (gender==1&&age<=30) {//男性；30岁及以下
                    if (value<53.6){//偏低
                        type=0;
                    }else if (value>=53.6&&value<=57.0){//标准
                        type=1;
                    }else if (value>57.0){//偏高
                        type=2;
                    }
                }else if (gender==1&&age>30){//男性；30岁以上
                    if (value<53.3){//偏低
                        type=0;
                    }else if (value>=53.3&&value<=55.6){//标准
                        type=1;
                    }else if (value>55.6){//偏高
                        type=2;
                    }
                }else if (gender==2&&age<=30){//女性;30岁及以下
                    if (value<49.5){//偏低
                        type=0;
                    }else if (value>=49.5&&value<=52.9){//标准
                        type=1;
                    }else if (value>52.9){//偏高
                        type=2;
                    }
                }else if (gender==2&&age>30){//女性;30岁以上
                    if (value<48.1){//偏低
                        type=0;
                    }else if (value>=48.1&&value<=51.5){//标准
                        type=1;
                    }else if (value>51.5){//偏高
                        type=2;
                    }
                }
                placePointer(paitAdjustConst,type);
            }
        });
    }

    private void placePointer(float paitAdjustConst,int type){
        float imgRuleRightMargin = 25;
        float bigSmallGap = 220;
        float startPos = 110;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Left margin = (type*220 + 110 + 25) * scale. Type 1 at scale 0.5 gives (220+110+25)*0.5
        // = 177.5, cast down to 177.
        layoutParams.setMargins((int)((type*bigSmallGap+startPos+imgRuleRightMargin)*paitAdjustConst),0,0,0);
        layoutParams.addRule(RelativeLayout.ABOVE,rulerImage.getId());
        pointImage.setLayoutParams(layoutParams);
        pointImage.setVisibility(View.VISIBLE);

        // The label is set from the same type that positioned the pointer, so text and pointer
        // always agree.
        if (type==0){
            descriptionText.setText("偏低");
        }else if (type==1){
            descriptionText.setText("标准");
        }else if (type==2){
            descriptionText.setText("偏高");
        }
    }
}
