/*
 * Shows body fat as a percentage and places a pointer over one of four sections of a ruler image,
 * labelled from lean to obese. The cut-offs depend on the age band and the gender code.
 * onCreateView reads the gender code, the age and the PBF fraction from the arguments, and scales
 * the fraction to a percentage. showPbfLevel defers classification until the ruler has a width.
 * placePointer then positions the pointer and sets the label for the chosen section.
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
* 功能：脂肪百分比-详情
*/
public class PBFFragment extends Fragment {
    private Bundle arguments;
    private BaseActivity activity;
    private TextView dataText,descriptionText,unitText;
    private ImageView rulerImage,pointImage;
    /**
     * Set from the KHXB and AGE arguments before showPbfLevel posts its Runnable, which reads them
     * later on the UI thread.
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
        rulerImage.setBackgroundResource(R.mipmap.weightruler_c);
        pointImage = (ImageView)view.findViewById(R.id.imgPoint);
        dataText = (TextView)view.findViewById(R.id.txtData);
        descriptionText = (TextView)view.findViewById(R.id.txtDes);
        unitText = (TextView)view.findViewById(R.id.txtUnit);
        //get data
        arguments = getArguments();
        gender = arguments.getInt("KHXB");
        age = arguments.getInt("AGE");
        //show
        unitText.setText("%");
        // PBF arrives as a fraction, so 0.2 becomes 20.0 %. A zero or missing value skips both the
        // display and the classification, leaving the label empty and the pointer unplaced.
        if (arguments.getDouble("PBF")!=0){
            dataText.setText(String.format("%.1f",arguments.getDouble("PBF")*100));
            showPbfLevel(arguments.getDouble("PBF")*100);
        }
        return view;
    }

    /*
    *show pbf level
    * pbf: pbf value
     */
    private void showPbfLevel(final double pbf){
        // Posted so that getWidth runs after the ruler is laid out; before layout it returns 0 and
        // the pointer would sit at the left edge.
        rulerImage.post(new Runnable() {
            @Override
            public void run() {
                int type = 0;
                int imgWidth = rulerImage.getWidth();
                float rulerWidth = 660;
                // Pixels per ruler unit. For example, an image 660 pixels wide gives 1.0, and one
                // 990 pixels wide gives 1.5.
                float paitAdjustConst = imgWidth/rulerWidth;
                // Within each age band, every test pairs a range with one gender code, and &&
                // binds tighter than ||. Upper bounds are inclusive and lower bounds exclusive.
                // Tests run in order and the first match wins. Ages under 18, or gender codes
                // other than 1 and 2, leave type 0, which shows the lean label.
                if (age>=18&&age<=20) {
                    if (pbf<=5&&gender==1||pbf<=16.7&&gender==2){//偏瘦
                        type=0;
                    }else if (5<pbf&&pbf<=13.4&&gender==1||16.7<pbf&&pbf<=22.3&&gender==2){//理想
                        type=1;
                    }else if (13.4<pbf&&pbf<=18.9&&gender==1||22.3<pbf&&pbf<=29.0&&gender==2){//正常
                        type=2;
                    }else if (pbf>18.9&&gender==1||pbf>29.0&&gender==2){//肥胖
                        type=3;
                    }
                }else if (age>=21&&age<=25){
                    if (pbf<=6.1&&gender==1||pbf<=19.3&&gender==2){//偏瘦
                        type=0;
                    }else if (6.1<pbf&&pbf<=14.5&&gender==1||19.3<pbf&&pbf<=24.6&&gender==2){//理想
                        type=1;
                    }else if (14.5<pbf&&pbf<=21.2&&gender==1||24.6<pbf&&pbf<=29.6&&gender==2){//正常
                        type=2;
                    }else if (pbf>21.1&&gender==1||pbf>29.6&&gender==2){//肥胖
                        type=3;
                    }
                }else if (age>=26&&age<=30){
                    if (pbf<=9.5&&gender==1||pbf<=19.9&&gender==2){//偏瘦
                        type=0;
                    }else if (9.5<pbf&&pbf<=17.2&&gender==1||19.9<pbf&&pbf<=25.3&&gender==2){//理想
                        type=1;
                    }else if (17.2<pbf&&pbf<=22.3&&gender==1||25.3<pbf&&pbf<=31.5&&gender==2){//正常
                        type=2;
                    }else if (pbf>22.3&&gender==1||pbf>31.5&&gender==2){//肥胖
                        type=3;
                    }
                }else if (age>=31&&age<=35){
                    if (pbf<=10.5&&gender==1||pbf<=20.5&&gender==2){//偏瘦
                        type=0;
                    }else if (10.5<pbf&&pbf<=18.3&&gender==1||20.5<pbf&&pbf<=25.9&&gender==2){//理想
                        type=1;
                    }else if (18.3<pbf&&pbf<=23.4&&gender==1||25.9<pbf&&pbf<=32.1&&gender==2){//正常
                        type=2;
                    }else if (pbf>23.4&&gender==1||pbf>32.1&&gender==2){//肥胖
                        type=3;
                    }
                }else if (age>=36&&age<=40){
                    if (pbf<=11.6&&gender==1||pbf<=23.1&&gender==2){//偏瘦
                        type=0;
                    }else if (11.6<pbf&&pbf<=19.4&&gender==1||23.1<pbf&&pbf<=28.0&&gender==2){//理想
                        type=1;
                    }else if (19.4<pbf&&pbf<=24.4&&gender==1||28.0<pbf&&pbf<=32.7&&gender==2){//正常
                        type=2;
                    }else if (pbf>24.4&&gender==1||pbf>32.7&&gender==2){//肥胖
                        type=3;
                    }
                }else if (age>=41&&age<=45){
                    if (pbf<=14.8&&gender==1||pbf<=23.7&&gender==2){//偏瘦
                        type=0;
                    }else if (14.8<pbf&&pbf<=22.0&&gender==1||23.7<pbf&&pbf<=28.6&&gender==2){//理想
                        type=1;
                    }else if (22.0<pbf&&pbf<=26.6&&gender==1||28.6<pbf&&pbf<=34.4&&gender==2){//正常
                        type=2;
                    }else if (pbf>26.6&&gender==1||pbf>34.4&&gender==2){//肥胖
                        type=3;
                    }
                }else if (age>=46&&age<=50){
                    if (pbf<=15.8&&gender==1||pbf<=24.3&&gender==2){//偏瘦
                        type=0;
                    }else if (15.8<pbf&&pbf<=23.1&&gender==1||24.3<pbf&&pbf<=29.3&&gender==2){//理想
                        type=1;
                    }else if (23.1<pbf&&pbf<=27.7&&gender==1||29.3<pbf&&pbf<=35.0&&gender==2){//正常
                        type=2;
                    }else if (pbf>27.7&&gender==1||pbf>35.0&&gender==2){//肥胖
                        type=3;
                    }
                }else if (age>=51&&age<=55){
                    if (pbf<=16.9&&gender==1||pbf<=24.9&&gender==2){//偏瘦
                        type=0;
                    }else if (16.9<pbf&&pbf<=24.2&&gender==1||24.9<pbf&&pbf<=29.9&&gender==2){//理想
                        type=1;
                    }else if (24.2<pbf&&pbf<=28.7&&gender==1||29.9<pbf&&pbf<=35.6&&gender==2){//正常
                        type=2;
                    }else if (pbf>28.7&&gender==1||pbf>35.6&&gender==2){//肥胖
                        type=3;
                    }
                }else if (age>=56){
                    if (pbf<=18.0&&gender==1||pbf<=25.5&&gender==2){//偏瘦
                        type=0;
                    }else if (18.0<pbf&&pbf<=25.2&&gender==1||25.5<pbf&&pbf<=30.5&&gender==2){//理想
                        type=1;
                    }else if (25.2<pbf&&pbf<=30.8&&gender==1||30.5<pbf&&pbf<=37.2&&gender==2){//正常
                        type=2;
                    }else if (pbf>30.8&&gender==1||pbf>37.2&&gender==2){//肥胖
                        type=3;
                    }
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
        // Left margin = (type*165 + 82 + 25) * scale. Type 2 at scale 1.0 gives 330+82+25 = 437
        // pixels; type 0 at the same scale gives 107.
        layoutParams.setMargins((int)((type*bigSmallGap+startPos+imgRuleRightMargin)*paitAdjustConst),0,0,0);
        layoutParams.addRule(RelativeLayout.ABOVE,rulerImage.getId());
        pointImage.setLayoutParams(layoutParams);
        pointImage.setVisibility(View.VISIBLE);

        // The label follows the type index, from 0 (lean) through 3 (obese), so it always names
        // the section where the pointer was just placed.
        if (type==0){
            descriptionText.setText("偏瘦");
        }else if (type==1){
            descriptionText.setText("理想");
        }else if (type==2){
            descriptionText.setText("正常");
        }else if (type==3){
            descriptionText.setText("肥胖");
        }
    }
}
