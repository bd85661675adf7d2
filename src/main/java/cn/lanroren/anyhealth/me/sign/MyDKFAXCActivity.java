/*
 * Lets the user write a check-in text, attach photos from the camera or gallery, and submit both
 * to the server. Photo paths live in listPic, whose last entry is always the add-photo
 * placeholder. Tapping that placeholder opens a popup, and the camera or gallery result inserts a
 * path just before it. Submitting runs UploadPhotosTask: it compresses and uploads each photo one
 * by one, collects the returned ids in sbIds, then sends method 3253 with the encoded text and the
 * ids. photoTimestamp and photoPath are saved and restored around recreation so a camera result
 * can still be matched.
 */
package cn.lanroren.anyhealth.me.sign;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.MYDKPICAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessClient;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.DialogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打卡界面：填写打卡内容并上传图片
 */
public class MyDKFAXCActivity extends BaseActivity implements View.OnClickListener{

    private ImageView imgBack = null;
    private TextView txtTitle = null;
    private Button btnCommand = null;
    private GridView gvAddTZPIC = null;
    private EditText edText = null;

    private InputMethodManager imm = null;
    private Handler handler = new Handler();
    private SFPopupWindow popupWindow;
    private View popupView;

    private Button btnCancel;
    private Button btnTakePhoto;
    private Button btnPickPhoto;

    /**
     * Set just before the camera is launched and read back in onActivityResult. A gallery pick
     * also overwrites photoPath. Both fields are saved in onSaveInstanceState and restored in
     * onCreate.
     */
    private String photoTimestamp;
    private String photoPath;
    /**
     * Holds image file paths plus one trailing placeholder (the add icon's resource id as text).
     * New paths are inserted at size()-1 and uploads stop before the last index, so the
     * placeholder stays last.
     */
    private List<String> listPic = new ArrayList<String>();

    private MYDKPICAdapter dkpicAdapter;

    /**
     * Camera request code. Gallery picks use the literals 1 and 0, so this value must stay
     * different from both.
     */
    private final int REQUEST_CODE_TAKE_PHOTO = 2;
    private final String IMAGE_TYPE = "image/*";

    /**
     * Both values come from the launching intent: "isSign" defaults to false and "cday" defaults
     * to 0.
     */
    private Boolean isSign = false; //是否补签
    private int sDay; //补签日期
    /**
     * Comma-separated ids returned by photo uploads. It is cleared in onPreExecute, appended from
     * the background thread, and read in onPostExecute.
     */
    StringBuilder sbIds = new StringBuilder();

    private void initViews(){
        imgBack = (ImageView) findViewById(R.id.imgBack);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        btnCommand = (Button) findViewById(R.id.btnCommand);
        edText = (EditText) findViewById(R.id.edText);
        gvAddTZPIC = (GridView) findViewById(R.id.gvAddTZPIC);
    }

    private void initData(){
        txtTitle.setText(R.string.Sign);
        gvAddTZPIC.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // 最后一项为添加图片按钮
        listPic.add(String.valueOf(R.mipmap.add));
        // The adapter gets the same list object, so later changes to listPic show in the grid
        // after notifyDataSetChanged.
        dkpicAdapter = new MYDKPICAdapter(MyDKFAXCActivity.this, listPic);
        gvAddTZPIC.setAdapter(dkpicAdapter);
        // 实例化popupView
        popupView = LayoutInflater.from(MyDKFAXCActivity.this).inflate(
                R.layout.popupmenu_photo, null);
        btnCancel = (Button) popupView.findViewById(R.id.btn_cancel);
        btnTakePhoto = (Button) popupView.findViewById(R.id.btn_take_photo);
        btnPickPhoto = (Button) popupView.findViewById(R.id.btn_pick_photo);
        btnCancel.setOnClickListener(popupClickListener);
        btnTakePhoto.setOnClickListener(popupClickListener);
        btnPickPhoto.setOnClickListener(popupClickListener);

        //是否补签
        isSign = getIntent().getBooleanExtra("isSign", false);
        // sDay is only used when isSign is true, to overwrite the day part of the submitted date.
        sDay = getIntent().getIntExtra("cday", 0);
    }

