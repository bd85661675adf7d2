/*
 * Runs the registration form: the user enters a mobile number and asks for a verification code,
 * then enters the code and a password, agrees to the terms, and registers. Both server actions
 * first send method 1000 to obtain a login id, and then chain a second request: 1105 sends the
 * code and 1106 creates the account. On success, the profile fields in the reply are written to
 * the ShareUtil store "SFAnyhealth" and the app moves on to Regguide2Activity. One shared
 * TextWatcher and the agreement checkbox decide when the buttons are enabled, and a 60-second
 * SendCodeTimer locks the phone field while a code is pending.
 */
package cn.lanroren.anyhealth.sys;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Authorize;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.web.WebViewActivity;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFCheckUtil;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A modile register fragment containing a simple view.
 */
public class RegFragment extends Fragment {
    // Top apps activity.
	private BaseActivity activity;
	private EditText phoneEdit;
	private Button getCodeButton;
	private EditText codeEdit;
	private EditText passwordEdit;
	private CheckBox agreeCheckBox;
	private Button regButton;
	private TextView agreementText;
	/**
	 * Built in onCreate and written only after a successful 1106 reply.
	 */
	private ShareUtil shareUtil;
	/**
	 * Set from the method 1000 reply in the get-code path; the register path does not read it and
	 * uses its own 1000 reply instead.
	 */
	private String loginId;
	
	public RegFragment() {
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        activity = (BaseActivity)getActivity();
        shareUtil=new ShareUtil(activity,"SFAnyhealth");
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_reg, container ,false);
		
		phoneEdit = (EditText) rootView.findViewById(R.id.etPhone);
		// The same watcher is attached to all three fields, so an edit to any of them re-evaluates
		// both buttons.
		phoneEdit.addTextChangedListener(inputWatcher);
		getCodeButton = (Button) rootView.findViewById(R.id.btnGetYZM);
		getCodeButton.setOnClickListener(clickListener);
		codeEdit = (EditText) rootView.findViewById(R.id.etYZM);
		codeEdit.addTextChangedListener(inputWatcher);
		passwordEdit = (EditText) rootView.findViewById(R.id.etPWD);
		passwordEdit.addTextChangedListener(inputWatcher);
		
		regButton = (Button) rootView.findViewById(R.id.btnReg);
		// Starts disabled and is enabled only by the checkbox listener or the watcher.
		regButton.setEnabled(false);
		regButton.setOnClickListener(clickListener);
		
