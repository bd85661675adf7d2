/*
 * Shows bone mass in kilograms and places a pointer over one of three sections of a ruler image,
 * labelled low, standard or high. The mass is derived from a percentage and the body weight in the
 * arguments. onCreateView computes the mass, and showBoneLevel picks the section once the ruler
 * has a width. placePointer then positions the pointer and writes the label for that section.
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
* 功能：骨量-详情
*/
public class BoneFragment extends Fragment {
    private Bundle arguments;
    private BaseActivity activity;
    private TextView dataText,descriptionText,unitText;
    private ImageView rulerImage,pointImage;
    private int gender;
    /**
     * Boxed Double filled from the WEI argument; getDouble yields 0.0 when the key is absent.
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
        weight = arguments.getDouble("WEI");
        //show
        unitText.setText("kg");
        // BONE is treated as a percentage of weight: 4.0 with a weight of 80 gives 4.0*80/100 =
        // 3.2 kg. A zero BONE skips display. A zero weight does not skip display and yields 0 kg,
        // which is type 0.
        if (arguments.getDouble("BONE")!=0){
            dataText.setText(String.format("%.1f",arguments.getDouble("BONE")*weight/100));
            showBoneLevel(arguments.getDouble("BONE")*weight/100);
        }
        return view;
    }

    /*
    *show bone level
    * value: bone mass in kg
     */
    private void showBoneLevel(final double value){
        // Posted so the ruler's width is read after it has been laid out.
        rulerImage.post(new Runnable() {
            @Override
            public void run() {
                int type = 0;
                int imgWidth = rulerImage.getWidth();
                float rulerWidth = 660;
                float paitAdjustConst = imgWidth/rulerWidth;
                // Gender code 1 uses 3.1–3.3 kg and code 2 uses 2.4–2.6 kg as the standard range,
                // inclusive at both ends. Any other code keeps type 0 and shows the low label. For
                // example, 3.2 kg with code 1 gives type 1.
                if (gender==1) {
                    if (value<3.1){//偏低
                        type=0;
                    }else if (value>=3.1&&value<=3.3){//标准
                        type=1;
                    }else if (value>3.3){//偏高
                        type=2;
                    }
                }else if (gender==2) {
                    if (value<2.4){//偏低
                        type=0;
                    }else if (value>=2.4&&value<=2.6){//标准
                        type=1;
                    }else if (value>2.6){//偏高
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
        // Left margin = (type*220 + 110 + 25) * scale. Type 2 at scale 0.5 gives (440+110+25)*0.5
        // = 287.5, cast down to 287.
        layoutParams.setMargins((int)((type*bigSmallGap+startPos+imgRuleRightMargin)*paitAdjustConst),0,0,0);
        layoutParams.addRule(RelativeLayout.ABOVE,rulerImage.getId());
        pointImage.setLayoutParams(layoutParams);
        pointImage.setVisibility(View.VISIBLE);

        // showBoneLevel only passes types 0 to 2, so each call sets one of these three labels.
        if (type==0){
            descriptionText.setText("偏低");
        }else if (type==1){
            descriptionText.setText("标准");
        }else if (type==2){
            descriptionText.setText("偏高");
        }
    }
}
