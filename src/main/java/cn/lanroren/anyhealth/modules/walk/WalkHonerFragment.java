/*
 * Shows the signed-in user's walking honor. On view creation it requests service method 3125
 * through SFAccessQueue, fills the title, grade and four stat rows from the returned JSON, and
 * picks a badge image from the title. Each raw figure is paired with a comparison phrase built by
 * the describe helpers. The reply's distance is also rounded to whole kilometers into points,
 * which the claim button checks before requesting method 3127. The host activity, captured in
 * onCreate, is used for dialogs, toasts and the GUID sent with both requests.
 */
package cn.lanroren.anyhealth.modules.walk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFMathUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WalkHonerFragment extends Fragment {

    private BaseActivity activity;

    private TextView gradeName;
    private TextView grade;
    private TextView gradeLeft;
    private TextView sjbsCount;
    private TextView sjbsCompare;
    private TextView distance;
    private TextView distanceCompare;
    private TextView activeTime;
    private TextView activeTimeCompare;
    private TextView calorie;
    private TextView calorieCompare;

    private Button getPointButton;

    private ImageView honerImage;

    /**
     * Set only by a successful 3125 reply and 0 until then, so a click before loading finishes
     * takes the not-enough-points branch.
     */
    private int points;

    /**
     * Values below 1, including 0 and negatives, give the under-one phrase; anything else is shown
     * as that many kilometers.
     */
    private String describeKilometers(int kilometers){
        String desc="";
        if(kilometers<1)
            desc="少于1公里";
        else
            desc="相当于"+kilometers+"公里";
        return desc;
    }

    private String describeMarathons(int kilometers){
        String desc="";

        // The int is widened to double for these comparisons, so 42 still counts as under one
        // marathon. Each later branch divides by the lower bound of its own band, so the ratio
        // starts at 1 and stays below the next bound; for example, 300 km falls in the 120 to 500
        // band and passes 2.5 to SFMathUtil.round with one decimal requested.
        if(kilometers<42.195){
            desc="少于1个马拉松";
        }else if(kilometers<120){
            desc="相当于"+ SFMathUtil.round(kilometers / 42.195, 1)+"个马拉松";
        }else if(kilometers<500){
            desc="相当于北京到天津"+ SFMathUtil.round((kilometers) / 120.0, 1)+"倍";
        }else if(kilometers<1250){
            desc="相当于北京到济南"+ SFMathUtil.round((kilometers) / 500.0, 1)+"倍";
        }else if(kilometers<2500){
            desc="相当于北京到上海"+ SFMathUtil.round((kilometers) / 1250.0, 1)+"倍";
        }else if(kilometers<5000){
            desc="相当于北京到深圳"+ SFMathUtil.round((kilometers) / 2500.0, 1)+"倍";
        }else if(kilometers<8000){
            desc="相当于横穿中国"+ SFMathUtil.round((kilometers) / 5000.0, 1)+"次";
        }else if(kilometers<10000){
            desc="相当于北京到罗马"+ SFMathUtil.round((kilometers) / 8000.0, 1)+"倍";
        }else if(kilometers<18000){
            desc="相当于北京到旧金山"+ SFMathUtil.round((kilometers) / 10000.0, 1)+"倍";
        }else if(kilometers<25000){
            desc="相当于北京到圣保罗"+ SFMathUtil.round((kilometers) / 18000.0, 1)+"倍";
        }else if(kilometers<40000){
            desc="相当于"+ SFMathUtil.round((kilometers) / 25000.0, 1)+"个万里长征";
        }else{
            desc="相当于环绕地球"+ SFMathUtil.round((kilometers) / 40000.0, 1)+"圈";
        }
        return desc;
    }

    private String describeSoccerMatches(int minutes){
        String desc="";
        if(minutes<90)
            desc="少于1场足球赛";
        else
            desc="相当于"+minutes / 90+"场足球赛";

        return desc;
    }

    private  String describeIceCreams(long calories){
        String desc="";
        if(calories<128)
            desc="少于1个冰激凌";
        else
            desc="相当于"+calories / 128+"个冰激凌";
        return  desc;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the host is a BaseActivity, and any other host fails this cast. It is stored
        // because the network callbacks and dialogs below all need it.
        activity = (BaseActivity)getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_walkhoner, container, false);

        gradeName = (TextView)view.findViewById(R.id.txtGradeName);
        grade = (TextView)view.findViewById(R.id.txtGrade);
        gradeLeft = (TextView)view.findViewById(R.id.txtGradeLeft);

        sjbsCount = (TextView)view.findViewById(R.id.txtSJBS);
        sjbsCompare = (TextView)view.findViewById(R.id.txtSJBSCompare);

        distance = (TextView)view.findViewById(R.id.txtBXJL);
        distanceCompare = (TextView)view.findViewById(R.id.txtBXJLCompare);

        activeTime = (TextView)view.findViewById(R.id.txtHDSJ);
        activeTimeCompare = (TextView)view.findViewById(R.id.txtHDSJCompare);

        calorie = (TextView)view.findViewById(R.id.txtRLXH);
        calorieCompare = (TextView)view.findViewById(R.id.txtRLXHCompare);

        getPointButton = (Button)view.findViewById(R.id.btnGetPoint);
        // The listener field is set by its initializer when the fragment is constructed, so it is
        // already non-null here.
        getPointButton.setOnClickListener(getPointClickListener);

        honerImage = (ImageView)view.findViewById(R.id.imgHoner);

        // Called only after every view is bound, because the reply callback writes straight into
        // these fields. It runs on each view creation, so a recreated view reloads the data.
        loadHonor();

        return view;
    }

    private void loadHonor(){

        // The progress dialog is removed in both onSuccess and onFailure.
        DialogUtil.showProgressDialog(activity, R.drawable.progress_circular, getResources().getString(R.string.Loading));

        SFAccessQueue.getInstance().setOnTextCall("3125",
                activity,
                "method=3125&guid=" + activity.getGUID(), null, true, true,
                new SFResonseListener() {
                    @Override
                    protected void onSuccess(Object result) {
                        DialogUtil.removeDialog(activity);

                        // A null result and a JSON parse error both end in the generic load-error
                        // toast.
                        if (result != null) {
                            JSONObject honor = (JSONObject) result;
                            try {

                                // getBoolean throws JSONException when Result is absent, which
                                // lands in the catch below.
                                if (honor.getBoolean("Result")) {

                                    // Divides meters by 100, adds 5 and truncates before the final
                                    // integer division by 10, which rounds to the nearest
                                    // kilometer: 12345 m gives 128.45, then 128, then 12.
                                    points=(int)(honor.optInt("BXJL")/100.0+5)/10;//将米转换成公里，四舍五入取整

                                    String honerTitle = honor.optString("HonorTitle");
                                    gradeName.setText(honerTitle);
                                    grade.setText(honor.optString("HonorClass"));
                                    gradeLeft.setText(honor.optString("HonorNext"));
                                    // The two higher titles must match exactly and the star title
                                    // only by suffix; any other title leaves the image as it was.
                                    if(honerTitle.equals("健走达人"))
                                        honerImage.setBackgroundResource(R.mipmap.honor_jzdr);
                                    else if(honerTitle.equals("神行太保"))
                                        honerImage.setBackgroundResource(R.mipmap.honor_sxtb);
                                    else if(honerTitle.endsWith("健走之星"))
                                        honerImage.setBackgroundResource(R.mipmap.honor_jzzx);

                                    // Unlike optInt above, getInt throws if a key is missing, so a
                                    // partial reply stops filling rows midway and shows the
                                    // load-error toast with the earlier rows already set.
                                    sjbsCount.setText(String.valueOf(honor.getInt("SJBS")));
                                    sjbsCompare.setText(describeKilometers(points));

                                    distance.setText(String.valueOf(SFMathUtil.round(honor.getInt("BXJL") / 1000.0, 1)));
                                    // Integer division truncates meters to whole kilometers before
                                    // the band lookup, so 1999 m counts as 1 km.
                                    distanceCompare.setText(describeMarathons(honor.getInt("BXJL") / 1000));

                                    // Seconds become hours for display and whole minutes for the
                                    // match comparison.
                                    activeTime.setText(String.valueOf(SFMathUtil.round((honor.getInt("HDSJ")) / 3600.0, 1)));
                                    activeTimeCompare.setText(describeSoccerMatches(honor.getInt("HDSJ") / 60));

                                    calorie.setText(String.valueOf(honor.getLong("RLXH")));
                                    calorieCompare.setText(describeIceCreams(honor.getLong("RLXH")));

                                } else {
                                    activity.toast(honor.getString("Message"));
                                }
                            } catch (JSONException e) {
                                activity.toast(R.string.Load_Error);
                            }
                        } else
                            activity.toast(R.string.Load_Error);
                    }

                    @Override
                    protected void onFailure(String errorMsg) {
                        DialogUtil.removeDialog(activity);
                        activity.toast(errorMsg);

                    }
                });
    }

    /**
     * Handles the claim button. Below 100 points it only shows the not-enough-points alert;
     * otherwise it calls method 3127 and shows the awarded Value from the reply.
     */
    private View.OnClickListener getPointClickListener=new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            if(view.getId()==R.id.btnGetPoint){
                // Hidden on every click before either branch, and nothing shown here makes it
                // visible again.
                getPointButton.setVisibility(View.INVISIBLE);
                // Compares against the rounded kilometers computed from the last 3125 reply.
                if(points<100) {
                    DialogUtil.showAlertDialog(activity, R.mipmap.ic_launcher, "提示", getResources().getString(R.string.notenoughpoint), true, true, false, new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onPositiveClick() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
                }else{

                    SFAccessQueue.getInstance().setOnTextCall("3127", activity, "method=3127&guid=" + activity.getGUID(), null, true, true, new SFResonseListener(){
                        @Override
                        protected void onSuccess(Object result) {
                            // A null result produces no message at all, and optBoolean treats a
                            // missing Result as false.
                            if(result!=null){
                                JSONObject jResult = (JSONObject)result;
                                if(jResult.optBoolean("Result")){
                                    DialogUtil.showAlertDialog(activity, R.mipmap.ic_launcher, "提示",
                                            "恭喜您！\n" + String.valueOf(jResult.optInt("Value")) + "积分奖励已发送至您的账户！",
                                            true, true, false, new AlertDialogFragment.DialogOnClickListener() {
                                        @Override
                                        public void onPositiveClick() {

                                        }

                                        @Override
                                        public void onNegativeClick() {

                                        }
                                    });
                                }else{
                                    activity.toast(jResult.optString("Message"));
                                }
                            }
                        }

                        @Override
                        protected void onFailure(String errorMsg) {
                            activity.toast(errorMsg);
                        }
                    });
                }
            }
        }
    };

    @Override
    public void onResume(){
        super.onResume();
    }
}
