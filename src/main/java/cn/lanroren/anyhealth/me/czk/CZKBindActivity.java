/*
 * Binds a recharge card: the user types a card code, it is sent by remote call "3601", and the
 * outcome goes back to the calling screen through setResult. The TextWatcher enables the bind
 * button only while the field holds text. The click handler disables the button during a request
 * and re-enables it on every failure path. Success returns RESULT_OK, which makes CZKLstActivity
 * reload, while the back icon returns RESULT_CANCELED. A separate link opens a web view at
 * Constant.WXMall for buying cards.
 */
package cn.lanroren.anyhealth.me.czk;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.anyhealth.web.YouZhanWebViewActivity;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定充值卡页面
 */
public class CZKBindActivity extends BaseActivity {

	private ImageView backImage;
	private TextView titleText;
	private TextView buyCardText;
	private EditText snInput;
	private Button bindButton;

	View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.imgBack){
				// The intent only carries the result; RESULT_CANCELED makes CZKLstActivity skip
				// its reload.
				Intent intent=new Intent(CZKBindActivity.this, CZKLstActivity.class);
				setResult(RESULT_CANCELED, intent);
				finish();
			}
			else if(v.getId()==R.id.txtBuyCard){
				Intent intent=new Intent(CZKBindActivity.this, YouZhanWebViewActivity.class);
				intent.putExtra("url", Constant.WXMall);
				startActivity(intent);
			}
			else if(v.getId()==R.id.btnCZK){
				// Disabled before the call so a second tap cannot send another bind while one is
				// pending.
				bindButton.setEnabled(false);
				DialogUtil.showProgressDialog(CZKBindActivity.this,R.drawable.progress_circular,getResources().getString(R.string.czk_binding));
				// The typed text goes into sCZKMM exactly as entered, with the session guid.
				SFAccessQueue.getInstance().setOnTextCall("3601", CZKBindActivity.this, "method=3601&guid="+getGUID()+"&sCZKMM="+snInput.getText().toString(), null, true, true, new SFResonseListener() {		
					@Override
					protected void onFailure(String errorstr) {
						toast(errorstr);
						bindButton.setEnabled(true);
						DialogUtil.removeDialog(CZKBindActivity.this);
					}
					@Override
					protected void onSuccess(Object value) {
						if(value!=null){
							JSONObject jo=(JSONObject)value;
							try {
								if(jo.getBoolean("Result")){
									Intent intent=new Intent(CZKBindActivity.this, CZKLstActivity.class);
									// RESULT_OK is the code CZKLstActivity checks before clearing
									// and reloading its cards.
									setResult(RESULT_OK, intent);
									finish();
									toast(R.string.czk_bind_success);
								}else{
									bindButton.setEnabled(true);
									toast(jo.getString("Message"));
								}
							} catch (JSONException e) {
								bindButton.setEnabled(true);
								toast(R.string.czk_bind_error);
							}
						}else{
							bindButton.setEnabled(true);
							toast(R.string.Load_Error);
						}
						// The dialog is removed on every success path, including after finish.
						DialogUtil.removeDialog(CZKBindActivity.this);
					}
				});
			}
		}
	};

	TextWatcher textWatcher=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// The button tracks whether the field is empty; deleting the last character disables
			// it again.
			if(snInput.getText().toString().length()>0){
				bindButton.setEnabled(true);
			}
			else bindButton.setEnabled(false);
			
		}
	};

	
	/**
	 * 初始化界面
	 */
	private void initViews(){
		backImage=(ImageView)findViewById(R.id.imgBack);
		backImage.setOnClickListener(clickListener);
		titleText=(TextView)findViewById(R.id.txtTitle);
		titleText.setText(R.string.bind_czk);
		snInput=(EditText)findViewById(R.id.etCZKSN);
		snInput.addTextChangedListener(textWatcher);
		buyCardText=(TextView)findViewById(R.id.txtBuyCard);
		buyCardText.setOnClickListener(clickListener);
		bindButton=(Button)findViewById(R.id.btnCZK);
		bindButton.setOnClickListener(clickListener);
		// The button starts disabled because the field starts empty.
		bindButton.setEnabled(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(CZKBindActivity.this);
		setContentView(R.layout.activity_czkbind);
		setImmerseLayout(findViewById(R.id.relTitleLay));
		initViews();
	}
}
