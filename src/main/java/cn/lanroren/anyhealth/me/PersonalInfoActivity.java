/*
 * Shows and edits the signed-in user's profile: name, nickname, gender, birthday, height, weight,
 * region and avatar. On open it either loads the profile from the server with method 3021, or,
 * when started with a "from" extra, fills name and nickname from the intent instead. Each row
 * opens an input dialog or wheel picker that writes straight into the row's TextView. Save reads
 * those views back, checks height and weight, posts them with method 3022, then copies them into
 * shared preferences and the app cache. The avatar runs through camera or gallery, then crop, then
 * upload, with photoFileName carrying the camera file across the round trip.
 */
package cn.lanroren.anyhealth.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.Filter.DecimalsFilter;
import cn.lanroren.anyhealth.Filter.RangeFilter;
import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.base.HealthApp;
import cn.lanroren.anyhealth.util.OtherUtil;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.imageloader.SFCircleDrawable;
import cn.lanroren.control.wheel.ArrayWheelAdapter;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//个人信息
public class PersonalInfoActivity extends BaseActivity {
    private ImageView imgBack, photoView;
    private Button btnCancel, btnSave;

    /**
     * Tap targets: each row opens its own editor through pageClickListener; the row text lives in
     * the matching txt* view.
     */
    private RelativeLayout relPhoto, relName, relNickname, relArea, relGender, relBirthday, relHeight, relWeight;
    private TextView txtTitle, txtDialogTitle;
    /**
     * These views hold the current values; saveUserInfo reads them back, so whatever a picker or
     * dialog writes here is what gets sent.
     */
    private TextView txtHeadNickname, txtHeadArea, txtName, txtNickname, txtArea1, txtArea2, txtGender, txtBirthday;

    private View dialogView;
    private EditText edtName, edtNickname;

    private SFPopupWindow photoPopup;
    /**
     * wheelPopupView is rebuilt by each picker builder; pageClickListener then shows whichever
     * view the builder last left here, so a builder must run before DialogUtil.showFragment.
     */
    private View wheelPopupView, photoPopupView;
    private Button btnOk, btnTakePhoto, btnPickPhoto, btnCancelPhoto;// photoPopupWindow
    private EditText etHeight, etWeight;
    /**
     * photoFileName names the camera output file; it must still hold the same value when the
     * camera result arrives, which is why onSaveInstanceState keeps it.
     */
    private String photoUrl, photoFileName, intentName = null, intentNickname;
    private ShareUtil shareUtil;
    private Intent intent;
    /**
     * True when the intent carries a "from" extra; it skips the server load and makes a successful
     * save open MainActivity instead of finishing.
     */
    private boolean fromOtherPage = false;
    private final String imageMimeType = "image/*";
    /**
     * Top-level region names from the asset file; index i here matches row i of areaSubNames.
     */
    private String[] areaNames;
    /**
     * Sub-region names per top-level region, jagged: areaSubNames[i] has as many entries as region
     * i's "Subs" array.
     */
    private String[][] areaSubNames;
    private String selectedArea = "";

