/*
 * Collects a running group's name, description, member cap and internal flag, then submits them to
 * a remote service. onCreate reads the sMID and isQY extras, then initViews binds the views and
 * sends every tap through one shared click listener. Each row opens a dialog that writes its
 * result back into a TextView. The next button checks those TextViews, builds a query string from
 * them plus limitIndex, BOrgFlag and sMID, and passes it to createGroup, which finishes the
 * activity when the server reports success.
 */
package cn.lanroren.anyhealth.modules.game;

import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.ArrayWheelAdapter;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建跑团游戏第二步
 */
public class RGameCreateTwoActivity extends BaseActivity{

	private ImageView backBtn;
	private TextView titleTxt;
	private Button nextBtn;
	private Switch model_enterprise;
	private RelativeLayout runNameRLay;
	private RelativeLayout introRLay;
	private RelativeLayout userlimit_linear;
	private TextView Run_Name;
	private TextView Intro;
	private TextView txtPeoples;

	/**
	 * Root of the member-limit wheel dialog; it is inflated again each time that dialog opens.
	 */
	private View view_wheel;


	private Button wheelOK;
	private Button wheelCancel;

	private TextView txtDialogTitle;
	private EditText edtString;

	/**
	 * Holds the most recently opened input dialog, shared by showInputDialog and showEditDialog;
	 * their OK and Cancel listeners read this field when clicked, so opening another dialog
	 * replaces what they dismiss.
	 */
	private View dialogView;

	private String url;
	/**
	 * Read from the isQY extra, false when absent; it decides whether the user may flip the
	 * internal-group switch.
	 */
	private boolean IsQY ;
	/**
	 * Wheel position of the member limit: 0 means no limit, and any other index n means n*10
	 * people, which is the value sent as iSLXZ.
	 */
	private int limitIndex = 0;//人数限制选项
	private String sMID;//上一步传入，作为跑团图标提交
	private JSONObject resu = null;
	private boolean BOrgFlag = false;//是否内部跑团

