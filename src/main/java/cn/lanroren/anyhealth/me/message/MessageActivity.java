/*
 * Shows one message, passed in as the serializable ChatItem extra, with its time, text and an
 * optional action button. setupActionButton parses the TZCS query string, and its "act" value
 * picks the button label and visibility. clickListener reuses the same action and queryParams to
 * choose the screen to open, so the two branch chains must stay in step. Any press of the action
 * button finishes this screen after it starts the target.
 */
package cn.lanroren.anyhealth.me.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.doctor.HQASActivity;
import cn.lanroren.anyhealth.me.point.PointsDetailActivity;
import cn.lanroren.anyhealth.me.relation.FriendInfoActivity;
import cn.lanroren.anyhealth.model.ChatItem;
import cn.lanroren.anyhealth.modules.bodycheck.BodyCheckTakeActivity;
import cn.lanroren.anyhealth.modules.weight_mg.vip_scheme.Data7DietActivity;
import cn.lanroren.anyhealth.modules.weight_mg.vip_scheme.VipExerciseActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.anyhealth.web.BCWebViewActivity;
import cn.lanroren.anyhealth.web.WebViewActivity;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.base.util.SFUrlUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;

/**
 * 消息详情
 *
 */
public class MessageActivity extends BaseActivity{

	
	private ImageView backButton,photoView;
	private TextView fromView,timeView,contentView,titleView;
	private Button actionButton;
	/**
	 * Must be present in the intent, since its fields are read right away without a null check.
	 */
	private ChatItem message;
	/**
	 * Stays null until setupActionButton assigns it. It is set to "" only when TZCS is empty.
	 */
	private String action;
	private Hashtable<String, String> queryParams;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_message);
		setImmerseLayout(findViewById(R.id.relTitleLay));
		Intent intent = getIntent();
		//键盘挡着EditText    WindowManager这里有一个属性，专门控制窗口和软键盘交互：android:windowSoftInputMode 
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		message = (ChatItem) intent.getSerializableExtra("ChatItem");
		backButton = (ImageView) findViewById(R.id.imgBack);
		backButton.setOnClickListener(clickListener);
		titleView = (TextView)findViewById(R.id.txtTitle);
		titleView.setText(R.string.Message_Deal);
		photoView = (ImageView)findViewById(R.id.imgPhoto);
		fromView = (TextView)findViewById(R.id.txtFrom);
		timeView = (TextView)findViewById(R.id.txtTZSJ);
		contentView = (TextView)findViewById(R.id.txtTZNR);
		actionButton = (Button)findViewById(R.id.btnOpe);
		actionButton.setOnClickListener(clickListener);
		timeView.setText(message.getTZSJ());
		contentView.setText(message.getTZNR());
		// Only TZLX 1 changes the sender line and the photo. Other values keep whatever the layout
		// shows.
		if(message.getTZLX()==1){
			fromView.setText(R.string.Message_System);
			photoView.setImageResource(R.mipmap.photo_sys);
		}
		setupActionButton();
	}
	private void setupActionButton(){
		// With no TZCS there is nothing to act on, and queryParams stays null.
		if (TextUtils.isEmpty(message.getTZCS())) {
			action = "";
			actionButton.setVisibility(View.GONE);
		} else {
			queryParams=SFStringUtil.parseQueryString(message.getTZCS());
			// If "act" is missing, action stays null, every equals check below fails, and the
			// final else hides the button.
			if (queryParams != null && queryParams.containsKey("act")){
				action=queryParams.get("act");
			}
			if("MSG".equals(action)){
				actionButton.setVisibility(View.GONE);
			}else{
				actionButton.setVisibility(View.VISIBLE);
				if("HYGZ".equals(action)){
					actionButton.setText(R.string.Message_Fans);
				}
				else if("q_a".equals(action)){
					actionButton.setText(R.string.Message_QA);
				}
				else if("JFMX".equals(action)){
					actionButton.setText(R.string.Message_Point);
				}
				else if("pg".equals(action)){
					actionButton.setText(R.string.Report_View);
				}
				else if("tjsc".equals(action)){
					actionButton.setText(R.string.Message_BodyCheckPic);
				}
				else if("tjbg".equals(action)){
					actionButton.setText(R.string.Message_BodyCheck);
				}
				else if("cjfa2".equals(action)){
					// lx must be numeric or parseInt throws. 20–29 labels exercise and 10–19
					// labels a menu; any other number has no screen to open, so no button.
					if (!TextUtils.isEmpty(queryParams.get("lx"))){
						int lx=Integer.parseInt(queryParams.get("lx"));
						if(lx>=20 && lx<=29){
							actionButton.setText("运动详情");
						}
						else if(lx>=10 && lx<=19){
							actionButton.setText("菜单详情");
						}
						else actionButton.setVisibility(View.GONE);
					}else{
						actionButton.setVisibility(View.GONE);
					}
				}
				else if("cjfa".equals(action)){
					if (!TextUtils.isEmpty(queryParams.get("lx"))){
						int lx=Integer.parseInt(queryParams.get("lx"));
						// Only lx equal to 2 keeps the button. Other numbers hide it, and
						// non-numeric values throw.
						if(lx==2){
							actionButton.setText("运动建议");
						}else{
							actionButton.setVisibility(View.GONE);
						}
					}else{
						actionButton.setVisibility(View.GONE);
					}
				}
				else if("url".equals(action)){
					// The target address is read from the "url" parameter only when the button is
					// pressed.
					actionButton.setText("打开链接");
				}
				else{
					actionButton.setVisibility(View.GONE);
				}
			}
		}
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	if (v.getId() == R.id.imgBack) {
				finish();
			}else if (v.getId() == R.id.btnOpe) {
				Intent intent = null;
				// These branches follow the labels set in setupActionButton. "cjfa" opens the
				// exercise screen.
				if ("HYGZ".equals(action)) {
					intent = new Intent(MessageActivity.this, FriendInfoActivity.class);
					// The friend id is read from the uppercase "UID" key of the query string.
					intent.putExtra("UID", queryParams.get("UID"));
					startActivity(intent);
				} else if ("q_a".equals(action)) {
					gotoActivity(HQASActivity.class);
				} else if("JFMX".equals(action)){
					gotoActivity(PointsDetailActivity.class);
				}else if("pg".equals(action)){
					intent = new Intent();
					intent.putExtra("PGID", queryParams.get("pgid"));
					if(queryParams.containsKey("ljid")){
						intent.putExtra("LJID", queryParams.get("ljid"));
					}
					// The target is an implicit action built from pglb. For pglb "3" the action is
					// "cn.lanroren.anyhealth.me.Assessment3". PGID is always passed, and LJID only
					// when present.
					intent.setAction("cn.lanroren.anyhealth.me.Assessment"+queryParams.get("pglb"));
					startActivity(intent);
				}else if("tjbg".equals(action)){
					intent = new Intent(MessageActivity.this, BCWebViewActivity.class);
					// With tjid 8 the string becomes
					// "url=~/MT/HF/BodyCheckDetail.aspx&param=TJID=8" before DisposeURLParam
					// combines it with the GUID.
					String url = "url=~/MT/HF/BodyCheckDetail.aspx&param=";
					url+="TJID="+queryParams.get("tjid");
					intent.putExtra("url", SFUrlUtil.DisposeURLParam(url, getGUID()));
					startActivity(intent);
				}else if("tjsc".equals(action)){
					intent = new Intent(MessageActivity.this, BodyCheckTakeActivity.class);
					intent.putExtra("SCID", queryParams.get("scid"));
					startActivity(intent);
				}
				else if("cjfa2".equals(action)){
					// The ranges 20–29 and 10–19 do not overlap, so at most one of these two
					// separate ifs sets intent. Only the menu screen receives lsid.
					int lx=Integer.parseInt(queryParams.get("lx"));
					if(lx>=20 && lx<=29){//运动
						intent = new Intent(MessageActivity.this, VipExerciseActivity.class);
					}
					if(lx>=10 && lx<=19){//菜单
						intent = new Intent(MessageActivity.this, Data7DietActivity.class);
						intent.putExtra("lsid", queryParams.get("lsid"));
					}
					startActivity(intent);
				}else if("cjfa".equals(action)){
					intent = new Intent(MessageActivity.this, VipExerciseActivity.class);
					startActivity(intent);
				}else if("url".equals(action)){
					intent = new Intent(MessageActivity.this, WebViewActivity.class);
					try {
						// The parameter arrives percent-encoded and is decoded as UTF-8 first.
						// UTF-8 support is required on every Java platform, so the catch is not
						// expected to run.
						String url = URLDecoder.decode(queryParams.get("url"),"utf-8");
						intent.putExtra("url", SFUrlUtil.DisposeURLParam(url, getGUID()));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					startActivity(intent);
					
				}
				// This runs after every press of the action button, whichever branch ran.
				finish();
        	}
        }
    };
}
