/*
 * Shows the user's run title, its level, the distance left to the next title, mileage, calories
 * and duration, all taken from request 3075 when the view is created. The mileage value is also
 * kept as points, which gates the reward button. Below 100 the button shows the notenoughpoint
 * alert. At 100 or more it sends request 3077 and reports the awarded Value in an alert, or toasts
 * the server message.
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
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMathUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跑步头衔
 */
public class RunHonerFragment extends Fragment {
    private TextView gradeNameText;
    private TextView gradeText;
    private TextView gradeLeftText;
    private TextView mileageText;
    private TextView calorieText;
    private TextView durationText;
    private Button getPointButton;
    private ImageView honorImage;
    /**
     * Set by the 3075 reply; it stays 0 until that reply arrives, so a tap before then always gets
     * the not-enough alert.
     */
    private int points;

    private BaseActivity activity;
    private View.OnClickListener getPointClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button is hidden before any branch runs. Nothing in this class shows it again,
            // so each created view allows a single attempt.
            if (v.getId() == R.id.btnGetPoint) {
                //隐藏按钮
                getPointButton.setVisibility(View.INVISIBLE);
                //积分不足100
                if (points < 100) {
                    // Both listener methods are empty, so either dialog button just closes the
                    // alert.
                    DialogUtil.showAlertDialog(activity, R.mipmap.ic_launcher, "提示", getResources().getString(R.string.notenoughpoint), true, true, false, new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onPositiveClick() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
                } else {
                    SFAccessQueue.getInstance().setOnTextCall("3077",
                            activity, "method=3077&guid=" + activity.getGUID(), null, true, true,
                            new SFResonseListener() {
                                @Override
                                protected void onFailure(String info) {
                                    activity.toast(info);
                                }

                                @Override
                                protected void onSuccess(Object data) {
                                    // A null reply is ignored. A reply whose Result is false
                                    // toasts its Message.
                                    if (data != null) {
                                        JSONObject jsonObject = (JSONObject) data;
                                        if (jsonObject.optBoolean("Result")) {
                                            DialogUtil.showAlertDialog(activity, R.mipmap.ic_launcher, "提示",
                                                    "恭喜您！\n" + String.valueOf(jsonObject.optInt("Value")) + "积分奖励已发送至您的账户！",
                                                    true, true, false, new AlertDialogFragment.DialogOnClickListener() {
                                                        @Override
                                                        public void onPositiveClick() {

                                                        }

                                                        @Override
                                                        public void onNegativeClick() {

                                                        }
                                                    });
                                        } else
                                            activity.toast(jsonObject.optString("Message"));
                                    }
                                }
                            });
                }
            }
        }
    };

    private void loadHonorInfo() {
        SFAccessQueue.getInstance().setOnTextCall("3075",
                activity, "method=3075&guid=" + activity.getGUID(), null, true, true,
                new SFResonseListener() {
                    @Override
                    protected void onFailure(String info) {
                        activity.toast(info);
                    }

                    @Override
                    protected void onSuccess(Object data) {
                        if (data != null) {
                            JSONObject jsonObject = (JSONObject) data;
                            try {
                                if (jsonObject.getBoolean("Result")) {
                                    // Divides YDJL by 1000 and rounds to the nearest whole number
                                    // by adding 5 before the final integer division by ten. For
                                    // example, 12345 gives 123.45 + 5 = 128.45, truncated to 128,
                                    // divided by 10 to give 12, while 99500 gives exactly 100, the
                                    // lowest value that allows a claim.
                                    points = (int) (jsonObject.optInt("YDJL") / 100.0 + 5) / 10;
                                    //头衔
                                    String temp = jsonObject.optString("HonorTitle");
                                    gradeNameText.setText(temp);
                                    //等级
                                    gradeText.setText(jsonObject.optString("HonorClass"));
                                    //距下级头衔
                                    gradeLeftText.setText(jsonObject.optString("HonorNext"));
                                    // Titles other than these three leave the image without a
                                    // background.
                                    if (temp.equals("飞毛腿"))
                                        honorImage.setBackgroundResource(R.mipmap.honor_fmt);
                                    else if (temp.equals("闪电侠"))
                                        honorImage.setBackgroundResource(R.mipmap.honor_sdx);
                                    else if (temp.equals("小旋风"))
                                        honorImage.setBackgroundResource(R.mipmap.honor_xxf);
                                    //设置运动距离
                                    mileageText.setText(String.valueOf(points));
                                    //设置消耗卡路里
                                    calorieText.setText(String.valueOf(SFMathUtil.round(jsonObject.getDouble("RLXH"), 1)));
                                    //设置运动时间
                                    durationText.setText(String.valueOf(SFDateUtil.formatTime(jsonObject.getInt("YDSJ"))));
                                } else
                                    activity.toast(jsonObject.getString("Message"));
                            } catch (JSONException e) {
                                activity.toast(R.string.Load_Error);
                            }
                        } else
                            activity.toast(R.string.Load_Error);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host activity is a BaseActivity; any other host makes this cast throw.
        activity = (BaseActivity) getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_runhoner, container, false);
        gradeNameText = (TextView) view.findViewById(R.id.txtGradeName);
        gradeText = (TextView) view.findViewById(R.id.txtGrade);
        gradeLeftText = (TextView) view.findViewById(R.id.txtGradeLeft);
        mileageText = (TextView) view.findViewById(R.id.txtYDJL);
        calorieText = (TextView) view.findViewById(R.id.txtRLXH);
        durationText = (TextView) view.findViewById(R.id.txtYDSJ);
        getPointButton = (Button) view.findViewById(R.id.btnGetPoint);
        getPointButton.setOnClickListener(getPointClickListener);
        honorImage = (ImageView) view.findViewById(R.id.imgHoner);
        // Honor data is fetched each time the view is built and is not refreshed afterwards.
        loadHonorInfo();
        return view;
    }

    /**
     * Resuming triggers no reload; the figures stay as the last 3075 reply left them.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