    /**
     * 初始化页面控件
     */
    private void initViews() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(pageClickListener);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.PersonInfo);

        relPhoto = (RelativeLayout) findViewById(R.id.relPhoto);
        photoView = (ImageView) findViewById(R.id.imgPhoto);
        photoView.setOnClickListener(pageClickListener);
        // Draws the round avatar from the "photo" preference, the same key uploadPhoto and
        // loadUserInfo write the server's photo value into.
        OtherUtil.setCirclePhoto(this, photoView, getGUID(), new ShareUtil(this, "SFAnyhealth").getStringValue("photo", ""));
        txtHeadNickname = (TextView) findViewById(R.id.txtHeadKHNC);
        txtHeadArea = (TextView) findViewById(R.id.txtHeadArea);

        relName = (RelativeLayout) findViewById(R.id.relKHXM);
        relName.setOnClickListener(pageClickListener);
        relNickname = (RelativeLayout) findViewById(R.id.relKHNC);
        relNickname.setOnClickListener(pageClickListener);
        relGender = (RelativeLayout) findViewById(R.id.relKHXB);
        relGender.setOnClickListener(pageClickListener);
        relBirthday = (RelativeLayout) findViewById(R.id.relCSSJ);
        relBirthday.setOnClickListener(pageClickListener);
        relHeight = (RelativeLayout) findViewById(R.id.relHeight);
        relHeight.setOnClickListener(pageClickListener);
        relWeight = (RelativeLayout) findViewById(R.id.relWeight);
        relWeight.setOnClickListener(pageClickListener);
        relArea = (RelativeLayout) findViewById(R.id.relQY);
        relArea.setOnClickListener(pageClickListener);

        txtName = (TextView) findViewById(R.id.txtKHXM);
        txtNickname = (TextView) findViewById(R.id.txtKHNC);
        txtGender = (TextView) findViewById(R.id.txtKHXB);
        txtBirthday = (TextView) findViewById(R.id.txtCSSJ);
        etHeight = (EditText) findViewById(R.id.etHeight);
        // Height and weight inputs get a RangeFilter (250 for height, 1000 for weight) and a
        // DecimalsFilter of 1; setFilters replaces any filters declared in the layout.
        etHeight.setFilters(new InputFilter[]{new RangeFilter(250), new DecimalsFilter(1)});
        etWeight = (EditText) findViewById(R.id.etWeight);
        etWeight.setFilters(new InputFilter[]{new RangeFilter(1000), new DecimalsFilter(1)});
        txtArea1 = (TextView) findViewById(R.id.txtQY1);
        txtArea2 = (TextView) findViewById(R.id.txtQY2);

        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setText(R.string.Save);
        btnSave.setOnClickListener(pageClickListener);

        photoPopupView = LayoutInflater.from(this).inflate(R.layout.popupmenu_photo, null);
        btnCancelPhoto = (Button) photoPopupView.findViewById(R.id.btn_cancel);
        btnTakePhoto = (Button) photoPopupView.findViewById(R.id.btn_take_photo);
        btnPickPhoto = (Button) photoPopupView.findViewById(R.id.btn_pick_photo);
        btnCancelPhoto.setOnClickListener(popupClickListener);
        btnTakePhoto.setOnClickListener(popupClickListener);
        btnPickPhoto.setOnClickListener(popupClickListener);

        // Only one of the two sources fills the form: the server load, or the intent extras.
        if (!fromOtherPage) {
            loadUserInfo();
        } else {
            // With intentName null nothing is prefilled. The header nickname takes intentNickname
            // even if it is null, while the nickname row falls back to the name.
            if (intentName != null) {
                txtHeadNickname.setText(intentNickname);
                txtName.setText(intentName);
                if (intentNickname != null) {
                    txtNickname.setText(intentNickname);
                } else {
                    txtNickname.setText(intentName);
                }
            }
        }
    }

    /**
     * Handles the three buttons of the avatar popup. photoPopup is set by the avatar click before
     * these buttons can be seen, so dismiss has a popup to act on.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_cancel) {// 取消
                photoPopup.dismiss();
            } else if (v.getId() == R.id.btn_take_photo) {// 拍照
                // A fresh random name per shot, so each capture writes its own file under
                // Constant.RootDir + "Image/".
                photoFileName = UUID.randomUUID().toString();
                Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                // The camera writes the full image to this file instead of returning it;
                // onActivityResult request code 2 rebuilds the same path from photoFileName.
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constant.RootDir + "Image/", photoFileName + ".jpg")));
                startActivityForResult(getImageByCamera, 2);
                photoPopup.dismiss();
            } else if (v.getId() == R.id.btn_pick_photo) {// 从相册中选择
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");

                // The request code records which gallery flavour was used: 1 from KitKat up, where
                // the returned URI is turned into a file path before cropping, and 0 below, where
                // the URI is cropped as is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    PersonalInfoActivity.this.startActivityForResult(intent, 1);
                } else {
                    PersonalInfoActivity.this.startActivityForResult(intent, 0);
                }
                photoPopup.dismiss();
            }
        }
    };

    /**
     * Dispatches every tap on the page by view id; rows with no branch here do nothing.
     */
    private View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.imgPhoto) {// 头像
                // A new popup is built on each avatar tap, reusing the photoPopupView inflated
                // once in initViews.
                photoPopup = new SFPopupWindow(PersonalInfoActivity.this, photoPopupView, LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, photoPopupView.findViewById(R.id.pop_layout).getTop());
                photoPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (v.getId() == R.id.relQY) {// 区域
                // The region file is re-read on every tap, so areaNames and areaSubNames are fresh
                // before the index search below.
                loadAreaData();
                // Find the wheel positions of the current values. Example: if txtArea1 equals
                // areaNames[3] and txtArea2 equals areaSubNames[3][2], the wheels start at 3 and
                // 2. Text with no match leaves both at 0.
                int areaIndex = 0, selIndex2 = 0;
                for (int ai = 0; ai < areaNames.length; ai++) {
                    if (txtArea1.getText().toString().equals(areaNames[ai])) {
                        areaIndex = ai;
                        for (int aj = 0; aj < areaSubNames[ai].length; aj++) {
                            if (txtArea2.getText().toString().equals(areaSubNames[ai][aj])) {
                                selIndex2 = aj;
                            }
                        }
                    }
                }
                wheelPopupView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_area, null);
                final WheelView wheelArea1 = (WheelView) wheelPopupView.findViewById(R.id.wheelQY1);
                wheelArea1.setValueTextColor(0xFF333333);
                final WheelView wheelArea2 = (WheelView) wheelPopupView.findViewById(R.id.wheelQY2);
                wheelArea2.setValueTextColor(0xFF333333);
                btnOk = (Button) wheelPopupView.findViewById(R.id.btnOK);
                // Copies the wheels' current items into the two region rows. The header area text
                // is only refreshed by loadUserInfo.
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.removeDialog(v);
                        txtArea1.setText(wheelArea1.getAdapter().getItem(wheelArea1.getCurrentItem()));
                        txtArea2.setText(wheelArea2.getAdapter().getItem(wheelArea2.getCurrentItem()));
                    }
                });
                btnCancel = (Button) wheelPopupView.findViewById(R.id.btnCancel);

                // Hands both wheels the names and starting indices. The cancel button gets no
                // listener here and goes to WheelUtil with the wheels.
                WheelUtil.initWheelArea(getBaseContext(), areaNames, areaSubNames, 18, R.drawable.wheel_select_line, areaIndex, selIndex2, wheelArea1, wheelArea2, btnCancel);
                DialogUtil.showFragment(wheelPopupView);
            } else if (v.getId() == R.id.relKHXM) {// 姓名
                dialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_input, null);
                txtDialogTitle = (TextView) dialogView.findViewById(R.id.txtDialogTitle);
                txtDialogTitle.setText("修改姓名");
                edtName = (EditText) dialogView.findViewById(R.id.edtString);
                edtName.setText(txtName.getText());
                // Caps the name at 5 characters. Text already longer is left as set, since the
                // filter applies to edits.
                edtName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

                btnOk = (Button) dialogView.findViewById(R.id.btnOK);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The edit reaches only the row text; nothing is saved until btnSave.
                        txtName.setText(edtName.getText());
                        DialogUtil.removeDialog(dialogView.getContext());
                    }
                });
                btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.removeDialog(dialogView.getContext());
                    }
                });
                DialogUtil.showDialog(dialogView);
                SFMobileUtil.openKeyboard(getBaseContext());
            } else if (v.getId() == R.id.relKHNC) {// 昵称
                dialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_input, null);
                txtDialogTitle = (TextView) dialogView.findViewById(R.id.txtDialogTitle);
                txtDialogTitle.setText("修改昵称");
                edtNickname = (EditText) dialogView.findViewById(R.id.edtString);
                edtNickname.setText(txtNickname.getText());
                // Nickname limit is 16 characters, the same pattern as the name dialog.
                edtNickname.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                btnOk = (Button) dialogView.findViewById(R.id.btnOK);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txtNickname.setText(edtNickname.getText());
                        DialogUtil.removeDialog(dialogView.getContext());
                    }
                });
                btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.removeDialog(dialogView.getContext());
                    }
                });
                DialogUtil.showDialog(dialogView);
                SFMobileUtil.openKeyboard(getBaseContext());
            } else if (v.getId() == R.id.relKHXB) {// 性别
                // showGenderPicker must run first because it fills wheelPopupView, which
                // showFragment then displays; the birthday branch below follows the same order.
                showGenderPicker();
                DialogUtil.showFragment(wheelPopupView);
            } else if (v.getId() == R.id.relCSSJ) {// 生日
                showBirthdayPicker();
                DialogUtil.showFragment(wheelPopupView);
            } else if (v.getId() == R.id.btnSave) {// 保存
                saveUserInfo();
            }
        }
    };

    /**
     * Sends the image to the system crop activity at a 4:5 aspect ratio with a 160x200 output,
     * asking for the bitmap back in the result's "data" extra, handled as request code 3.
     */
    private void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 5);
        intent.putExtra("outputX", 160);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Builds a single-wheel picker into wheelPopupView; WheelUtil gets the target TextView, start
     * index and both buttons, while the caller still has to show the view.
     */
    private void showWheelPicker(TextView txtTitle, ArrayWheelAdapter adapter, int selectedIndex) {
        wheelPopupView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_arraystring, null);
        WheelView wheelString = (WheelView) wheelPopupView.findViewById(R.id.wheelString);
        wheelString.setValueTextColor(0xFF333333);
        btnOk = (Button) wheelPopupView.findViewById(R.id.btnOK);
        btnCancel = (Button) wheelPopupView.findViewById(R.id.btnCancel);
        WheelUtil.initWheelArrayStr(getBaseContext(), adapter, txtTitle, 20, R.drawable.wheel_select_line, selectedIndex, wheelString, btnOk, btnCancel);
    }

    /**
     * Posts the avatar bytes as method 2018 for this user's guid. On success the server's "Value"
     * becomes the stored "photo" preference, which initViews uses to draw the avatar next time.
     */
    private void uploadPhoto(byte[] byteData) {
        String params = "method=2018&guid=" + getGUID();

        SFAccessQueue.getInstance().setOnSaveMedia(".image", "BASE64", this, params, ".png", true, true, byteData, new SFResonseListener() {
            @Override
            protected void onFailure(String error) {
                toast(error);
            }

            @Override
            protected void onSuccess(Object value) {
                try {
                    JSONObject jsonObject = (JSONObject) value;
                    if (jsonObject != null && jsonObject.getBoolean("Result")) {
                        // The preference is updated only when the server reports Result true; the
                        // on-screen avatar has already been replaced by onActivityResult either
                        // way.
                        shareUtil.setStringValue("photo", jsonObject.getString("Value"));
                        toast("头像修改成功");
                    } else {
                        toast("头像修改失败" + ":" + jsonObject.getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the profile with method 3021 behind a progress dialog. Both callbacks remove the
     * dialog before anything else, so it closes on failure as well as success.
     */
    private void loadUserInfo() {
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        String xlmlStr = "method=3021&guid=" + getGUID();
        SFAccessQueue.getInstance().setOnTextCall("3021", this, xlmlStr, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String error) {
                super.onFailure(error);
                DialogUtil.removeDialog(PersonalInfoActivity.this);
                toast(error);
            }

            @Override
            protected void onSuccess(Object value) {
                DialogUtil.removeDialog(PersonalInfoActivity.this);
                try {
                    JSONObject jsonObject = (JSONObject) value;
                    // A missing field falls back to optString's default: empty for name, nickname
                    // and areas, and the listed defaults for sex, birthdate, height and weight.
                    if (jsonObject != null && jsonObject.getBoolean("Result")) {
                        txtName.setText(jsonObject.optString("name", ""));
                        txtNickname.setText(jsonObject.optString("nickname", ""));
                        txtHeadNickname.setText(jsonObject.optString("nickname", ""));
                        txtArea1.setText(jsonObject.optString("area1", ""));
                        txtArea2.setText(jsonObject.optString("area2", ""));
                        txtHeadArea.setText(jsonObject.optString("area1", "") + " " + jsonObject.optString("area2", ""));
                        // Gender shown here is also the key showGenderPicker and saveUserInfo
                        // compare against "男".
                        txtGender.setText(jsonObject.optString("sex", "男"));
                        txtBirthday.setText(jsonObject.optString("birthdate", "1985-05-05"));
                        etHeight.setText(jsonObject.optString("height", "170"));
                        // Places the cursor after the loaded value so typing appends, e.g. after
                        // "170" the cursor sits at position 3.
                        etHeight.setSelection(etHeight.getText().toString().length());
                        etWeight.setText(jsonObject.optString("weight", "65"));
                        etWeight.setSelection(etWeight.getText().toString().length());
                        photoUrl = jsonObject.optString("photo", "");
                        // The photo and nickname preferences are written only when non-empty, so a
                        // blank server value keeps the earlier stored one.
                        if (!TextUtils.isEmpty(photoUrl)) {
                            shareUtil.setStringValue("photo", photoUrl);
                        }
                        if (!TextUtils.isEmpty(txtNickname.getText())) {
                            shareUtil.setStringValue("nickName", txtNickname.getText().toString());
                        }
                    } else {
                        toast(R.string.Load_Error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void saveUserInfo() {
        // Height and weight are both required and must be numbers other than zero; any other value
        // is parsed and sent.
        if (!TextUtils.isEmpty(etHeight.getText().toString()) && !TextUtils.isEmpty(etWeight.getText().toString())) {
            try {
                // Parsing rejects text such as "." with NumberFormatException, and "0" or "0.0" by
                // the zero check, both with the same HW_Normal message.
                if (Double.parseDouble(etHeight.getText().toString()) == 0 || Double.parseDouble(etWeight.getText().toString()) == 0) {
                    toast(R.string.HW_Normal);
                    return;
                }
            } catch (NumberFormatException e) {
                toast(R.string.HW_Normal);
                return;
            }
        } else {
            toast(R.string.HW_Require);
            return;
        }
        // Name and nickname are URI-encoded; gender, birthday and areas are appended as the raw
        // view text.
        String xmlStr = "method=3022&guid=" + getGUID() + "&name=" + Uri.encode(txtName.getText().toString());
        // Height goes through Double.parseDouble and back to text, so "170" is sent as "170.0" and
        // "170.5" stays "170.5".
        xmlStr += ("&height=" + Double.parseDouble(etHeight.getText().toString()));
        xmlStr += ("&weight=" + Double.parseDouble(etWeight.getText().toString()));
        xmlStr += ("&nickname=" + Uri.encode(txtNickname.getText().toString()) + "&sex=" + txtGender.getText() + "&birthdate=" + txtBirthday.getText() + "&area1=" + txtArea1.getText() + "&area2=" + txtArea2.getText());

        SFAccessQueue.getInstance().setOnTextCall("3022", this, xmlStr, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String error) {
                super.onFailure(error);
                toast(error);
            }

            @Override
            protected void onSuccess(Object value) {
                try {
                    JSONObject jsonObject = (JSONObject) value;
                    // The local copies are written only after the server accepts the save; on
                    // Result false the form keeps its values and the server message is shown.
                    if (jsonObject != null && jsonObject.getBoolean("Result")) {
                        shareUtil.setStringValue("name", txtName.getText().toString());
                        shareUtil.setStringValue("nickName", txtNickname.getText().toString());
                        // Gender is stored as a code: 1 for "男", 2 for anything else.
                        if (txtGender.getText().equals("男")) {
                            shareUtil.setIntValue("khxb", 1);
                        } else {
                            shareUtil.setIntValue("khxb", 2);
                        }
                        shareUtil.setStringValue("birthDay", txtBirthday.getText().toString());

                        // Height and weight go into preferences as floats and into the cache below
                        // as the raw text typed.
                        shareUtil.setFloatValue("height", Float.parseFloat(etHeight.getText().toString()));
                        shareUtil.setFloatValue("weight", Float.parseFloat(etWeight.getText().toString()));

                        // Cache slot 6 gets the height and weight under the keys "HEI" and "WEI".
                        HashMap<String, String> cacheData = new HashMap<String, String>();
                        cacheData.put("HEI", etHeight.getText().toString());
                        cacheData.put("WEI", etWeight.getText().toString());
                        ((HealthApp) getApplication()).anyhealthCache.setCacheData(6, cacheData);

                        toast(R.string.Save_Success);
                        // Opened with a "from" extra, a save moves on to MainActivity; otherwise
                        // the page just closes.
                        if (fromOtherPage) {
                            gotoActivity(MainActivity.class);
                        } else {
                            finish();
                        }
                    } else {
                        toast(getResources().getString(R.string.Save_Error) + ":" + jsonObject.getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Works out the start year, month and day, builds the three-wheel date picker and binds it to
     * txtBirthday.
     */
    private void showBirthdayPicker() {
        int yearIndex, monthIndex, dayIndex;
        Calendar calendarToday = Calendar.getInstance();
        if (TextUtils.isEmpty(txtBirthday.getText())) {
            yearIndex = calendarToday.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so +1 makes it 1–12, the same range as a month parsed
            // from the text.
            monthIndex = calendarToday.get(Calendar.MONTH) + 1;
            dayIndex = calendarToday.get(Calendar.DAY_OF_MONTH);
        } else {
            String borthdayStr = txtBirthday.getText().toString();
            // Expects "year-month-day" text, e.g. "1985-05-05" gives 1985, 5 and 5; a value
            // without two dashes would fail here.
            String[] birthdayArray = borthdayStr.split("-");
            yearIndex = Integer.parseInt(birthdayArray[0]);
            monthIndex = Integer.parseInt(birthdayArray[1]);
            dayIndex = Integer.parseInt(birthdayArray[2]);
        }
        wheelPopupView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_date, null);

        WheelView wheelDateYear = (WheelView) wheelPopupView.findViewById(R.id.wheelDateYear);
        WheelView wheelDateMonth = (WheelView) wheelPopupView.findViewById(R.id.wheelDateMonth);
        WheelView wheelDateDay = (WheelView) wheelPopupView.findViewById(R.id.wheelDateDay);

        wheelDateDay.setValueTextColor(0xFF333333);
        wheelDateMonth.setValueTextColor(0xFF333333);
        wheelDateYear.setValueTextColor(0xFF333333);
        Button btnOK = (Button) wheelPopupView.findViewById(R.id.btnOK);
        Button btnCancel = (Button) wheelPopupView.findViewById(R.id.btnCancel);

        // The year wheel starts at 1900 and spans the current year minus 1900 entries.
        WheelUtil.initWheelDatePicker(this, txtBirthday, 18, R.drawable.wheel_select_line, wheelDateYear, wheelDateMonth, wheelDateDay, btnOK, btnCancel, yearIndex, monthIndex, dayIndex, 1900, calendarToday.get(Calendar.YEAR) - 1900, false);
    }

    /**
     * Maps the shown gender to a wheel index: "男" or empty text gives 0, any other text gives 1.
     */
    private void showGenderPicker() {
        int selectedIndex = 0;
        if (!TextUtils.isEmpty(txtGender.getText())) {
            if (txtGender.getText().equals("男")) {
                selectedIndex = 0;
            } else {
                selectedIndex = 1;
            }
        }
        // The order here must match the index chosen above: index 0 is "男", index 1 is "女".
        String[] keyNames = {"男", "女"};

        ArrayWheelAdapter adapter = new ArrayWheelAdapter(keyNames, keyNames.length);
        showWheelPicker(txtGender, adapter, selectedIndex);
    }

    /**
     * Parses the asset AreaSelect.txt, a JSON array of objects each with a "Name" and a "Subs"
     * array, into areaNames and areaSubNames. On an IO or JSON error the stack trace is printed
     * and the arrays keep whatever they held before.
     */
    private void loadAreaData() {
        // 将省市区的字符串读取为json对象数组
        try {
            InputStream inputstream = getAssets().open("AreaSelect.txt");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputstream, "utf-8"));
            StringBuilder responseData = new StringBuilder();
            String str;
            // readLine drops line breaks, so the lines are joined with no separator before
            // parsing; JSON parsing does not need them.
            while ((str = bufferedReader.readLine()) != null) {
                responseData.append(str);
            }
            JSONArray jsonArray = new JSONArray(responseData.toString());
            areaNames = new String[jsonArray.length()];
            // One row per top-level region; each row is sized in the loop from its own "Subs"
            // length.
            areaSubNames = new String[areaNames.length][];
            for (int i = 0; i < jsonArray.length(); i++) {
                areaNames[i] = ((JSONObject) jsonArray.get(i)).getString("Name");
                if (selectedArea.equals(areaNames[i])) {
                }
                JSONArray subJsonArray = ((JSONObject) jsonArray.get(i)).getJSONArray("Subs");
                areaSubNames[i] = new String[subJsonArray.length()];
                for (int j = 0; j < subJsonArray.length(); j++) {
                    // toString turns each "Subs" entry into its display name.
                    areaSubNames[i][j] = subJsonArray.get(j).toString();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or failed result is ignored at every step, so the flow simply stops and the
        // avatar stays as it was.
        if (resultCode == RESULT_OK) {
            // Request codes: 0 and 1 are gallery picks, 2 is the camera and 3 is the crop; the
            // first three all lead to cropImage, which comes back as 3.
            if (requestCode == 0) {// 旧版图库
                cropImage(intent.getData());
            } else if (requestCode == 1) {// 新版图库
                // From KitKat up the picked URI is resolved to a file path by
                // SFFileUtil.getPhotoPath and cropped as a file URI.
                cropImage(Uri.fromFile(new File(SFFileUtil.getPhotoPath(this, intent.getData()))));
            } else if (requestCode == 2) {// 照相机
                // The camera returns no data here, so the path is rebuilt from photoFileName,
                // which must match the name set before the capture.
                cropImage(Uri.fromFile(new File(Constant.RootDir + "Image/" + photoFileName + ".jpg")));
            } else if (requestCode == 3) {// 裁剪
                Bundle extras = intent.getExtras();
                // If the crop returns no extras or no bitmap, the photo is left unchanged and
                // nothing is uploaded.
                if (extras != null && extras.getParcelable("data") != null) {
                    Bitmap photo = extras.getParcelable("data");
                    // 缩放到160x200后以JPEG上传并显示
                    Bitmap resizeBmp = SFBitMapUtil.zoomBitmap(photo, 160f / photo.getWidth(), 200f / photo.getHeight());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    resizeBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] bytes = baos.toByteArray();

                    // Upload and the on-screen change happen together; the round avatar is
                    // replaced even before the server answers.
                    uploadPhoto(bytes);
                    photoView.setImageDrawable(new SFCircleDrawable(resizeBmp));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recovers the camera file name after the activity was recreated while the camera was
        // open, so request code 2 still finds the right file.
        if (savedInstanceState != null && photoFileName == null)
            photoFileName = savedInstanceState.getString("photoFileName");
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_personalinfo);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        // Shared preferences file "SFAnyhealth", the same one initViews reads the photo from; it
        // must exist before initViews and the network callbacks use it.
        shareUtil = new ShareUtil(this, "SFAnyhealth");

        intent = getIntent();
        if (intent != null) {
            // Only whether "from" is present matters; its value is not read.
            if (intent.getStringExtra("from") != null) {
                fromOtherPage = true;
            }

            intentName = intent.getStringExtra("name");
            if (intent.hasExtra("nickname")) {
                intentNickname = intent.getStringExtra("nickname");
            }
        }
        // Runs last because it reads fromOtherPage, intentName and intentNickname set just above.
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate so a pending camera capture keeps its file name.
        outState.putString("photoFileName", photoFileName);
    }
}
