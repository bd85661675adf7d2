/*
 * Shows a weekly walking report. onCreate binds the views, and onResume calls loadWeekReport,
 * which sends a method 3141 request with type 6 and an optional date. The reply fills the step
 * totals, averages, scores, two star rows and the advice text. One click listener serves the back,
 * share and date icons and the date dialog's OK button, and picking a date reruns loadWeekReport
 * with that date. Sharing renders the title bar and the scroll content to bitmaps, stacks them
 * into one image saved in the cache folder, and hands that file to SFShare.
 */
package cn.lanroren.anyhealth.modules.walk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.util.OtherUtil;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;
import cn.lanroren.ext.share.SFShare;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WalkWeekyActivity extends BaseActivity {
    private RelativeLayout titleLayout;
    private ImageView backImage,shareImage,photoImage,dateImage, amountStar1,amountStar2,amountStar3,amountStar4,amountStar5,
            effectStar1,effectStar2,effectStar3,effectStar4,effectStar5;
    private TextView titleText,nickNameText,bgmcText,totalStepsText,totalEffectTimeText,totalTimeText,avgStepsText,avgTimeText,targetDaysText,
            amountPointText,effectPointText,adviceText;
    private ScrollView contentScroll;

    /**
     * Set by showDatePicker and read by the date icon branch; the three wheels keep the user's
     * selection until OK is pressed.
     */
    private View dateDialogView;
    private WheelView yearWheel,monthWheel,dayWheel;

    private SFShare share;
    private String reportDate;

    /**
     * Inflates a fresh wheel date layout on every call, replacing dateDialogView and the three
     * wheel fields, so the OK handler always reads the wheels of the dialog shown last. The wheels
     * start at today's date from the device calendar, with Calendar's zero-based month shifted to
     * 1–12.
     */
    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        int curMonth = calendar.get(Calendar.MONTH)+1;
        int curDay = calendar.get(Calendar.DAY_OF_MONTH);

        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        dateDialogView = inflater.inflate(R.layout.wheel_date, null);
        yearWheel = (WheelView) dateDialogView.findViewById(R.id.wheelDateYear);
        monthWheel = (WheelView) dateDialogView.findViewById(R.id.wheelDateMonth);
        dayWheel = (WheelView) dateDialogView.findViewById(R.id.wheelDateDay);
        dayWheel.setValueTextColor(0xff333333);
        monthWheel.setValueTextColor(0xff333333);
        yearWheel.setValueTextColor(0xff333333);

        Button btnOK = (Button) dateDialogView.findViewById(R.id.btnOK);
        Button btnCancel = (Button) dateDialogView.findViewById(R.id.btnCancel);
        // The cancel button is handed to WheelUtil, while OK is wired to the shared click listener
        // so its branch there can read the wheels and reload.
        WheelUtil.initWheelDatePicker2(this, 18, R.drawable.wheel_select_line, yearWheel,
                monthWheel, dayWheel, btnCancel, curYear, curMonth, curDay, 1900,
                calendar.get(Calendar.YEAR) - 1900,false);
        btnOK.setOnClickListener(clickListener);
    }

    /**
     * Dispatches on the clicked view's id; a view with any other id is ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.imgBack){
                finish();
            }else if(v.getId() == R.id.imgOpe){
                // A new GUID per share gives each saved image its own file name, so earlier images
                // in the cache folder are not overwritten.
                String strGuid = SFStringUtil.getGUID();
                share = new SFShare(WalkWeekyActivity.this, Constant.WX_APP_ID, Constant.QQ_APP_ID, 2);
                List<Bitmap> list = new ArrayList<>();
                // The title bar and the scroll view are captured separately and then combined into
                // one bitmap with the 0xffe9e9e9 fill colour before saving.
                list.add(SFBitMapUtil.createViewBitmap(titleLayout));
                list.add(SFBitMapUtil.createViewBitmap(contentScroll));
                SFBitMapUtil.savePic(SFBitMapUtil.combineBitmap(list, WalkWeekyActivity.this, 0xffe9e9e9), Constant.Cache, strGuid + ".png");
                share.SharePic(Constant.Cache + strGuid + ".png");
            }else if(v.getId() == R.id.imgDate){
                // showDatePicker must run first because it creates dateDialogView, which is still
                // null before the first date click.
                showDatePicker();
                DialogUtil.showFragment(dateDialogView);
            }else if(v.getId() == R.id.btnOK){
                // The selected text of each wheel is read from its adapter; the three parts go
                // through strFormat2 and are joined year-month-day with hyphens, then the report
                // is reloaded with type 6 for that date.
                String year = yearWheel.getAdapter().getItem(yearWheel.getCurrentItem());
                String month = monthWheel.getAdapter().getItem(monthWheel.getCurrentItem());
                String day = dayWheel.getAdapter().getItem(dayWheel.getCurrentItem());
                String strDate = SFStringUtil.strFormat2(year)+"-"+ SFStringUtil.strFormat2(month)+"-"+ SFStringUtil.strFormat2(day);
                loadWeekReport(strDate,6);
            }
        }
    };

    /**
     * Only binds views and click handlers; the report itself is first requested from onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_walkweeky);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        titleLayout = (RelativeLayout) findViewById(R.id.relTitleLay);
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.WalkWeekly);
        shareImage = (ImageView) findViewById(R.id.imgOpe);
        shareImage.setBackgroundResource(R.drawable.button_selector_share);
        shareImage.setOnClickListener(clickListener);
        photoImage = (ImageView) findViewById(R.id.imgPhoto);
        dateImage = (ImageView) findViewById(R.id.imgDate);
        dateImage.setOnClickListener(clickListener);
        nickNameText = (TextView) findViewById(R.id.txtNickName);
        bgmcText =  (TextView) findViewById(R.id.txtBGMC);
        contentScroll = (ScrollView) findViewById(R.id.scWalkWeekly);
        totalStepsText = (TextView) findViewById(R.id.txtTotalSteps);
        totalEffectTimeText = (TextView) findViewById(R.id.txtTotal_EffectTime);
        totalTimeText = (TextView) findViewById(R.id.txtTotaltime);
        avgStepsText = (TextView) findViewById(R.id.txtAVGSteps);
        avgTimeText = (TextView) findViewById(R.id.txtAVGTime);
        targetDaysText = (TextView) findViewById(R.id.txtTargetDays);
        amountPointText = (TextView) findViewById(R.id.txtWalk_AmountPoint);
        effectPointText = (TextView) findViewById(R.id.txtWalk_EffectPoint);
        adviceText = (TextView) findViewById(R.id.txtAdvice);
        amountStar1 = (ImageView) findViewById(R.id.imgWalk_Amount1);
        amountStar2 = (ImageView) findViewById(R.id.imgWalk_Amount2);
        amountStar3 = (ImageView) findViewById(R.id.imgWalk_Amount3);
        amountStar4 = (ImageView) findViewById(R.id.imgWalk_Amount4);
        amountStar5 = (ImageView) findViewById(R.id.imgWalk_Amount5);
        effectStar1 = (ImageView) findViewById(R.id.imgWalk_Effect1);
        effectStar2 = (ImageView) findViewById(R.id.imgWalk_Effect2);
        effectStar3 = (ImageView) findViewById(R.id.imgWalk_Effect3);
        effectStar4 = (ImageView) findViewById(R.id.imgWalk_Effect4);
        effectStar5 = (ImageView) findViewById(R.id.imgWalk_Effect5);
    }

    // Every 20 points is a full star; a remainder of 10 or more adds a half star.
    private void setStarRating(int iSource,ImageView[] star){
        // All five stars are reset to dark first, so a reload with a lower score leaves no stars
        // from the previous report. Example: a score of 75 gives 75 / 20 = 3 full stars, and the
        // remainder 15 is at least 10, so star[3] gets the half star and star[4] stays dark; a
        // score of 49 gives 2 full stars and a remainder of 9, so no half star.
        for (int i = 0; i < 5; i++) {
            star[i].setImageResource(R.mipmap.darkstar);
        }
        int iStar = iSource / 20;
        for (int i = 0; i < iStar; i++) {
            star[i].setImageResource(R.mipmap.star);
        }
        int iHalfStar = 0;
        iHalfStar = iSource - iStar * 20;
        if (iHalfStar >= 10) {
            star[iStar].setImageResource(R.mipmap.halfdarkstar);
        }
    }

    /**
     * Shows a progress dialog, refreshes the photo and greeting from the stored preferences, then
     * queues the request; both callbacks remove the dialog before anything else. The greeting uses
     * nickName when it is non-empty and falls back to name otherwise.
     */
    private void loadWeekReport(String strDate,int iType){
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        ShareUtil shareUtil = new ShareUtil(WalkWeekyActivity.this,"SFAnyhealth");
        OtherUtil.setPhoto(WalkWeekyActivity.this, photoImage, getGUID(), shareUtil.getStringValue("photo", ""));
        if (!TextUtils.isEmpty(shareUtil.getStringValue("nickName",""))){
            nickNameText.setText("@" + shareUtil.getStringValue("nickName","") + "，您好！");
        }else {
            nickNameText.setText("@"+ shareUtil.getStringValue("name", "")+"，您好！");
        }
        String strCmd;
        // An empty date leaves out dtTime, so the request carries only the type and guid; onResume
        // passes an empty date when the intent has no dtTime extra.
        if (TextUtils.isEmpty(strDate)){
            strCmd = "method=3141&iGetType=" + iType;
        }else {
            strCmd = "method=3141&iGetType=" + iType + "&dtTime=" + strDate;
        }
        strCmd += "&guid=" + getGUID();
        SFAccessQueue.getInstance().setOnTextCall("3141", this,strCmd, null,true,true, new SFResonseListener() {
            @Override
            protected void onFailure(String strMsg) {
                DialogUtil.removeDialog(WalkWeekyActivity.this);
                toast(strMsg);
            }

            @Override
            protected void onSuccess(Object results) {
                DialogUtil.removeDialog(WalkWeekyActivity.this);
                if (results != null) {
                    // The Result flag decides between filling the report and showing the server's
                    // Message in an alert.
                    JSONObject jsonObject = (JSONObject) (results);
                    try {
                        if (jsonObject.getBoolean("Result")) {
                            reportDate = jsonObject.getString("BGRQ");
                            String strYDSJ = jsonObject.getString("YDSJ");
                            if (strYDSJ != null) {
                                // YDSJ is split on ";" into a key table by
                                // SFStringUtil.parseString, and each text view takes the value
                                // stored under its own key.
                                Hashtable<String, String> hasYD = SFStringUtil.parseString(strYDSJ, ";");
                                bgmcText.setText(jsonObject.getString("BGMC"));
                                totalStepsText.setText(hasYD.get("ZSJBS"));
                                totalEffectTimeText.setText(hasYD.get("ZYXSJ"));
                                totalTimeText.setText(hasYD.get("ZHDSJ"));
                                avgStepsText.setText(hasYD.get("RJBS"));
                                avgTimeText.setText(hasYD.get("RJYX"));
                                targetDaysText.setText(hasYD.get("DBTS"));
                                amountPointText.setText(hasYD.get("YDPG"));
                                effectPointText.setText(hasYD.get("XGPG"));
                                // Integer.parseInt throws NumberFormatException for a missing or
                                // non-numeric YDPG or XGPG, which the catch below turns into the
                                // Load_Error toast; the text views set above keep their new
                                // values.
                                setStarRating(Integer.parseInt(hasYD.get("YDPG")), new ImageView[]{amountStar1,amountStar2,amountStar3,amountStar4,amountStar5});
                                setStarRating(Integer.parseInt(hasYD.get("XGPG")), new ImageView[]{effectStar1,effectStar2,effectStar3,effectStar4,effectStar5});
                            }
                            adviceText.setText(jsonObject.getString("YDJY"));
                        } else {
                            // The alert's click listeners take no action of their own.
                            DialogUtil.showAlertDialog(WalkWeekyActivity.this, R.mipmap.ic_launcher, "提示", jsonObject.getString("Message"), true,
                                    true, false,
                                    new AlertDialogFragment.DialogOnClickListener() {
                                        @Override
                                        public void onPositiveClick() {

                                        }

                                        @Override
                                        public void onNegativeClick() {

                                        }
                                    });
                        }
                    } catch (JSONException | NumberFormatException e) {
                        toast(R.string.Load_Error);
                    }
                } else {
                    toast(R.string.Load_Error);
                }
            }
        });
    }

    /**
     * Runs on every resume, so the report is requested again each time the activity returns to the
     * foreground. A dtTime extra from the launching intent fixes the date; without it the request
     * is sent with no date.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        String strDate = "";
        if (intent.hasExtra("dtTime")){
            strDate = intent.getStringExtra("dtTime");
            loadWeekReport(strDate,6);
        }else {
            loadWeekReport("",6);
        }
    }
}
