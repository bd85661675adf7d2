/*
 * Shows a list of daily diet plans once the user's height and weight are on record, and remembers
 * which plan dates the user has opened. onCreate restores the opened dates from shared
 * preferences, binds the views and calls loadProfile. Only when the profile reply has a non-zero
 * height and weight does loadDiet fetch the plans. Each plan string fills the list through
 * Data7DietAdapter, which also receives the opened dates and bindOnClick. A row click adds that
 * row's date tag to the opened dates, rebuilds the adapter, saves the dates and opens
 * DietProgrammeActivity for that date.
 */
package cn.lanroren.anyhealth.modules.weight_mg.vip_scheme;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.Data7DietAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.HealthApp;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Data7DietActivity extends BaseActivity {
	private ImageView imgBack; // 返回
	private TextView txtTitle, txtGXSJ,txtEmpty; // Title
	private Button btnOpe;//历史数据按钮
	private ListView lvData;
	private RelativeLayout rlData;//数据布局
	private Data7DietAdapter dietAdapter;
	private Intent intent;

	/**
	 * One string per plan from the Value array, in reply order; the adapter reads this list
	 * directly.
	 */
	private List<String> datas;
	/**
	 * Last plan reply, kept so a row click can pass its LSID on.
	 */
	private JSONObject jsonObject;
	private JSONArray array;
	private HealthApp healthApp;
	private ShareUtil mShareUtil = null;//SharedPreferences工具类

	private double WEI = 0d;//体重
	private double HEI = 0d;//身高
	/**
	 * Comma-separated date tags the user has opened; passed to every adapter built here and saved
	 * under the data7diet key.
	 */
	private String sseldates;//选中时间


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_data7_diet);

		/**设置状态栏**/
		setImmerseLayout(findViewById(R.id.relTitleLay));

		/**获取意图**/
		intent = getIntent();
		/**获取healthApp**/
		healthApp = (HealthApp) getApplication();
        //SharedPreferences工具类
        mShareUtil = new ShareUtil(this, "SFAnyhealth");
		//接收已选中的日期;长度达到220时截去前110个字符
		sseldates = mShareUtil.getStringValue("data7diet","");
		// Keeps the saved list from growing without end: a 230-character value keeps its last 120
		// characters.
		if(sseldates.length()>=220){
			sseldates = sseldates.substring(110,sseldates.length());
		}
		initViews();

		//加载获取必要数据(体重身高)
		loadProfile();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(clickListener);

		txtTitle = (TextView) findViewById(R.id.txtTitle);

		btnOpe = (Button) findViewById(R.id.btnOpe);
		btnOpe.setOnClickListener(clickListener);
		btnOpe.setText(R.string.TJLS);

		// 空数据块
		txtEmpty = (TextView) findViewById(R.id.txtEmpty);
		//数据布局
		rlData = (RelativeLayout) findViewById(R.id.rlData);

		//显示标题
		txtTitle.setText(R.string.vip_diet);

		//更新时间
		txtGXSJ = (TextView) findViewById(R.id.txtGXSJ);
		// ListView-数据块
		lvData = (ListView) findViewById(R.id.lvData);
		datas = new ArrayList<String>();

		//更新时间标签
		txtGXSJ.getBackground().mutate().setAlpha( 255*24/100);

	}

	/**
	 * click listener
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.imgBack) {// back
				finish();
			}  else if(v.getId() == R.id.btnOpe) { //历史数据
				gotoActivity(DietProgrammehistoryActivity.class);
			}
		}
	};

	private void loadProfile() {
		// The dialog is removed first in both callbacks.
		DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
		// Method 2012 with iSJLX and iGetType both 6; the reply's Value object is read for WEI and
		// HEI.
		String strParams = "method=2012&guid=" + getGUID() + "&iSJLX=6&iGetType=6";
		SFAccessQueue.getInstance().setOnTextCall("", this, strParams, null, true, true, new SFResonseListener() {
			// SFResonseListener
			@Override
			protected void onFailure(String strMessage) {
				super.onFailure(strMessage);
				DialogUtil.removeDialog(Data7DietActivity.this);
				//弹窗显示服务器错误等信息
				toast(strMessage);
			}

			@Override
			protected void onSuccess(Object _JSBJect) {
				DialogUtil.removeDialog(Data7DietActivity.this);
				if (_JSBJect != null) {
					JSONObject JSReturnValue = (JSONObject) _JSBJect;
					try {
						if (JSReturnValue.getBoolean("Result")) {
							JSONObject objValue = JSReturnValue.getJSONObject("Value");

							// A missing key falls back to 0, which counts as not filled in.
							WEI = objValue.optDouble("WEI",0d);//体重
							HEI = objValue.optDouble("HEI",0d);//身高
						}
						//判断身高体重是否完善
						String notmsg = "";
						// Builds the list of missing fields: both missing gives "身高,体重", and one
						// missing gives only that name. A false Result leaves both fields at their
						// earlier values, which start at 0.
						if(HEI == 0){
							notmsg += (notmsg.isEmpty()?"":",")+"身高";
						}
						if(WEI == 0){
							notmsg += (notmsg.isEmpty()?"":",")+"体重";
						}

						//替换显示文本信息
						txtEmpty.setText("您的"+ notmsg +"数据尚未完善，我们将在您的数据完善后开始为您推送膳食方案。");
						// The notice text is set in every case but shown only when a field is
						// missing; only a complete profile moves on to loadDiet.
						if(notmsg.isEmpty()){
							loadDiet();
						}else{
							txtEmpty.setVisibility(View.VISIBLE);
							txtGXSJ.setVisibility(View.GONE);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 加载7日内膳食方案数据
	 */
	private void loadDiet() {

		// Method 3716; when the lsid extra is present, it is sent as iLSID to pick that saved plan
		// set.
		String strParams = "method=3716&guid=" + getGUID();
		//若有来源于历史记录，添加LSID到参数内
		if(intent.hasExtra("lsid")){
			strParams += "&iLSID="+intent.getStringExtra("lsid");
		}

		// Uses the base context, unlike loadProfile, and shows no dialog; onFailure only defers to
		// the base listener.
		SFAccessQueue.getInstance().setOnTextCall("", getBaseContext(), strParams, null, true, true, new SFResonseListener() {
			// SFResonseListener
			@Override
			protected void onFailure(String strMessage) {
				super.onFailure(strMessage);
			}

			@Override
			protected void onSuccess(Object _JSBJect) {
				if (_JSBJect != null) {
					jsonObject = (JSONObject) _JSBJect;
					try {
						if (jsonObject.getBoolean("Result")) {
							// An empty Value array skips the list and the update date, but the
							// txtGXSJ label is still made visible.
							array = jsonObject.optJSONArray("Value");
							//有值而显示更新时间
							if(array.length()!=0){

								//更新时间
								String gxsj = SFDateUtil.getStringByFormat(SFDateUtil.getDateByFormat(jsonObject.getString("GXSJ"),
										"yyyy-MM-dd HH:mm:ss"), "yyyy/MM/dd");
								txtGXSJ.setText(gxsj + "更新");

								for (int i = 0; i < array.length(); i++) {

									datas .add( array.getString(i) );
								}
								rlData.setVisibility(View.VISIBLE);

								//更新ListView
								//适配器
								dietAdapter = new Data7DietAdapter(Data7DietActivity.this,datas,sseldates,bindOnClick);
								lvData.setAdapter(dietAdapter);
							}
							txtGXSJ.setVisibility(View.VISIBLE);
						} else {//请求失败，可能出于时间未到点

							// Error code 2002 is treated as the plans not being ready yet; other
							// failures leave the screen as it is.
							if(! jsonObject.getBoolean("Result") && jsonObject.optInt("ErrCode")==2002){

								txtEmpty.setText("我们将在次日开始为您推送膳食方案");
								txtEmpty.setVisibility(View.VISIBLE);
								txtGXSJ.setVisibility(View.GONE);
							}

						}


					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Data7DietAdapter的回调事件
	 */
	public View.OnClickListener bindOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//缓存当前点击的日期至sseldates字符串
			if(TextUtils.isEmpty(sseldates)){
				// Tags are date strings. The first tag starts the list, and later ones are
				// appended after a comma unless contains already finds them as a substring.
				sseldates=(String)v.getTag();
			}else{
				if(!sseldates.contains((String)v.getTag())){
					sseldates+=","+(String)v.getTag();
				}
			}
			//适配器
			dietAdapter=new Data7DietAdapter(Data7DietActivity.this,datas,sseldates,bindOnClick);
			lvData.setAdapter(dietAdapter);

			//保存选中历史项
			mShareUtil.setStringValue("data7diet",sseldates);


			Intent intent = new Intent(Data7DietActivity.this, DietProgrammeActivity.class);
			// LSID comes from the last plan reply, which has always arrived because rows only
			// exist after it; the tapped date is passed as dtCDRQ.
			intent.putExtra("LSID",jsonObject.optInt("LSID"));
			intent.putExtra("dtCDRQ", (String)v.getTag());
			startActivity(intent);

		}
	};

}
