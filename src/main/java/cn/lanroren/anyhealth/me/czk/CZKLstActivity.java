/*
 * Lists the user's recharge cards, fetched by remote call "3602". Each card becomes a HashMap of
 * display fields plus an FWList of per-service maps, and CZKLstAdapter shows these maps. loadCards
 * only appends to the cards list that the adapter shares, so onActivityResult clears that list
 * before reloading. The add icon opens CZKBindActivity with request code 1, and only a RESULT_OK
 * reply to that request starts the reload.
 */
package cn.lanroren.anyhealth.me.czk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.CZKLstAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值卡页面
 */
public class CZKLstActivity extends BaseActivity {

	private ImageView backImage;
	private ImageView addImage;
	private TextView titleText;
	private ListView cardList;
	private TextView emptyText;
	private CZKLstAdapter adapter;
	private List<HashMap<String,Object>> cards;
	/**
	 * onActivityResult compares against this value, so the reload fires only for replies from
	 * CZKBindActivity.
	 */
	private final int requestCode=1;
	
	View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.imgBack){
				finish();
			}
			else if(v.getId()==R.id.imgOpe){
				Intent intent=new Intent(CZKLstActivity.this, CZKBindActivity.class);
				startActivityForResult(intent, requestCode);
			}
		}
	};
	
	/**
	 * 初始化界面
	 */
	private void initViews(){
		backImage=(ImageView)findViewById(R.id.imgBack);
		backImage.setOnClickListener(clickListener);
		addImage=(ImageView)findViewById(R.id.imgOpe);
		addImage.setBackgroundResource(R.drawable.bg_selector_add);
		addImage.setOnClickListener(clickListener);
		titleText=(TextView)findViewById(R.id.txtTitle);
		titleText.setText(R.string.my_czk);
		cardList=(ListView)findViewById(R.id.lvCZK);
		emptyText=(TextView)findViewById(R.id.txtNoData);
		// The adapter keeps this list object, so loadCards and onActivityResult change it in
		// place.
		cards=new ArrayList<HashMap<String,Object>>();
		adapter=new CZKLstAdapter(CZKLstActivity.this, cards);
		cardList.setAdapter(adapter);
		cardList.setEmptyView(emptyText);
	}
	
	/**
	 * Cuts a string to at most ten characters: a 19-character value keeps its first 10, and "abc"
	 * stays "abc".
	 */
	private static String firstTen(String s){
		return s.length()>10?s.substring(0,10):s;
	}
	
	/**
	 * 加载充值卡
	 */
	private void loadCards(){
		DialogUtil.showProgressDialog(this, R.drawable.progress_circular,	getResources().getString(R.string.Loading));
		SFAccessQueue.getInstance().setOnTextCall("3602", CZKLstActivity.this, "method=3602&guid="+getGUID(), null, true, true, new SFResonseListener() {
			@Override
			protected void onFailure(String errorstr) {
				toast(errorstr);
				DialogUtil.removeDialog(CZKLstActivity.this);
			}
			@Override
			protected void onSuccess(Object value) {
				if(value!=null){
					JSONObject jo=(JSONObject)value;
					try {
						if(jo.getBoolean("Result")){
							JSONArray ja=jo.getJSONArray("Value");
							// An empty Value array adds nothing and leaves the adapter unnotified.
							if(ja.length()>0){
								for(int i=0;i<ja.length();i++){
									HashMap<String, Object> mcard=new HashMap<String, Object>();
									// The raw card number is passed through SFStringUtil.spitEqual
									// with 4 and "-" before it is stored for display.
									mcard.put("CZKBH", SFStringUtil.spitEqual(ja.getJSONObject(i).optString("CZKBH",""), 4, "-"));
									mcard.put("CZKLX", ja.getJSONObject(i).optString("CZKLX_Text",""));
									mcard.put("CZKMID", ja.getJSONObject(i).optString("CZKMID",""));
									// The amount is stored as a Double, and 0.0 is used when CZKJE
									// is missing.
									mcard.put("CZKJE", ja.getJSONObject(i).optDouble("CZKJE",0D));
									// Keeps only the first ten characters of SYSJ. A value shorter
									// than ten characters is kept whole.
									mcard.put("SYSJ", firstTen(ja.getJSONObject(i).optString("SYSJ","")));
									// The card map is added before FWList is put into it; the
									// later put still shows because the list holds the same map
									// object.
									cards.add(mcard);
									List<HashMap<String, Object>> services=new ArrayList<HashMap<String,Object>>();
									JSONArray serviceList=ja.getJSONObject(i).optJSONArray("FWList");
									if(serviceList!=null&&serviceList.length()>0){
										for(int j=0;j<serviceList.length();j++){
											HashMap<String, Object> service=new HashMap<String, Object>();
											service.put("FWLX", serviceList.getJSONObject(j).optString("FWLX_Text",""));
											// Counts are stored as strings, so a missing SYSL or
											// CZSL becomes "0".
											service.put("SYSL", String.valueOf(serviceList.getJSONObject(j).optInt("SYSL",0)));
											service.put("CZSL", String.valueOf(serviceList.getJSONObject(j).optInt("CZSL",0)));
											// The validity range joins the card's SYSJ start with
											// this service's JSSJ end, each cut to at most ten characters,
											// around " 至 ". Here SYSJ is required, through
											// getString.
											service.put("YXSJ", firstTen(ja.getJSONObject(i).getString("SYSJ"))+" 至 "+ firstTen(serviceList.getJSONObject(j).optString("JSSJ","")));
											services.add(service);
										}
									}
									// Every card gets an FWList entry, which is an empty list when
									// the JSON has no services.
									mcard.put("FWList", services);
								}
								adapter.notifyDataSetChanged();
							}
						}else{
							toast(jo.getString("Message"));
						}
					} catch (JSONException e) {
						toast(R.string.czk_bind_error);
					}
					DialogUtil.removeDialog(CZKLstActivity.this);
				}else{
					toast(R.string.Load_Error);
				}
				// Every onSuccess path ends by removing the progress dialog here.
				DialogUtil.removeDialog(CZKLstActivity.this);
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Clearing and notifying first removes stale rows before loadCards appends fresh ones, so
		// a card is not listed twice.
		if(resultCode==RESULT_OK&&requestCode==this.requestCode){
			cards.clear();
			adapter.notifyDataSetChanged();
			loadCards();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_czklst);
		setImmerseLayout(findViewById(R.id.relTitleLay));
		initViews();
		loadCards();
	}
}