    private void initListeners(){
        imgBack.setOnClickListener(this);
        btnCommand.setOnClickListener(this);

        gvAddTZPIC.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                // Only the placeholder cell opens the chooser. With [a, b, placeholder], size is
                // 3, so only position 2 reacts.
                if (arg2 == listPic.size() - 1) {
                    popupWindow = new SFPopupWindow(MyDKFAXCActivity.this, popupView,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, popupView
                            .findViewById(R.id.pop_layout).getTop());

                    popupWindow.showAtLocation(getWindow().getDecorView(),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    // Closes the soft keyboard while the photo chooser popup is shown.
                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                }
            }

        });

        gvAddTZPIC.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) {
                // Long-pressing a photo removes it and redraws the grid; the placeholder stays.
                if (arg2 < listPic.size() - 1) {
                    listPic.remove(arg2);
                    dkpicAdapter.notifyDataSetChanged();
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.imgBack:
                finish();//关闭当前Activity
                break;
            case R.id.btnCommand:
                String strEditText = edText.getText().toString();
                int size = listPic.size();
                // Submission needs text or at least one photo. Size 1 means only the placeholder
                // is present, so empty text with no photos stops here with a prompt. Photos alone,
                // or text alone, continue to the upload task.
                if (TextUtils.isEmpty(strEditText) && size == 1) {
                    toast("请填写打卡信息");
                    break;
                }
                if (TextUtils.isEmpty(strEditText) && size <= 1) {
                    break;
                }
                // 上传图片
                new UploadPhotosTask().execute(listPic);
                break;
        }
    }

    /**
     * 异步图片上传
     */
    private class UploadPhotosTask extends AsyncTask<List<String>, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Clears ids left over from an earlier submission, so a second tap does not resend
            // them.
            sbIds.setLength(0);
            // 先展示加载框
            DialogUtil.showProgressDialog(MyDKFAXCActivity.this,
                    R.drawable.progress_circular,
                    getResources().getString(R.string.Dealing));
        }

        @Override
        protected Void doInBackground(List<String>... listPaths) {

            // The bound size()-1 skips the trailing placeholder. For [a, b, placeholder] only a
            // and b are uploaded, in list order.
            for (int i = 0; i < listPaths[0].size() - 1; i++) {
                // 压缩图片为base64
                int maxSize = 960;
                // The image is scaled through SFBitMapUtil with a limit of 960, compressed, and
                // then Base64 encoded. The DEFAULT flag inserts line breaks in the output.
                byte[] bs = Base64.encode(SFBitMapUtil.compressPic(
                        SFBitMapUtil.getMaxImage(listPaths[0].get(i).toString(), maxSize, 100), 100),
                        Base64.DEFAULT);

                // 上传到服务器当中
                uploadImage(bs);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The text is trimmed and URL-encoded because it is concatenated directly into the
            // query string.
            String strEditText = edText.getText().toString().trim();
            strEditText = getConvertUTF(strEditText);
            if(isSign){
                // Formats today's date and keeps the first 10 characters, yyyy-MM-dd. Characters
                // 8–9 are the day digits, which are then replaced with sDay. sDay 21 gives "…-21"
                // and sDay 3 gives "…-3"; year and month stay the current ones.
                String sDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())).substring(0, 10);
                StringBuilder sb = new StringBuilder(sDate);
                sb.replace(8, 10, String.valueOf(sDay));
                sDate = sb.toString();
                // Make-up check-in: the same request as below plus dtDKSJ carrying the rebuilt
                // date. The progress dialog is closed in getUrlData's callbacks.
                getUrlData("3253", "guid=" + getGUID() + "&method=3253&iDKFL=1&sWBNR=" + strEditText + "&asTPList=" + sbIds + "&dtDKSJ=" + sDate);
            }else{
                getUrlData("3253", "guid=" + getGUID() + "&method=3253&iDKFL=1&sWBNR=" + strEditText + "&asTPList=" + sbIds.toString());
            }

        }
    }

    /**
     * 上传图片文件
     *
     * @param base64
     */
    private void uploadImage(byte[] base64) {
        try {
            // Called from doInBackground, so this network call blocks the worker thread. The
            // Base64 text is URL-encoded because it contains '+', '/', '=' and line breaks.
            Object result = SFAccessClient
                    .getInstance()
                    .GetWebResult(
                            cn.lanroren.base.util.Constant.SERVICE_URL,
                            "WebCall",
                            "guid="
                                    + getGUID()
                                    + "&method=2016&sMediaType=image&sCode=base64&aData="
                                    + URLEncoder
                                    .encode(new String(base64), "UTF-8"));
            if (result != null) {
                JSONObject object = new JSONObject(result.toString());
                // The response is expected to carry a boolean "Result" and, on success, a "Value"
                // id. A missing key throws and is handled by the catch below. When Result is
                // false, nothing is appended, and that photo is left out silently.
                Boolean sResult = object.getBoolean("Result");
                if (sResult) {
                    String sValue = object.getString("Value");
                    // Adds a comma only between ids, so successive ids 7 and 9 become "7,9".
                    if (!TextUtils.isEmpty(sbIds.toString())) {
                        sbIds.append(",");
                    }
                    sbIds.append(sValue);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The toast is posted to the UI thread because this method runs inside doInBackground.
            // The loop then continues with the next photo.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toast("上传失败");
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera file info only if the fields are still unset.
        if (savedInstanceState != null && photoTimestamp == null)
            photoTimestamp = savedInstanceState.getString("photoTimestamp");
        if (savedInstanceState != null && photoPath == null)
            photoPath = savedInstanceState.getString("photoPath");
        // The theme is applied before setContentView so the layout inflates with it.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_mydkfaxc);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        // Order matters: initData uses the views found in initViews, and the listeners read
        // listPic and popupView set up in initData.
        initViews();
        initData();
        initListeners();
    }

    /**
     * 处理中文转换问题
     * @param str
     * @return
     */
    public String getConvertUTF(String str){
        try {
            // On an encoding exception the caller's original string is returned, not the trimmed
            // one, because str is only reassigned on success.
            str = URLEncoder.encode(str.trim(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 请求数据
     * @param method
     * @param param
     */
    public void getUrlData(String method, String param){
        // Each callback path removes the progress dialog shown in onPreExecute. Only a response
        // whose "Result" is true finishes the activity.
        SFAccessQueue.getInstance().setOnTextCall(method, this, param, null,
                true, true, new SFResonseListener() {
                    @Override
                    protected void onFailure(String error) {
                        DialogUtil.removeDialog(MyDKFAXCActivity.this);
                        toast(error);
                        return;
                    }

                    @Override
                    protected void onSuccess(Object obj) {
                        if (obj != null) {
                            JSONObject object = (JSONObject) obj;
                            try {
                                // getBoolean and getString throw JSONException when a key is
                                // absent; that case falls to the generic failure toast.
                                if (object.getBoolean("Result")) {
                                    DialogUtil.removeDialog(MyDKFAXCActivity.this);
                                    toast("打卡成功");
                                    finish();
                                } else {
                                    DialogUtil.removeDialog(MyDKFAXCActivity.this);
                                    toast("打卡失败" + object.getString("Message"));
                                }
                            } catch (JSONException e) {
                                DialogUtil.removeDialog(MyDKFAXCActivity.this);
                                toast("打卡失败");
                            }
                        } else {
                            DialogUtil.removeDialog(MyDKFAXCActivity.this);
                            toast("打卡失败");
                        }
                    }
                });
    }


    /**
     * 图片选择弹出框
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Every button first dismisses the popup, then acts on its own choice.
            if (v.getId() == R.id.btn_cancel) {
                // 点击取消案击事件
                popupWindow.dismiss();
            } else if (v.getId() == R.id.btn_take_photo) {
                // 点击照相案击事件
                popupWindow.dismiss();
                String status = Environment.getExternalStorageState();
                // The camera is only started when external storage is mounted, because the photo
                // is written to a file there.
                if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyyMMddHHmmss");
                    // The file name is the timestamp down to the second plus ".jpg" under
                    // Constant.IMAGE_FILE_SAVE. Two shots within the same second get the same
                    // path.
                    photoTimestamp = sdf.format(new Date(System
                            .currentTimeMillis()));
                    photoPath = Constant.IMAGE_FILE_SAVE + photoTimestamp + ".jpg";
                    Uri path = Uri.fromFile(new File(photoPath));
                    Intent cameraIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera write the full image to that file. The result
                    // is then found through photoPath, not through the returned intent.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, path);
                    startActivityForResult(cameraIntent, REQUEST_CODE_TAKE_PHOTO);
                } else {
                    new AlertDialog.Builder(MyDKFAXCActivity.this)
                            .setTitle("提示").setMessage("SD卡不可用！")
                            .setPositiveButton("确定", null).show();
                }

            } else if (v.getId() == R.id.btn_pick_photo) {
                // 去相册
                popupWindow.dismiss();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(IMAGE_TYPE);
                // Request code 1 on KitKat and later, 0 before. onActivityResult resolves the
                // returned URI differently for each code.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    startActivityForResult(intent, 1);
                } else {
                    startActivityForResult(intent, 0);
                }
            }

        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
                // A non-empty timestamp shows a camera launch happened, possibly before
                // recreation. The saved photoPath is inserted before the placeholder.
                if (!TextUtils.isEmpty(photoTimestamp)) {
                    listPic.add(listPic.size() - 1, photoPath);
                    dkpicAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 1) { // 4.4及以上系统图片正式处理方式
                // Turns the returned content URI into a file path. An empty result adds nothing.
                photoPath = SFFileUtil.getPhotoPath(MyDKFAXCActivity.this, data.getData());
                if (!TextUtils.isEmpty(photoPath)) {
                    listPic.add(listPic.size() - 1, photoPath);
                    dkpicAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 0) { // 4.4一下系统调用方法
                Uri fileUri = data.getData();
                // Resolves twice: the picked URI to a path, then a file URI built from that path
                // back to a path.
                photoPath = SFFileUtil.getPhotoPath(MyDKFAXCActivity.this, fileUri);
                photoPath = SFFileUtil.getPhotoPath(MyDKFAXCActivity.this,
                        Uri.fromFile(new File(photoPath)));
                if (!TextUtils.isEmpty(photoPath)) {
                    listPic.add(listPic.size() - 1, photoPath);
                    dkpicAdapter.notifyDataSetChanged();
                }
            }

            // Closes the popup if one is still showing once any successful result arrives.
            if (popupWindow != null) {
                popupWindow.dismiss();
            }

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera path across process or activity recreation while the camera app
        // is in front.
        outState.putString("photoTimestamp", photoTimestamp);
        outState.putString("photoPath", photoPath);
    }
}
