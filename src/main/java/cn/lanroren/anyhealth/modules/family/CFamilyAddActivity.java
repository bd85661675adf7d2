/*
 * Collects an account, password and relationship for a family member, binds them through service
 * method 2252, and reports the outcome to the caller. The relationship is either a preset picked
 * from a popup list or, after picking the custom option, free text. Submission checks that account
 * and password are filled and that some relationship is present, URL-encodes the three values and
 * sends them. The back button, key presses and a successful bind each call onSetResult. That
 * method always returns result code 1 with a boolean "result" extra, which the family list screen
 * reads to decide on a reload.
 */
package cn.lanroren.anyhealth.modules.family;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.CFamilyAddAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加家人界面
 */
public class CFamilyAddActivity extends BaseActivity {
    private ImageView backButton, dropDownButton, customDropDownButton; // 返回键，下拉按钮，自定义下拉按钮
    private TextView titleText, dropDownText, customDropDownText, errorPrompt; // 标题,与绑定用户的关系
    private RelativeLayout dropDownLayout, customDropDownLayout; // 下拉/手动录入布局
    private EditText customEdit, nameEdit, passwordEdit; // 自定义编辑栏，账号，密码
    private Button submitButton; // 提交

    private PopupWindow dropDownPopup; // 下拉框
    private ListView dropDownList; // ListView
    private CFamilyAddAdapter dropDownAdapter; // 适配器
    /**
     * Read by onSetResult, and set to true only after the server confirms a bind.
     */
    private boolean bindSucceeded = false; // 绑定成功标识
    /**
     * Shown in this order in the drop-down; the item click handler compares the tapped text with
     * the exact string of the last entry to switch to custom input, so the two must match.
     */
    private String[] relationOptions = {"爷爷", "奶奶", "外公", "外婆", "爸爸", "妈妈", "岳父", "岳母", "妻子", "丈夫", "儿子", "女儿", "自定义"}; // 关系

