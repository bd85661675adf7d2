/*
 * Lets a user edit a group's name, intro, member limit and icon, and remove members, sending each
 * change to the server through SFAccessQueue as a query string with a method number, the GUID and
 * the group id iGPID. onCreate reads the group's current values from the launching Intent, then
 * initViews wires the controls, shows those values and requests the first 10 members; footer pulls
 * fetch further pages that are appended to dataList. Name, intro and limit edits each send one
 * 3215 request carrying a single field. An icon goes through the camera or picker, the crop
 * activity, an upload (2016) and then a 3215 request with the returned file name. Member deletion
 * switches the adapter into delete mode, collects taps in selUids and selItems, and sends one 3224
 * request per selected UID; any successful change sets isChange, which onSetResult returns to the
 * caller as isUpdateData.
 */
package cn.lanroren.anyhealth.modules.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.RGameManageAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.RGameHomeItem;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFCircleImageView;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.imageloader.SFCircleDrawable;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;
import cn.lanroren.control.wheel.ArrayWheelAdapter;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跑团游戏管理页面
 *
 */
public class RGameManageActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener {

    // 图像操作，拍照、选择、裁剪
    private final String IMAGE_MIME_TYPE = "image/*";

    /**
     * ivRHeadPortrait shows the server icon loaded at start, while ivRHeadPortraits is made
     * visible in its place to preview a freshly cropped icon.
     */
    private ImageView ivBack, ivIntro, ivRHeadPortraits;
    private SFCircleImageView ivRHeadPortrait;//跑团头像
    private TextView txtTitle, txtName, txtIntro, txtPeoples, tvDelete;
    private TextView txtDialogTitle;
    private EditText edtString;
    private LinearLayout llDelete;
    private RelativeLayout relRunName, relIntro, llUserLimits, relRHeadPortrait;

    private Button btnTakePhoto, btnPickPhoto, btnCancel, btnDelete;
    private Button btnWheelOK, btnWheelCancel;
    private ListView lvRGameManage;

    private SFPopupWindow sfPopupWindow;
    /**
     * popupMenuPhoto is inflated once in initViews and reused by every photo popup; dialogInput is
     * replaced each time the name or intro dialog opens, and the OK and Cancel handlers read
     * whichever one is current.
     */
    private View popupMenuPhoto, dialogInput, viewWheelString;
    private PullToRefreshView pullRefreshSports;

    /**
     * Read from the iGPID Intent extra, defaulting to 0, and appended to every server request as
     * iGPID.
     */
    private int groupId;//跑团编号
    /**
     * 0 means no limit; any other value is shown with the 人 suffix.
     */
    private int currentLimits;//跑团人数限制
    private String groupName; //跑团名称
    private String logoId; //跑团头像ID
    private String groupDesc; //跑团简介
    /**
     * Set just before the camera starts so that onActivityResult can rebuild the same path under
     * Constant.RootDir + "Image/" when the camera returns.
     */
    private String mPhotoName;//照片名称,没有扩展名
    /**
     * Holds the Value returned by the upload, which is then sent as sICON.
     */
    private String mFileName;//跑团头像地址，服务器上的地址
    /**
     * Shared by every request builder; each one overwrites it just before queueing its call, so it
     * only holds the most recent query string.
     */
    private String requestParams; //JSON方法请求参数
    /**
     * Wheel index chosen in the limit dialog; the limit sent to the server is this index times 10.
     */
    private int selRow = 0; //选择结果
    /**
     * Reused by loadGameMembers and sendDeleteRequest for the latest parsed response.
     */
    private JSONObject jsonObject = null; //服务器返回Json
    private String title = ""; //服务器返回提示
    private InputMethodManager imm = null; //键盘管理器

    private RGameManageAdapter rGameManageAdapter;
    private ImageLoader imageLoader;

    /**
     * Members in list order; loads append to it, confirmed deletions remove from it, and its size
     * is the start row for the next page.
     */
    private List<RGameHomeItem> dataList = new ArrayList<>();
    /**
     * Passed to each new RGameManageAdapter; when true, row taps toggle selection instead of doing
     * nothing.
     */
    private boolean isDelete = false;//是否删除
    /**
     * Parallel to selItems: one UID per checked row, used to build the delete requests.
     */
    private List<String> selUids = new ArrayList<>();
    /**
     * Positions of the checked rows stored as strings, so that remove(String) removes by value
     * rather than by index; after a confirmed delete they are parsed back into ints.
     */
    private List<String> selItems = new ArrayList<>();