	private ImageView ivIntro;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only applies a theme set before the layout is inflated, so this must run before
		// setContentView.
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_rgamecreatetwo);

		//状态栏
		setImmerseLayout(findViewById(R.id.relTitleLay));

		sMID = getIntent().getStringExtra("sMID");
		IsQY = getIntent().getBooleanExtra("isQY",false);

		initViews();


	}

	private void initViews() {
		backBtn = (ImageView)findViewById(R.id.imgBack);
		ivIntro = (ImageView) findViewById(R.id.ivIntro);
		titleTxt = (TextView)findViewById(R.id.txtTitle);
		nextBtn = (Button)findViewById(R.id.btnNext);
		model_enterprise = (Switch) findViewById(R.id.swtModel);
		runNameRLay = (RelativeLayout)findViewById(R.id.relRunName);
		introRLay = (RelativeLayout)findViewById(R.id.relIntro);
		userlimit_linear = (RelativeLayout) findViewById(R.id.llUserLimits);

		Run_Name = (TextView)findViewById(R.id.txtName);
		Intro = (TextView)findViewById(R.id.txtIntro);
		txtPeoples = (TextView)findViewById(R.id.txtPeoples);

		backBtn.setOnClickListener(clickListener);
		runNameRLay.setOnClickListener(clickListener);
		introRLay.setOnClickListener(clickListener);
		userlimit_linear.setOnClickListener(clickListener);

		titleTxt.setText(R.string.Creat_Run_Group_Games);
		nextBtn.setOnClickListener(clickListener);

		// When the switch is disabled the user cannot toggle it, so BOrgFlag keeps its false
		// default.
		if (IsQY) {
			model_enterprise.setEnabled(true);
		}else{
			model_enterprise.setEnabled(false);
		}
		
		//切换跑团模式
		model_enterprise.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					BOrgFlag= true;
				}else{
					BOrgFlag= false;
				}
			}
		});


	}

	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.imgBack){
				finish();
			}else if(v.getId()==R.id.btnNext){
				// The checks run in order and the first one that fails shows a toast and stops the
				// submit; "输入名字" is the placeholder shown before any name is entered.
				if(Run_Name.getText().equals("输入名字")||TextUtils.isEmpty(Run_Name.getText())){
					toast("请输入团名称");
					return;
				}
				if(TextUtils.isEmpty(Intro.getText())){
					toast("请输入团简介");
					return;
				}
				// This text is still shown only if the limit wheel was never confirmed, because
				// confirming it replaces the text.
				if (txtPeoples.getText().equals("设置跑团人数上限")) {
					toast("请设置团人数限制");
					return;
				}
				// Only the free-text name and description are URI-encoded; for example, choosing
				// wheel index 3 sends iSLXZ=30, and index 0 sends iSLXZ=0.
				url =	"method=3214&guid=" + getGUID() + "&sGNAME="+ Uri.encode(Run_Name.getText().toString())+ "&iSLXZ="+limitIndex*10+"&bOrgFlag="+BOrgFlag +"&sICON=" + sMID+"&sGDESC="+ Uri.encode(Intro.getText().toString());

				createGroup("3214",url);//创建跑团
			}else if(v.getId()==R.id.relRunName){	//跑团名称最多30字
				// The LengthFilter inside the dialog enforces the 30-character limit while typing.
				showInputDialog(R.string.rgame_name,Run_Name,30);
			}else if(v.getId()==R.id.relIntro){
				showEditDialog(R.string.Intro,Intro,100);//设置跑团描述最多100字
			}else if(v.getId()==R.id.llUserLimits){
				showUserLimitDialog(txtPeoples);//人数限制
			}
		}
	};

	/**
	 * 
	 * @param id string id 标题
	 * @param target TextView 目标 
	 * @param maxLen int 最大长度
	 */
	private void showInputDialog(int id, final TextView target,int maxLen) {
		// Unlike showEditDialog, the field starts empty and is not prefilled from target.
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		dialogView = inflater.inflate(R.layout.dialog_input, null);
		txtDialogTitle = (TextView) dialogView.findViewById(R.id.txtDialogTitle);
		txtDialogTitle.setText(id);
		edtString = (EditText) dialogView.findViewById(R.id.edtString);
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(maxLen);
		edtString.setFilters(filters);

		Button btnDialogOK = (Button) dialogView.findViewById(R.id.btnOK);
		btnDialogOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entered text is copied as is, even when empty; the submit check catches an
				// empty name.
				target.setText(edtString.getText());
				DialogUtil.removeDialog(dialogView.getContext());
			}
		});

		Button btnDialogCancel = (Button) dialogView.findViewById(R.id.btnCancel);
		btnDialogCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.removeDialog(dialogView.getContext());
			}
		});
		DialogUtil.showDialog(dialogView);

		// The keyboard is opened only after the dialog is shown.
		SFMobileUtil.openKeyboard(getBaseContext());

	}

	//跑团人数限制
	private void showUserLimitDialog(final TextView target) {
		// Index 0 is "无限制" (unlimited), and indexes 1 to 10 hold "10" to "100", so index i > 0
		// always holds i*10.
		List<String> peoples = new ArrayList<String>();
		peoples.add("无限制");
		for (int j = 10; j <= 100; j+=10) {
			String string = String.valueOf(j);
			peoples.add(string);
		}
		ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<String>(peoples.toArray(new String[]{}), peoples.size());
		view_wheel = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_arraystring, null);


		final WheelView wheelStr = (WheelView) view_wheel.findViewById(R.id.wheelString);
		wheelStr.setValueTextColor(0xFF03A86D);//值的字体颜色
		wheelOK = (Button) view_wheel.findViewById(R.id.btnOK);
		wheelOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.removeDialog(v);
				// The chosen index is stored in limitIndex only on OK, so cancelling leaves the
				// earlier choice in place.
				limitIndex = wheelStr.getCurrentItem();
				switch (limitIndex) {
				case  0:
					target.setText("无限制");
					break;
				default:
					// For example, index 5 gives the item "50", and the label becomes "50人".
					String item = wheelStr.getAdapter().getItem(limitIndex);
					target.setText(item+"人");
					break;
				}
			}
		});

		wheelCancel = (Button) view_wheel.findViewById(R.id.btnCancel);

		// No listener is attached to the cancel button here; it is handed to WheelUtil along with
		// the adapter and the wheel.
		WheelUtil.initWheelArrayStr(getBaseContext(), wheelAdapter, 18, R.drawable.wheel_select_line, 0, wheelStr, wheelCancel);
		DialogUtil.showFragment(view_wheel);
	}


	/**
	 * 创建跑团
	 * @param method 接口编号
	 * @param request 请求参数
	 */
	private void createGroup(String method, String request) {
		// The progress dialog is shown before the request, and each callback below removes it
		// before doing anything else.
		DialogUtil.showProgressDialog(RGameCreateTwoActivity.this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
		SFAccessQueue.getInstance().setOnTextCall(method, this, request,
				null, true, true, new SFResonseListener() {
			@Override
			protected void onFailure(String errorString) {
				DialogUtil.removeDialog(RGameCreateTwoActivity.this);
				toast(errorString);
			}

			@Override
			protected void onSuccess(Object response) {
				DialogUtil.removeDialog(RGameCreateTwoActivity.this);
				// A null response dismisses the progress dialog without a message, and the
				// activity stays open.
				if (response == null) {
					return;
				}
				resu = (JSONObject) response;
				try {
					// getBoolean throws JSONException when "Result" is missing or is not a
					// boolean, which leads to the Load_Error toast.
					if (resu.getBoolean("Result")) {
						toast("创建成功，快邀请成员加入吧");
						finish();//创建跑团成功，返回
					} else {
						// optString returns an empty string when "Message" is absent.
						toast(resu.optString("Message"));
					}
				} catch (JSONException e) {
					toast(R.string.Load_Error);
				}

			}

		});
	}

	/**
	 * 
	 * @param id string id 标题
	 * @param target TextView 目标 
	 * @param maxLen int 最大长度
	 */
	private void showEditDialog(int id, final TextView target,int maxLen) {
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		dialogView = inflater.inflate(R.layout.dialog_input, null);
		txtDialogTitle = (TextView) dialogView.findViewById(R.id.txtDialogTitle);
		txtDialogTitle.setText(id);
		edtString = (EditText) dialogView.findViewById(R.id.edtString);
		// Prefilling with the current description lets the user keep editing it instead of
		// starting over.
		edtString.setText(target.getText());
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(maxLen);
		edtString.setFilters(filters);

		Button btnDialogOK = (Button) dialogView.findViewById(R.id.btnOK);
		btnDialogOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				target.setText(edtString.getText());
				// A non-empty description replaces the ivIntro placeholder image, and an empty one
				// brings the image back and hides the text.
				if (!TextUtils.isEmpty(target.getText())) {
					ivIntro.setVisibility(View.GONE);
					target.setVisibility(View.VISIBLE);
				}else{
					ivIntro.setVisibility(View.VISIBLE);
					target.setVisibility(View.GONE);
					target.setText("");
				}
				DialogUtil.removeDialog(dialogView.getContext());
			}
		});

		Button btnDialogCancel = (Button) dialogView.findViewById(R.id.btnCancel);
		btnDialogCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.removeDialog(dialogView.getContext());
			}
		});
		DialogUtil.showDialog(dialogView);

		SFMobileUtil.openKeyboard(getBaseContext());

	}



}
