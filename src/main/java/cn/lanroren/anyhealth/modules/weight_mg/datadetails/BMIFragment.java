/*
 * Shows a BMI value from the fragment arguments with one decimal place, a level label, and a
 * pointer over one of four sections of a ruler image. onCreateView inflates the shared detail
 * layout and reads the value. showBmiLevel waits until the ruler has been laid out, then picks the
 * section and the label. placePointer turns that section index into the pointer's left margin.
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
* 功能：体质量指数-详情
*/
public class BMIFragment extends Fragment {
    private Bundle arguments;
    private BaseActivity activity;
    private TextView dataText,descriptionText,unitText;
    private ImageView rulerImage,pointImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data_detail,container,false);
        rulerImage = (ImageView)view.findViewById(R.id.imgRule);
        rulerImage.setBackgroundResource(R.mipmap.weightruler_b);
        pointImage = (ImageView)view.findViewById(R.id.imgPoint);
        dataText = (TextView)view.findViewById(R.id.txtData);
        descriptionText = (TextView)view.findViewById(R.id.txtDes);
        unitText = (TextView)view.findViewById(R.id.txtUnit);
        //get data
        arguments = getArguments();
        //show
        if (arguments.getDouble("BMI")!=0){
            dataText.setText(String.format("%.1f",arguments.getDouble("BMI")));
            showBmiLevel(arguments.getDouble("BMI"));
        }
        return view;
    }

    /*
    *show bmi level
    * value: bmi value
     */
    private void showBmiLevel(final double value){
        // Posted to the ruler so that its width is read after layout has usually happened; read
        // directly in onCreateView it would still be 0.
        rulerImage.post(new Runnable() {
            @Override
            public void run() {
                int imgWidth = rulerImage.getWidth();
                int type = 0;
                float rulerWidth = 660;
                // Scale factor from ruler units to pixels. For example, an image 330 pixels wide
                // gives 330/660 = 0.5. The division is in float because rulerWidth is a float.
                float paitAdjustConst = imgWidth/rulerWidth;
                // Lower bounds are inclusive and upper bounds exclusive, so 24.0 gives type 2. For
                // example, 22.5 passes 18.5<=value<24.0 and gives type 1.
                if (value<18.5){   //偏瘦
                    type=0;
                    descriptionText.setText(R.string.weight_lv1);
                }else if (18.5<=value&&value<24.0){   //正常
                    type=1;
                    descriptionText.setText(R.string.weight_lv2);
                }else if (24.0<=value&&value<28){   //过重
                    type=2;
                    descriptionText.setText(R.string.weight_lv3);
                }else if (28<=value){   //肥胖
                    type=3;
                    descriptionText.setText(R.string.weight_lv4);
                }
                placePointer(paitAdjustConst,type);
            }
        });
    }

    private void placePointer(float paitAdjustConst,int type){
        float imgRuleRightMargin = 25;
        float bigSmallGap = 165;
        float startPos = 82;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Left margin = (type*165 + 82 + 25) * scale. With type 1 and scale 0.5 that is
        // (165+82+25)*0.5 = 136 pixels, cast to int.
        layoutParams.setMargins((int)((type*bigSmallGap+startPos+imgRuleRightMargin)*paitAdjustConst),0,0,0);
        // Keeps the pointer directly above the ruler, so only the left margin moves it sideways.
        layoutParams.addRule(RelativeLayout.ABOVE,rulerImage.getId());
        pointImage.setLayoutParams(layoutParams);
        pointImage.setVisibility(View.VISIBLE);
    }
}