    /**
     * Set by any successful update or confirmed delete and reported by onSetResult as
     * isUpdateData.
     */
    private boolean isChange = false;//是否有数据更新

    /**
     * 初始化界面控件
     */
    private void initViews() {
        // Must run after onCreate has read the Intent extras and assigned imageLoader, because it
        // shows those values and loads the icon right away. It wires the controls to
        // mainClickListener or photoClickListener, fills the header, binds the still empty member
        // list and ends by requesting the first page.
        ivBack = (ImageView) findViewById(R.id.imgBack);
        ivIntro = (ImageView) findViewById(R.id.ivIntro);
        ivRHeadPortraits = (ImageView) findViewById(R.id.ivRHeadPortraits);
        ivRHeadPortrait = (SFCircleImageView) findViewById(R.id.ivRHeadPortrait);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        tvDelete = (TextView) findViewById(R.id.tvDelete);
        btnDelete = (Button) findViewById(R.id.btnDelete);

        llDelete = (LinearLayout) findViewById(R.id.llDelete);
        relRunName = (RelativeLayout) findViewById(R.id.relRunName);
        relIntro = (RelativeLayout) findViewById(R.id.relIntro);
        llUserLimits = (RelativeLayout) findViewById(R.id.llUserLimits);
        relRHeadPortrait = (RelativeLayout) findViewById(R.id.relRHeadPortrait);

        txtName = (TextView) findViewById(R.id.txtName);
        txtIntro = (TextView) findViewById(R.id.txtIntro);
        txtPeoples = (TextView) findViewById(R.id.txtPeoples);
        lvRGameManage = (ListView) findViewById(R.id.lvRFGame);
        // 上拉加载
        pullRefreshSports = (PullToRefreshView) findViewById(R.id.pullSports);

        // 返回
        ivBack.setOnClickListener(mainClickListener);
        // 跑团名称
        relRunName.setOnClickListener(mainClickListener);
        // 简介
        relIntro.setOnClickListener(mainClickListener);
        // 人数限制
        llUserLimits.setOnClickListener(mainClickListener);
        // 头像
        relRHeadPortrait.setOnClickListener(mainClickListener);

        // 删除
        tvDelete.setOnClickListener(mainClickListener);
        // 确定删除
        btnDelete.setOnClickListener(mainClickListener);
        // 刷新
        pullRefreshSports.setOnFooterRefreshListener(this);

        // 初始化图片选择弹出窗体
        popupMenuPhoto = LayoutInflater.from(this).inflate(
                R.layout.popupmenu_photo, null);
        // The popup's buttons are bound once here; the popup window around them is created later
        // on each icon tap.
        btnCancel = (Button) popupMenuPhoto.findViewById(R.id.btn_cancel);
        btnTakePhoto = (Button) popupMenuPhoto.findViewById(R.id.btn_take_photo);
        btnPickPhoto = (Button) popupMenuPhoto.findViewById(R.id.btn_pick_photo);
        btnCancel.setOnClickListener(photoClickListener);
        btnTakePhoto.setOnClickListener(photoClickListener);
        btnPickPhoto.setOnClickListener(photoClickListener);

        // 设置显示内容
        txtTitle.setText(R.string.Manage);
        txtName.setText(groupName);
        txtIntro.setText(groupDesc);
        // The icon is fetched by passing logoId as the id query parameter of Constant.Media_URL.
        imageLoader.displayImage(Constant.Media_URL + "?id=" + logoId, ivRHeadPortrait);
        // Example: an iSLXZ extra of 50 shows "50人"; a missing extra falls back to 0 and shows
        // 无限制.
        if (currentLimits == 0)
            txtPeoples.setText("无限制");
        else
            txtPeoples.setText(currentLimits + "人");

        // The delete-mode flag is fixed at construction, so every change of isDelete or of the
        // data is followed by building and setting a new adapter.
        rGameManageAdapter = new RGameManageAdapter(this, dataList, isDelete);
        lvRGameManage.setAdapter(rGameManageAdapter);

        lvRGameManage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps only change the selection while delete mode is on, and not on the admins' rows.
                if (isDelete && !dataList.get(position).getbGLBZ()) {
                    // The row's checkbox is toggled through its ViewHolder tag, and the item's
                    // bSel flag is kept in step with it so the adapter can redraw the state.
                    RGameManageAdapter.ViewHolder holder = (RGameManageAdapter.ViewHolder) view.getTag();
                    RGameHomeItem item = (RGameHomeItem) parent.getItemAtPosition(position);
                    holder.cbSelItem.toggle();
                    if (holder.cbSelItem.isChecked()) {
                        item.setbSel(true);

                        // Checking adds the UID and the position as a pair; unchecking removes the
                        // first matching entry from each list.
                        selUids.add(dataList.get(position).getsUID());
                        selItems.add(String.valueOf(position));
                    } else {
                        item.setbSel(false);

                        selUids.remove(dataList.get(position).getsUID());
                        selItems.remove(String.valueOf(position));
                    }
                }
            }
        });

        // First page: rows 0 to 9 (startRowIndex 0, maximumRows 10) with iType=3.
        requestParams = "method=3221&guid=" + getGUID() + "&iGPID=" + groupId
                + "&iType=3&startRowIndex=" + 0 + "&maximumRows=" + 10;

        // 加载会员信息
        loadGameMembers("3221", requestParams);
    }

    /**
     * 显示跑团名称编辑对话框
     * (可编辑的文本输入框主要用于跑团名称和跑团介绍)
     *
     * @param resId        资源ID
     * @param txt          弹出摘要选框所在的文本框
     * @param stringLength 输入框最大长度值
     */
    private void showNameDialog(int resId, final TextView txt, int stringLength) {
        // Builds a fresh input dialog each time, pre-filled with the current text of txt and
        // capped at stringLength characters (30 from the click handler). The label is changed only
        // when the input is non-empty, and it changes before the server replies.
        dialogInput = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.dialog_input, null);
        txtDialogTitle = (TextView) dialogInput.findViewById(R.id.txtDialogTitle);
        txtDialogTitle.setText(resId);
        edtString = (EditText) dialogInput.findViewById(R.id.edtString);
        edtString.setText(txt.getText());

        // 指定输入的字符最大长度
        InputFilter[] filters = {new InputFilter.LengthFilter(stringLength)};
        edtString.setFilters(filters);
        Button btnOK = (Button) dialogInput.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //跑团名称不能为空，保存到后台
                if (!TextUtils.isEmpty(edtString.getText())) {
                    // The name is passed through Uri.encode so spaces and non-ASCII characters fit
                    // in the query string.
                    txt.setText(edtString.getText());
                    requestParams = "method=3215&guid=" + getGUID()
                            + "&iGPID=" + groupId
                            + "&sGNAME=" + Uri.encode(edtString.getText().toString());
                    sendUpdateRequest("3215", requestParams);
                } else {
                    toast("信息不能为空");
                }
                // The dialog closes on both branches, so empty input is answered with a toast
                // rather than kept open for correction.
                DialogUtil.removeDialog(dialogInput.getContext());
                SFMobileUtil.openKeyboard(getBaseContext());
            }
        });
        Button btnCancel = (Button) dialogInput.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogUtil.removeDialog(dialogInput.getContext());
                SFMobileUtil.openKeyboard(getBaseContext());
            }
        });

        DialogUtil.showDialog(dialogInput);
        SFMobileUtil.openKeyboard(this.getBaseContext());

    }

    /**
     * 图像裁剪
     *
     * @param uri 裁剪图片的地址
     */
    private void cropImage(Uri uri) {
        // Asks the system crop activity for a 4:5 crop returned as a 160 by 200 bitmap in the
        // result extras (return-data), under request code 3 so onActivityResult routes it to the
        // upload.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_MIME_TYPE);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 5);
        intent.putExtra("outputX", 160);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    /**
     * 显示跑团人数限制滚轮
     *
     * @param txtPeoples
     */
    private void showMemberLimitWheel(final TextView txtPeoples) {
        //滚轮数据
        List<String> wheelViewDataList = new ArrayList<>();
        // Entry 0 is 无限制, followed by "10" to "100" in steps of 10, giving 11 entries whose index
        // times 10 equals the limit they show.
        wheelViewDataList.add("无限制");
        for (int i = 10; i <= 100; i = i + 10) {
            wheelViewDataList.add(String.valueOf(i));
        }

        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(
                wheelViewDataList.toArray(new String[0]),
                wheelViewDataList.size());

        viewWheelString = LayoutInflater.from(
                this.getBaseContext()).inflate(R.layout.wheel_arraystring,
                null);
        final WheelView wvString = (WheelView) viewWheelString
                .findViewById(R.id.wheelString);
        wvString.setValueTextColor(Color.rgb(0x03, 0xa8, 0x6d));
        btnWheelOK = (Button) viewWheelString.findViewById(R.id.btnOK);

        btnWheelOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                // Example: index 0 shows 无限制 and sends iSLXZ=0; index 4 shows "40" and sends
                // iSLXZ=40.
                selRow = wvString.getCurrentItem();
                switch (selRow) {
                    case 0:
                        txtPeoples.setText("无限制");
                        break;
                    default:
                        String st = wvString.getAdapter().getItem(selRow);
                        txtPeoples.setText(st);
                        break;
                }
                // Only the limit field is sent; as with the other edits, the label is updated
                // before the server answers.
                requestParams = "method=3215&guid=" + getGUID()
                        + "&iGPID=" + groupId
                        + "&iSLXZ=" + selRow * 10;
                sendUpdateRequest("3215", requestParams);
            }
        });
        btnWheelCancel = (Button) viewWheelString.findViewById(R.id.btnCancel);
        // WheelUtil.initWheelArrayStr receives the adapter, the wheel and the cancel button; the
        // OK button is wired above.
        WheelUtil.initWheelArrayStr(this.getBaseContext(), adapter, 18,
                R.drawable.wheel_select_line, 0, wvString, btnWheelCancel);
        DialogUtil.showFragment(viewWheelString);
    }

    /**
     * 加载跑团成员信息
     *
     * @param methodName 方法名：获取跑团成员列表(3221)
     * @param params     Json方法参数
     */
    private void loadGameMembers(String methodName,
                                 String params) {
        // Appends one page of members to dataList and rebuilds the adapter; used for the first
        // page and for each footer pull. The progress dialog is removed on both success and
        // failure.
        DialogUtil.showProgressDialog(this,
                R.drawable.progress_circular, getResources().getString(R.string.Loading));

        SFAccessQueue sfAccessQueue = SFAccessQueue.getInstance();
        sfAccessQueue.setOnTextCall(methodName, this, params, null,
                true, true, new SFResonseListener() {

                    @Override
                    protected void onFailure(String msg) {
                        // The server's failure message is shown as is, and dataList is left
                        // unchanged.
                        DialogUtil.removeDialog(RGameManageActivity.this);
                        toast(msg);
                    }

                    @Override
                    protected void onSuccess(Object obj) {
                        DialogUtil.removeDialog(RGameManageActivity.this);
                        if (obj != null) {
                            jsonObject = (JSONObject) obj;
                            try {
                                // getBoolean throws when Result is missing, which lands in the
                                // JSONException branch with the Load_Error toast.
                                Boolean rVal = jsonObject.getBoolean("Result");
                                if (rVal) {
                                    JSONArray hashValues = jsonObject
                                            .getJSONArray("Value");
                                    // An empty Value array adds nothing, but the adapter is still
                                    // rebuilt below.
                                    if (hashValues != null
                                            && (hashValues.length() > 0)) {

                                        JSONObject hashValueItem = null;
                                        RGameHomeItem rGameHomeItem;
                                        for (int i = 0; i < hashValues.length(); i++) {
                                            rGameHomeItem = new RGameHomeItem();
                                            hashValueItem = hashValues
                                                    .getJSONObject(i);
                                            // Missing fields fall back to false or empty strings,
                                            // so a partial record still becomes a row.
                                            rGameHomeItem.setbGLBZ(hashValueItem
                                                    .optBoolean("GLBZ", false));
                                            rGameHomeItem.setsUID(hashValueItem
                                                    .optString("UID", ""));
                                            rGameHomeItem.setsKHNC(hashValueItem
                                                    .optString("KHNC", ""));
                                            rGameHomeItem.setsPHOTO(hashValueItem
                                                    .optString("PHOTO", ""));
                                            rGameHomeItem.setsKHQY(hashValueItem
                                                    .optString("KHQY", ""));

                                            dataList.add(rGameHomeItem);
                                        }
                                    }
                                    //更新界面
                                    rGameManageAdapter = new RGameManageAdapter(RGameManageActivity.this, dataList, isDelete);
                                    // Rebuilding rather than notifying keeps the current isDelete
                                    // state in the new adapter.
                                    lvRGameManage.setAdapter(rGameManageAdapter);
                                } else {
                                    toast(jsonObject.optString("Message"));
                                }
                            } catch (JSONException e) {
                                toast(R.string.Load_Error);
                            }
                        }
                    }
                });
    }

    /**
     * 发送删除用户的请求
     *
     * @param methodName 方法名：
     * @param params     Json方法参数
     */
    private void sendDeleteRequest(String methodName, String params, final boolean isCommit) {
        // Queues one delete request. Only a call flagged isCommit acts on success: it leaves
        // delete mode, removes the checked rows from dataList, rebuilds the adapter and clears
        // both selection lists; calls without the flag only show failures.
        SFAccessQueue sfAccessQueue = SFAccessQueue.getInstance();
        sfAccessQueue.setOnTextCall(methodName, this, params, null,
                true, true, new SFResonseListener() {

                    @Override
                    protected void onFailure(String msg) {
                        toast(msg);
                    }

                    @Override
                    protected void onSuccess(Object obj) {
                        // A null response is ignored without a toast.
                        if (obj != null) {
                            jsonObject = (JSONObject) obj;
                            try {
                                Boolean rVal = jsonObject.getBoolean("Result");
                                if (rVal) {
                                    if (isCommit) {
                                        toast("删除成功");
                                        // Leaving delete mode is part of the commit, so the
                                        // adapter rebuilt below gets isDelete false.
                                        isDelete = false;

                                        // 从大到小删除，避免索引错位
                                        List<Integer> positions = new ArrayList<>();
                                        for (int i = 0; i < selItems.size(); i++) {
                                            positions.add(Integer.parseInt(selItems.get(i)));
                                        }
                                        // Example: checked positions 2 and 5 are removed as 5 then
                                        // 2; removing 2 first would shift the row at 5 to 4 and
                                        // the wrong member would be dropped.
                                        Collections.sort(positions, Collections.<Integer>reverseOrder());
                                        for (int position : positions) {
                                            dataList.remove(position);
                                        }

                                        //更新索引
                                        rGameManageAdapter = new RGameManageAdapter(RGameManageActivity.this, dataList, isDelete);
                                        lvRGameManage.setAdapter(rGameManageAdapter);

                                        // Clearing both lists is needed because the positions in
                                        // selItems no longer match dataList after the removals.
                                        if (!selUids.isEmpty()) {
                                            selUids.clear();
                                        }
                                        if (!selItems.isEmpty()) {
                                            selItems.clear();
                                        }
                                        isChange = true;//修改状态
                                    }
                                } else {
                                    toast(jsonObject.optString("Message"));
                                }
                            } catch (JSONException e) {
                                toast(R.string.Load_Error);
                            }
                        }
                    }
                });
    }

    /**
     * 上传图片
     *
     * @param bytes 图片字节数组
     */
    private void uploadIcon(byte[] bytes) {

        // Uploads the cropped icon (method 2016, image media type) through setOnSaveMedia. On
        // success the returned Value is the server file name, which is then saved as the group's
        // sICON with a 3215 request, so the icon change takes two requests and the second runs
        // only when the upload's Result is true.
        requestParams = "method=2016&guid=" + getGUID() + "&sMediaType=image";

        SFAccessQueue sfAccessQueue = SFAccessQueue.getInstance();
        sfAccessQueue.setOnSaveMedia(".image", "BASE64", this,
                requestParams, ".png", true, true, bytes,
                new SFResonseListener() {
                    @Override
                    protected void onFailure(String msg) {
                        toast(msg);
                    }

                    @Override
                    protected void onSuccess(Object obj) {
                        try {
                            JSONObject jsonObj = (JSONObject) obj;
                            if (jsonObj != null && jsonObj.getBoolean("Result")) {
                                mFileName = jsonObj.getString("Value");

                                //选定后，直接保存到后台
                                requestParams = "method=3215&guid=" + getGUID()
                                        + "&iGPID=" + groupId
                                        + "&sICON=" + mFileName;
                                sendUpdateRequest("3215", requestParams);
                            } else {
                                // Shows the server Message when there is a response, or just the
                                // prefix when there is none.
                                toast("头像上传失败:" + (jsonObj != null ? jsonObj.optString("Message") : ""));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast("头像上传失败");
                        }
                    }
                });

    }

    /**
     * 图片选择点击事件
     */
    private View.OnClickListener photoClickListener = new View.OnClickListener() {

        // Handles the three buttons in the photo popup; the request code given to
        // startActivityForResult decides the path onActivityResult takes.
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.btn_cancel) {
                sfPopupWindow.dismiss();
            } else if (v.getId() == R.id.btn_take_photo) {
                //拍照
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // Taking a photo needs mounted external storage because the camera writes to a
                    // file under Constant.RootDir; otherwise an alert is shown and the popup stays
                    // open.
                    new AlertDialog.Builder(RGameManageActivity.this).setTitle("提示").setMessage("SD卡不可用！").setPositiveButton("确定", null).show();
                    return;
                }
                // A new random name per shot; the .jpg file is the camera's EXTRA_OUTPUT and is
                // read back under request code 2.
                mPhotoName = UUID.randomUUID().toString();
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                //把文件地址转换成Uri格式
                Uri uri = Uri.fromFile(new File(Constant.RootDir + "Image/", mPhotoName + ".jpg"));
                //设置系统相机拍摄照片完成后图片文件的存放地址
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, 2);
                sfPopupWindow.dismiss();
            } else if (v.getId() == R.id.btn_pick_photo) {
                //从图库中选择
                Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
                intent2.addCategory(Intent.CATEGORY_OPENABLE);
                intent2.setType(IMAGE_MIME_TYPE);
                // Code 1 on API 19 and later, where the returned content Uri is resolved to a file
                // path before cropping; code 0 on older versions, where the Uri goes to the crop
                // activity directly.
                if (Build.VERSION.SDK_INT >= 19) {
                    startActivityForResult(intent2, 1);
                } else {
                    startActivityForResult(intent2, 0);
                }
                sfPopupWindow.dismiss();
            }
        }
    };

    /**
     * 发送更新用户的请求
     *
     * @param methodName 方法名：
     * @param params     Json方法参数
     */
    private void sendUpdateRequest(String methodName, String params) {
        // Sends a single-field group update (3215) and reports the outcome with a toast; on
        // success it sets isChange. It leaves the screen as it is, since callers have already
        // updated their labels.
        SFAccessQueue sfAccessQueue = SFAccessQueue.getInstance();
        sfAccessQueue.setOnTextCall(methodName, this, params, null,
                true, true, new SFResonseListener() {

                    @Override
                    protected void onFailure(String msg) {
                        toast(msg);
                    }

                    @Override
                    protected void onSuccess(Object obj) {
                        if (obj != null) {
                            JSONObject resultObject = (JSONObject) obj;
                            try {
                                Boolean rVal = resultObject.getBoolean("Result");
                                if (rVal) {
                                    toast("更新成功");
                                    isChange = true;//修改状态
                                } else {
                                    toast(resultObject.optString("Message"));
                                }
                            } catch (JSONException e) {
                                toast(R.string.Load_Error);
                            }
                        }
                    }
                });
    }

    /**
     * 处理拍照、选图和裁剪的返回结果
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        得到的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes results by request code: 0, 1 and 2 feed an image Uri into cropImage, which comes
        // back as code 3 with the cropped bitmap. Results other than RESULT_OK, such as a
        // cancelled camera or crop, are ignored.
        super.onActivityResult(requestCode, resultCode, data);

        String tmpPhotoPath = "";
        if (resultCode == RESULT_OK) {
            //对应的是选择图片的按钮（>=4.4的版本）
            if (requestCode == 1) {
                // SFFileUtil.getPhotoPath turns the picker's content Uri into a file path, which
                // is wrapped back into a file Uri for the crop intent.
                tmpPhotoPath = SFFileUtil.getPhotoPath(RGameManageActivity.this, data.getData());
                Uri uri = Uri.fromFile(new File(tmpPhotoPath));
                cropImage(uri);
            } else if (requestCode == 0) {
                cropImage(data.getData());
                //对应的是拍照时的系统相机返回的照片文件,用uri打开
            } else if (requestCode == 2) {
                // Rebuilt from mPhotoName, since the camera wrote to the file given as
                // EXTRA_OUTPUT.
                Uri uri = Uri.fromFile(new File(Constant.RootDir + "Image/" + mPhotoName + ".jpg"));
                cropImage(uri);
                //对应的是照片裁剪后的图片
            } else if (requestCode == 3) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // The crop put the bitmap itself in the "data" extra because cropImage set
                    // return-data.
                    Bitmap orgBitmap = extras.getParcelable("data");

                    // Factors that would bring the bitmap to 160 by 200; e.g. a 320 by 400 result
                    // gives 0.5 and 0.5, and a 160 by 200 result gives 1 and 1.
                    float scaleWidth = ((float) 160) / orgBitmap.getWidth();
                    float scaleHeight = ((float) 200) / orgBitmap.getHeight();
                    Bitmap bmpZoom = SFBitMapUtil.zoomBitmap(orgBitmap, scaleWidth, scaleHeight);

                    // 上传图片到服务器
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    // The upload bytes are JPEG at quality 100.
                    bmpZoom.compress(Bitmap.CompressFormat.JPEG, 100, bao);
                    byte[] bmpBytes = bao.toByteArray();
                    uploadIcon(bmpBytes);

                    // The preview swaps in immediately, without waiting for the upload or the 3215
                    // save to succeed.
                    Drawable drawable = new SFCircleDrawable(bmpZoom);
                    ivRHeadPortrait.setVisibility(View.GONE);
                    ivRHeadPortraits.setVisibility(View.VISIBLE);
                    ivRHeadPortraits.setImageDrawable(drawable);
                }
            }
        }
    }

    /**
     * 页面创建
     *
     * @param paramBundle 页面保存的Bundle
     */
    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // The theme is applied before setContentView inflates the layout.
        ThemeUtil.onActivityCreateSetTheme(this);
        // The window resizes for the keyboard, which starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_rgamemanage);
        // 设置状态栏样式
        setImmerseLayout(findViewById(R.id.relTitleLay));

        // Int extras default to 0 (no group id, no limit) and string extras are null when absent.
        groupId = getIntent().getIntExtra("iGPID", 0);
        currentLimits = getIntent().getIntExtra("iSLXZ", 0);
        groupName = getIntent().getStringExtra("sGNAME");
        logoId = getIntent().getStringExtra("sICON");
        groupDesc = getIntent().getStringExtra("sGDESC");

        // 初始化图片加载器
        imageLoader = ImageLoader.getInstance();

        // 初始化界面控件
        initViews();
    }

    /**
     * 上拉加载更多
     *
     * @param view 更多View
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) { // 上拉加载

        // Waits 1000 ms, then asks for the next 10 members starting at the current dataList size;
        // e.g. after 10 rows the request uses startRowIndex=10. The footer is marked complete as
        // soon as the request is queued, not when the reply arrives.
        pullRefreshSports.postDelayed(new Runnable() {
            @Override
            public void run() {

                requestParams = "method=3221&guid=" + getGUID() + "&iGPID=" + groupId
                        + "&iType=3&startRowIndex=" + dataList.size() + "&maximumRows=" + 10;

                // 加载跑团成员数据
                loadGameMembers("3221", requestParams);
                pullRefreshSports.onFooterRefreshComplete();
            }
        }, 1000);

    }

    /**
     * 对键盘监听进行处理
     *
     * @param keyCode 监听键码
     * @param event   监听事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the result on every key press before the default handling, so the result is
        // already set if that key ends up closing the screen.
        onSetResult();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置返回结果，通知跑团首页是否需要更新
     */
    public void onSetResult() {
        // Always returns result code 1; isUpdateData tells the caller whether any update or
        // deletion succeeded on this screen.
        Intent intent = new Intent();
        //数据是用intent返回
        if (isChange) {
            intent.putExtra("isUpdateData", true);
        } else {
            intent.putExtra("isUpdateData", false);
        }
        setResult(1, intent);
    }

    /**
     * 按钮点击监听
     */
    private View.OnClickListener mainClickListener = new View.OnClickListener() {
        // Dispatches taps by view id: back returns the result and finishes, the three text rows
        // open their editors, the icon row opens the photo popup, and the two delete controls
        // enter delete mode and confirm it.
        @Override
        public void onClick(View v) {
            // 返回
            if (v.getId() == R.id.imgBack) {
                // The result is set before finish so the caller sees isUpdateData.
                onSetResult();//数据跑团首页的更新
                finish();
                // 跑团名称
            } else if (v.getId() == R.id.relRunName) {
                // The name is capped at 30 characters and the intro at 100.
                showNameDialog(R.string.rgame_name, txtName, 30);
                // 简介
            } else if (v.getId() == R.id.relIntro) {
                showIntroDialog(R.string.Intro, txtIntro, 100);
                // 人数限制
            } else if (v.getId() == R.id.llUserLimits) {
                showMemberLimitWheel(txtPeoples);
                // 头像
            } else if (v.getId() == R.id.relRHeadPortrait) {
                //选择头像图片
                sfPopupWindow = new SFPopupWindow(RGameManageActivity.this,
                        popupMenuPhoto,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        popupMenuPhoto.findViewById(R.id.pop_layout)
                                .getTop());
                // A new SFPopupWindow is built around popupMenuPhoto on each tap and shown at the
                // bottom of the decor view; photoClickListener dismisses it through the
                // sfPopupWindow field.
                sfPopupWindow.showAtLocation(getWindow().getDecorView(),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                // 删除成员
            } else if (v.getId() == R.id.tvDelete) {
                // Entering delete mode needs a new adapter because the flag is given at
                // construction; llDelete holds the confirm button.
                isDelete = true;
                rGameManageAdapter = new RGameManageAdapter(RGameManageActivity.this, dataList, isDelete);
                lvRGameManage.setAdapter(rGameManageAdapter);

                llDelete.setVisibility(View.VISIBLE);
                // 确定删除所选的团成员
            } else if (v.getId() == R.id.btnDelete) {
                // With nothing checked, only a toast is shown and no dialog opens.
                if (!selUids.isEmpty()) {
                    // The confirmation must be accepted before any request is sent; the negative
                    // button only closes it and keeps the selection.
                    DialogUtil.showAlertDialog(
                            RGameManageActivity.this,
                            R.mipmap.ic_launcher,
                            "提醒",
                            "您确定删除以上团成员吗？", false, true, true, new AlertDialogFragment.DialogOnClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    llDelete.setVisibility(View.GONE);

                                    // One 3224 request per checked UID; only the last is flagged
                                    // to commit the local cleanup. Example: three UIDs send flags
                                    // false, false, true.
                                    for (int i = 0; i < selUids.size(); i++) {
                                        if (i == selUids.size() - 1) {
                                            requestParams = "method=3224&guid=" + getGUID()
                                                    + "&iGPID=" + groupId
                                                    + "&sUID=" + selUids.get(i);
                                            sendDeleteRequest("3224", requestParams, true);
                                        } else {
                                            requestParams = "method=3224&guid=" + getGUID()
                                                    + "&iGPID=" + groupId
                                                    + "&sUID=" + selUids.get(i);
                                            sendDeleteRequest("3224", requestParams, false);
                                        }
                                    }
                                    // The dialog is removed right after the requests are queued,
                                    // without waiting for their replies.
                                    DialogUtil.removeDialog(
                                            RGameManageActivity.this);
                                }

                                @Override
                                public void onNegativeClick() {
                                    DialogUtil.removeDialog(
                                            RGameManageActivity.this);
                                }
                            }
                    );
                } else {
                    toast("请先选择删除的成员");
                }
            }
        }
    };

    /**
     * 显示跑团简介编辑对话框
     *
     * @param resId  资源ID
     * @param txt    弹出摘要选框所在的文本框
     * @param length 输入框最大长度值
     */
    private void showIntroDialog(int resId, final TextView txt, int length) {
        // Same flow as showNameDialog but for the intro: pre-filled from txt, capped at length
        // characters (100 from the click handler), and saved as sGDESC in a 3215 request when
        // non-empty.
        dialogInput = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.dialog_input, null);
        txtDialogTitle = (TextView) dialogInput.findViewById(R.id.txtDialogTitle);
        txtDialogTitle.setText(resId);
        edtString = (EditText) dialogInput.findViewById(R.id.edtString);
        edtString.setText(txt.getText());

        // 指定输入的字符最大长度
        InputFilter[] filters = {new InputFilter.LengthFilter(length)};
        edtString.setFilters(filters);
        Button btnOK = (Button) dialogInput.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //简介不能为空，保存到后台
                if (!(TextUtils.isEmpty(edtString.getText()))) {
                    txt.setText(edtString.getText());
                    // Passed through Uri.encode like the name so that line breaks and non-ASCII
                    // text fit in the query string.
                    requestParams = "method=3215&guid=" + getGUID()
                            + "&iGPID=" + groupId
                            + "&sGDESC=" + Uri.encode(edtString.getText().toString());
                    sendUpdateRequest("3215", requestParams);

                } else {
                    toast("信息不能为空");
                }
                DialogUtil.removeDialog(dialogInput.getContext());
                SFMobileUtil.openKeyboard(getBaseContext());
            }
        });
        Button btnCancel = (Button) dialogInput.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogUtil.removeDialog(dialogInput.getContext());
                SFMobileUtil.openKeyboard(getBaseContext());
            }
        });

        DialogUtil.showDialog(dialogInput);
        SFMobileUtil.openKeyboard(this.getBaseContext());

    }
}