		agreeCheckBox = (CheckBox) rootView.findViewById(R.id.chkAgree);
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Follows the checkbox alone; the field checks are applied again on the next text
				// edit.
				regButton.setEnabled(isChecked);
			}
		});
	
		agreementText = (TextView) rootView.findViewById(R.id.txtAgreement);
		agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); 
		agreementText.setOnClickListener(clickListener);

        return rootView;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An empty number and a badly formatted one both show the same Message_Mobile toast.
			if (v.getId() == R.id.btnGetYZM) {
				if(TextUtils.isEmpty(phoneEdit.getText().toString())){
					activity.toast(R.string.Message_Mobile);
				}else{
					if(SFCheckUtil.CheckMobile(phoneEdit.getText().toString())){
						// This first call supplies the loginid that the 1105 code request needs.
						String sendStr="method=1000&sOrgSN="+Authorize.FWSN+"&format="+ Constant.ReturnFormat;
						SFAccessQueue.getInstance().setOnTextCall("1000", activity, sendStr, null, true, true, new SFResonseListener(){
							@Override
							protected void onSuccess(Object result) {
								try{
									if(result!=null){
										JSONObject jObj=(JSONObject)result;
										if(jObj.getBoolean("Result")){
											loginId=jObj.getString("loginid");
											// The code request is bound to both the fresh loginId
											// and the typed mobile number.
											String codeSendStr="method=1105&sLoginID="+loginId+"&sMobileNo="+phoneEdit.getText().toString();
											SFAccessQueue.getInstance().setOnTextCall("1105", activity, codeSendStr, null, true, true, new SFResonseListener(){
												@Override
												protected void onSuccess(Object result) {
													DialogUtil.removeDialog(activity);
													try{
														if(result!=null){
															JSONObject jObj=(JSONObject)result;
															if(jObj.getBoolean("Result")){
																// The number is frozen so the code stays tied to it,
																// and the get-code button is frozen too;
																// SendCodeTimer.onFinish unlocks both.
																phoneEdit.setEnabled(false);
																getCodeButton.setEnabled(false);
																// 60000 ms total with a 1000 ms tick, so the button
																// label counts down the whole seconds left, e.g.
																// 59999 / 1000 shows 59.
																new SendCodeTimer(60000,1000).start();
															}else activity.toast(jObj.getString("Message"));
														}else activity.toast(R.string.Deal_Error);
													}catch(JSONException ex){
														activity.toast(R.string.Deal_Error);
													}
												}

												@Override
												protected void onFailure(String message) {
													DialogUtil.removeDialog(activity);
													// After closing the dialog, the default failure
													// handling of SFResonseListener is applied.
													super.onFailure(message);
												}
											});
										}else activity.toast(jObj.getString("Message"));
									}else activity.toast(R.string.Deal_Error);
								}catch(JSONException ex){activity.toast(R.string.Deal_Error);}
							}
							@Override
							protected void onFailure(String message) {
								DialogUtil.removeDialog(activity);
								activity.toast(message);
							}
						});
					}else activity.toast(R.string.Message_Mobile);
				}
			}
			else if (v.getId() == R.id.btnReg) {
				// Accepts lengths 6 through 16 inclusive: a 16-character password passes, 17 or 5
				// characters gets the Passwordinfo toast.
				if(passwordEdit.getText().toString().length() >= 6 && passwordEdit.getText().toString().length() < 17){
					// Each reply path below, in both the outer and the chained callbacks, removes
					// this dialog.
					DialogUtil.showProgressDialog(activity, R.drawable.progress_circular, getResources().getString(R.string.Saving));
				    // A new login id is requested for each registration attempt rather than
				    // reusing the loginId field.
				    String sendStr="method=1000&sOrgSN="+Authorize.FWSN+"&format="+ Constant.ReturnFormat;
					SFAccessQueue.getInstance().setOnTextCall("1000", activity, sendStr, null, true, true, new SFResonseListener(){
						@Override
						protected void onSuccess(Object result) {
							if(result!=null){
								JSONObject jo=(JSONObject)result;
								try{
									if(jo.getBoolean("Result")){
										StringBuilder postStr = new StringBuilder();
								        postStr.append("method=1106");
										postStr.append("&sLoginID="+jo.getString("loginid"));
								        postStr.append("&sMobileNo=" + phoneEdit.getText().toString());
								        postStr.append("&sCheckCode=" + codeEdit.getText().toString());
								        postStr.append("&sSBXH=" + SFMobileUtil.getDeiviceModel());
								        // The raw device id is not sent; it is passed through
								        // SFEncryptionUtil.SHA first.
								        postStr.append("&sSBTZ=" + SFEncryptionUtil.SHA(SFMobileUtil.getDeviceId(activity)));
								        // The name is sent empty here.
								        postStr.append("&sName=" + "");
								        // Only the password is URI-encoded, so characters such as
								        // & or = in it cannot split the query string.
								        postStr.append("&sPassword=" + Uri.encode(passwordEdit.getText().toString()));
								        SFAccessQueue.getInstance().setOnTextCall("1106", activity, postStr.toString(), null, true, true, new SFResonseListener(){
							        	@Override
					        			protected void onSuccess(Object result) {
									        	DialogUtil.removeDialog(activity);
					        				    if(result!=null){
					        				    	JSONObject jo=(JSONObject)result;
						        				    try{
						        				    	if(jo.getBoolean("Result")){
										        		    //获取guid
						        				    		shareUtil.setStringValue("guid", jo.getString("guid"));
						        				    		shareUtil.setStringValue("name", jo.getString("name"));
						        				    		shareUtil.setStringValue("nickName", jo.getString("nickname"));
						        				    		shareUtil.setIntValue("khbh", jo.getInt("customerid"));
						        				    		shareUtil.setIntValue("khxb", jo.getInt("sex"));
						        				    		// Birthdate is optional and falls back to a default;
						        				    		// every other getString/getInt here throws
						        				    		// JSONException when its key is missing, which ends
						        				    		// in the Save_Error toast.
						        				    		shareUtil.setStringValue("birthDay",jo.optString("birthdate", "1985-05-05"));
						        				    		shareUtil.setStringValue("mobile", jo.getString("mobileno"));
						        				    		shareUtil.setStringValue("photo", jo.getString("photo"));	
						        				    		Calendar calendar = Calendar.getInstance();
						        				    		// exptime is read as seconds from now and stored as
						        				    		// an absolute epoch time in milliseconds; e.g.
						        				    		// exptime 3600 at 10:00 stores the millisecond value
						        				    		// for 11:00.
						        				    		calendar.add(Calendar.SECOND, jo.getInt("exptime"));
						        				    		shareUtil.setLongValue("exptime",calendar.getTimeInMillis());
						        				    		//显示成功消息
						        				    		activity.toast(R.string.Register_Success);
						        				    		// The host activity is finished after starting the
						        				    		// next step, so Back does not return to the
						        				    		// registration form.
						        				    		activity.gotoActivity(Regguide2Activity.class);
					        	        		        	activity.finish();
									        		    }else activity.toast(jo.getString("Message"));
						        				    }catch(JSONException ex){
						        				    	ex.printStackTrace();
						        				    	activity.toast(R.string.Save_Error);
						        				    }
					        				    }else activity.toast(R.string.Save_Error);
					        			}
					        			@Override
					        			protected void onFailure(String message) {
					        			    DialogUtil.removeDialog(activity);
					        			    activity.toast(message);
					        			}});  
								    }else{activity.toast(jo.getString("Message"));DialogUtil.removeDialog(activity);}
								}catch(JSONException ex){ex.printStackTrace();DialogUtil.removeDialog(activity);activity.toast(R.string.Save_Error);}
							}else{DialogUtil.removeDialog(activity);activity.toast(R.string.Save_Error);}
				    	}
			    		@Override
			    		protected void onFailure(String message) {
							DialogUtil.removeDialog(activity);
							activity.toast(message);
			    		}
					});
				}else activity.toast(R.string.Passwordinfo);
			}
			else if (v.getId() == R.id.txtAgreement){
				// Opens the agreement page, passing its address through the "url" extra.
				Intent intent=new Intent(activity,WebViewActivity.class);
				intent.putExtra("url", Constant.Register_Agreement);
				activity.startActivity(intent);
			}
		}
	};
	
	TextWatcher inputWatcher=new TextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {
			// Both buttons depend on the phone field being non-blank and exactly 11 characters
			// long, e.g. an 11-digit mobile number; the length is checked on the untrimmed text.
			if(!TextUtils.isEmpty(phoneEdit.getText().toString().trim())&&phoneEdit.getText().toString().length()==11){
				// Skipped while the countdown has the phone field disabled, so typing during the
				// countdown cannot re-enable the code button.
				if(phoneEdit.isEnabled()) getCodeButton.setEnabled(true);
				// Registering also needs a non-blank code, a non-blank password and the agreement
				// checked.
				if(!TextUtils.isEmpty(codeEdit.getText().toString().trim())&&!TextUtils.isEmpty(passwordEdit.getText().toString().trim())&&agreeCheckBox.isChecked())
					regButton.setEnabled(true);
				else regButton.setEnabled(false);
			}else{
				getCodeButton.setEnabled(false);
				regButton.setEnabled(false);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};
	
	/**
	 * Shows the seconds left on the get-code button and restores the form when time runs out.
	 */
	class SendCodeTimer extends CountDownTimer{
		public SendCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			// Restores the plain label and unlocks the number so another code can be requested.
			getCodeButton.setText(R.string.Send_YZM);
			phoneEdit.setEnabled(true);
			getCodeButton.setEnabled(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// The label is the Send_YZM text followed by the whole seconds left, e.g. 42500 ms
			// shows 42.
			getCodeButton.setText(activity.getResources().getString(R.string.Send_YZM)+String.valueOf(millisUntilFinished / 1000));
		}
	}
}