    /**
     * 初始化控件
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        titleText = (TextView) findViewById(R.id.txtTitle);
        dropDownText = (TextView) findViewById(R.id.tvDropContent);
        errorPrompt = (TextView) findViewById(R.id.tvErrorPrompt);
        dropDownButton = (ImageView) findViewById(R.id.ivDropBtn);
        customDropDownText = (TextView) findViewById(R.id.tvCustomDropContent);
        customDropDownButton = (ImageView) findViewById(R.id.ivCustomDropBtn);
        dropDownLayout = (RelativeLayout) findViewById(R.id.rlDropDown);
        customDropDownLayout = (RelativeLayout) findViewById(R.id.rlCustomDropDown);
        customEdit = (EditText) findViewById(R.id.etCustom);
        nameEdit = (EditText) findViewById(R.id.etName);
        passwordEdit = (EditText) findViewById(R.id.etPassWord);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        titleText.setText("新增家人");
    }

    /**
     * 发送请求
     *
     * @param methodId 接口Id
     * @param params  请求参数
     * @param isNeedLoding  是否需要显示载入框
     */
    private void sendRequest(String methodId, String params, boolean isNeedLoding) {
        if (isNeedLoding) {
            DialogUtil.showProgressDialog(CFamilyAddActivity.this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        }
        SFAccessQueue.getInstance().setOnTextCall(methodId, this, params, null, true, true, new SFResonseListener() {
            /**
             * 成功
             * @param r 返回数据
             */
            @Override
            protected void onSuccess(Object r) {
                DialogUtil.removeDialog(CFamilyAddActivity.this);
                if (r != null) {
                    JSONObject response = (JSONObject) r;
                    try {
                        if (response.getBoolean("Result")) {
                            toast("绑定成功");
                            // Set before onSetResult so the returned extra reports true.
                            if (!bindSucceeded) {
                                bindSucceeded = true;
                            }
                            // Must come before finish so the caller receives code 1 with
                            // result=true.
                            onSetResult(); // 设置返回码
                            finish();
                        } else {
                            // With Result false the screen stays open and shows the server's
                            // message, so the user can correct the input and submit again.
                            toast(response.optString("Message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast(R.string.Load_Error);
                    }
                }
            }

            /**
             * 失败
             * @param r 错误信息
             */
            @Override
            protected void onFailure(String r) {
                super.onFailure(r);
                DialogUtil.removeDialog(CFamilyAddActivity.this);
                toast(r);
            }
        });
    }

    /**
     * 初始化下拉列表
     */
    private void initDropDownList() {
        // Called only from onCreate, so the adapter is null here and the branch that binds the
        // relation options runs.
        dropDownList = new ListView(this);
        if (dropDownAdapter == null) {
            dropDownAdapter = new CFamilyAddAdapter(this, relationOptions);
            dropDownList.setAdapter(dropDownAdapter);
        } else {
            dropDownAdapter.notifyDataSetChanged();
        }
        dropDownList.setVerticalScrollBarEnabled(false);
    }

    /**
     * 设置事件监听器
     */
    private void setListeners() {
        // 返回键
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finishing, so the caller always gets code 1, with
                // result=false unless a bind has already succeeded.
                onSetResult(); // 设置返回码
                finish();
            }
        });
        // 下拉按钮
        dropDownButton.setOnClickListener(new View.OnClickListener() { // 点击按钮下拉
            @Override
            public void onClick(View v) {
                // The preset button and the custom button both toggle the same relation popup.
                toggleDropDown();
            }
        });
        // 自定义下拉按钮
        customDropDownButton.setOnClickListener(new View.OnClickListener() { // 自定义下拉
            @Override
            public void onClick(View v) {
                toggleDropDown();
            }
        });
        // 下拉列表
        dropDownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A preset hides the custom row, clears any typed custom text and shows the choice
                // in black; picking "自定义" swaps to the custom row and resets the preset text to
                // "请选择", which submission treats as no preset.
                if (!parent.getItemAtPosition(position).toString().equals("自定义")) {
                    customDropDownLayout.setVisibility(View.GONE);
                    dropDownLayout.setVisibility(View.VISIBLE);
                    customEdit.setText("");
                    dropDownText.setText(parent.getItemAtPosition(position).toString());
                    dropDownText.setTextColor(ContextCompat.getColor(CFamilyAddActivity.this, R.color.font_Black));
                } else {
                    customDropDownLayout.setVisibility(View.VISIBLE);
                    dropDownLayout.setVisibility(View.GONE);
                    dropDownText.setText("请选择");
                }
                // Items can only be tapped while the popup is showing, so dropDownPopup has
                // already been created by toggleDropDown here.
                dropDownPopup.dismiss(); // 隐藏下拉框
            }
        });
        // 按钮提交
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed first, so input of only spaces counts as empty.
                if (TextUtils.isEmpty(nameEdit.getText().toString().trim()) || TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
                    toast("账号或密码不能为空");
                } else {
                    // Rejected only when no preset is shown and no custom text is typed.
                    if (dropDownText.getText().toString().trim().equals("请选择") && TextUtils.isEmpty(customEdit.getText().toString().trim())) {
                        toast("请选择您与被绑定用户的关系！");
                    } else {
                        String relation = "";
                        // A shown preset wins over custom text; picking a preset also clears
                        // customEdit, so normally only one is set.
                        if (!dropDownText.getText().toString().trim().equals("请选择")) {
                            relation = dropDownText.getText().toString().trim();
                        } else {
                            if (!TextUtils.isEmpty(customEdit.getText().toString().trim())) {
                                relation = customEdit.getText().toString().trim();
                            }
                        }
                        // 拼接字符串
                        String requestString = "method=2252&guid=" + getGUID() + "&sGXKH=" +
                                Uri.encode(nameEdit.getText().toString().trim()) + "&sPassword=" + Uri.encode(passwordEdit.getText().toString().trim()) + "&sGXBZ=" + Uri.encode(relation);
                        // Each value went through Uri.encode above, so characters such as & or =
                        // in the password cannot split the query string.
                        sendRequest("2252", requestString, true);
                    }
                }
            }
        });
    }

    /**
     * 切换下拉效果
     */
    private void toggleDropDown() {
        // Created on the first tap, when the layout has already been measured, so getWidth gives
        // the real width of dropDownLayout.
        if (dropDownPopup == null) {
            dropDownPopup = new PopupWindow(this);
            dropDownPopup.setContentView(dropDownList);
            dropDownPopup.setWidth(dropDownLayout.getWidth()); // 设置下拉框宽度与下拉布局宽度一致
            dropDownPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); // 高度自适应内容大小
            dropDownPopup.setOutsideTouchable(true);
            // Focusable lets the popup take key events, so the back key or a tap outside closes
            // it.
            dropDownPopup.setFocusable(true);
            dropDownPopup.setTouchable(true);
            dropDownPopup.showAsDropDown(dropDownLayout); // 在下拉布局下方显示
        } else {
            // Later taps toggle: a showing popup is dismissed, and a hidden one is shown again
            // under the same anchor.
            if (dropDownPopup != null && dropDownPopup.isShowing()) {
                dropDownPopup.dismiss();
            } else {
                dropDownPopup.showAsDropDown(dropDownLayout);
            }
        }
    }

    /**
     * 初始化时调用
     *
     * @param savedInstanceState 存储实例
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 自定义状态栏
        ThemeUtil.onActivityCreateSetTheme(this);
        // 设置加载布局
        setContentView(R.layout.activity_cfamilyadd);
        // 沉浸式
        setImmerseLayout(findViewById(R.id.relTitleLay));
        initViews();
        // Must run before setListeners, which attaches the item click handler to dropDownList.
        initDropDownList();
        setListeners();
    }

    /**
     * 改写KeyDown方法
     *
     * @param keyCode  键码
     * @param event    事件
     * @return boolean 是否消耗事件进行事件分发
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs for every key, not only back, so the result is already set when the default
        // handling finishes the screen on a back press.
        onSetResult(); // 设置返回码
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置返回码
     */
    public void onSetResult() {
        Intent intent = new Intent();
        if (bindSucceeded) {
            intent.putExtra("result", true);
        } else {
            intent.putExtra("result", false);
        }
        // Result code 1 is what CFamilyActivity checks for the add outcome; the boolean extra
        // decides whether it reloads the list.
        setResult(1, intent);
    }
}
