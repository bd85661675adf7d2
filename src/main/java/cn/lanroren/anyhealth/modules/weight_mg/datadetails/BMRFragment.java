/*
 * Shows a basal metabolic rate in kcal with no decimals and marks whether it reaches the minimum
 * for the person's age band and gender code. A pointer is placed over one of two halves of a ruler
 * image. onCreateView stores the gender code and age before showBmrLevel runs, because the posted
 * Runnable reads those fields later. placePointer both positions the pointer and sets the label,
 * so the label depends only on the chosen type.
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
* 功能：基础代谢-详情
*/
public class BMRFragment extends Fragment {
    private Bundle arguments;
    private BaseActivity activity;
    private TextView dataText,descriptionText,unitText;
    private ImageView rulerImage,pointImage;
    /**
     * Filled from the KHXB and AGE arguments in onCreateView; only the posted Runnable in
     * showBmrLevel reads them.
     */
    private int gender,age;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data_detail,container,false);
        rulerImage = (ImageView)view.findViewById(R.id.imgRule);
        rulerImage.setBackgroundResource(R.mipmap.weightruler_d);
        pointImage = (ImageView)view.findViewById(R.id.imgPoint);
        dataText = (TextView)view.findViewById(R.id.txtData);
        descriptionText = (TextView)view.findViewById(R.id.txtDes);
        unitText = (TextView)view.findViewById(R.id.txtUnit);
        //get data
        arguments = getArguments();
        gender = arguments.getInt("KHXB");
        age = arguments.getInt("AGE");
        //show
        unitText.setText("kcal");
        // A zero or missing BMR leaves the value, the label and the pointer untouched.
        if (arguments.getDouble("BMR")!=0){
            dataText.setText(String.format("%.0f",arguments.getDouble("BMR")));
            showBmrLevel(arguments.getDouble("BMR"));
        }
        return view;
    }

    /*
    *show bmr level
    * value: bmr value
     */
    private void showBmrLevel(final double value){
        // Deferred until the ruler is laid out, so getWidth returns its real width instead of 0.
        rulerImage.post(new Runnable() {
            @Override
            public void run() {
                int type = 0;
                int imgWidth = rulerImage.getWidth();
                float rulerWidth = 660;
                float paitAdjustConst = imgWidth/rulerWidth;
                // Each age band has one threshold per gender code; a value at or above it gives
                // type 1. An age under 10, or a gender code other than 1 or 2, keeps type 0. For
                // example, age 25 with code 2 and 1150 kcal is at least 1120, so type 1.
                if (age>=10&&age<=11){
                    // && binds tighter than ||, so this reads as (value>=1330 and code 1) or
                    // (value>=1200 and code 2).
                    if (value>=1330&&gender==1||value>=1200&&gender==2){//达标
                        type=1;
                    }else{//未达标
                        type=0;
                    }
                }else if (age>=12&&age<=14){
                    if (value>=1490&&gender==1||value>=1360&&gender==2){//达标
                        type=1;
                    }else{//未达标
                        type=0;
                    }
                }else if (age>=15&&age<=17){
                    if (value>=1580&&gender==1||value>=1280&&gender==2){//达标
                        type=1;
                    }else{//未达标
                        type=0;
                    }
                }else if (age>=18&&age<=29){
                    if (value>=1510&&gender==1||value>=1120&&gender==2){//达标
                        type=1;
                    }else{//未达标
                        type=0;
                    }
                }else if (age>=30&&age<=49){
                    if (value>=1530&&gender==1||value>=1150&&gender==2){//达标
                        type=1;
                    }else{//未达标
                        type=0;
                    }
                }else if (age>=50&&age<=69){
                    if (value>=1400&&gender==1||value>=1110&&gender==2){//达标
                        type=1;
                    }else{//未达标
                        type=0;
                    }
                }else if (age>=70){
                    if (value>=1280&&gender==1||value>=1010&&gender==2){//达标
                        type=1;
                    }else{//未达标
                        type=0;
                    }
                }
                placePointer(paitAdjustConst,type);
            }
        });
    }

    private void placePointer(float paitAdjustConst,int type){
        float imgRuleRightMargin = 25;
        float bigSmallGap = 330;
        float startPos = 165;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Left margin = (type*330 + 165 + 25) * scale. Type 1 at scale 0.5 gives (330+165+25)*0.5
        // = 260 pixels.
        layoutParams.setMargins((int)((type*bigSmallGap+startPos+imgRuleRightMargin)*paitAdjustConst),0,0,0);
        layoutParams.addRule(RelativeLayout.ABOVE,rulerImage.getId());
        pointImage.setLayoutParams(layoutParams);
        pointImage.setVisibility(View.VISIBLE);

        // Any type other than 1 shows the not-met label. That includes the default 0 left for ages
        // or gender codes that no band covers.
        if (type==1){
            descriptionText.setText("达标");
        }else{
            descriptionText.setText("未达标");
        }
    }
}
