/*
 * Shows the user's reminders, fetched by remote call "2131", in a list driven by AlarmTypeAdapter,
 * sorted into up to three named sections by the letters in each item's TXZQ. onCreate builds the
 * views, hands the shared groups list to the adapter, then loads. loadAlarms clears and refills
 * that same list in place and then notifies the adapter. The add icon and each reminder row open
 * AlarmAddActivity for a result with request code 0. When that activity returns an IsRefresh extra
 * of 1, the list is loaded again.
 */
package cn.lanroren.anyhealth.me.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.AlarmTypeAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.model.AlarmGroup;
import cn.lanroren.anyhealth.model.AlarmItem;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmSettingActivity extends BaseActivity {
	
	private ImageView backImage;
	private TextView titleText;
	private ImageView addImage;
	private ListView notifiList;
	private TextView emptyText;
	private AlarmTypeAdapter adapter;
	private List<AlarmGroup> groups;
	/**
	 * onActivityResult switches on the literal 0, so this value and that case must change
	 * together.
	 */
	private final int requestCode=0;
	
	View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.imgBack){
				finish();
			}
			else if(v.getId()==R.id.imgOpe){
				Intent intent=new Intent(AlarmSettingActivity.this, AlarmAddActivity.class);
				startActivityForResult(intent, requestCode);
			}
			
		}
	};

	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Reads id as the index into groups and position as the index inside that group's
			// items, so the adapter must report the two values this way.
			AlarmItem ai=groups.get((int)id).getNotifis().get(position);
			Intent intent=new Intent(AlarmSettingActivity.this, AlarmAddActivity.class);
			// TXID and TXLX are ints passed as strings, so every extra sent to AlarmAddActivity is
			// a String.
			intent.putExtra("TXID", String.valueOf(ai.getTXID()));
			intent.putExtra("TXLX", String.valueOf(ai.getTXLX()));
			intent.putExtra("TXNR", ai.getTXNR());
			intent.putExtra("TXZQ", ai.getTXZQ());
			intent.putExtra("TXSJ", ai.getTXSJ());
			startActivityForResult(intent, requestCode);
		}
	};
	
	
	/**
	 * 获取所有提醒
	 */
	private void loadAlarms(){
		DialogUtil.showProgressDialog(this, R.drawable.progress_circular,	getResources().getString(R.string.Loading));
		// The request carries only the session guid; the listener gets an error text in onFailure
		// or a JSONObject in onSuccess.
		SFAccessQueue.getInstance().setOnTextCall("2131", this, "method=2131&guid="+getGUID(), null, true, true,	new SFResonseListener() {			
			@Override
			protected void onFailure(String errorstr) {
				DialogUtil.removeDialog(AlarmSettingActivity.this);
				toast(errorstr);
			}			
			@Override
			protected void onSuccess(Object value) {
				if(null!=value){
					JSONObject jo=(JSONObject)value;
					try {
						// When Result is false, only Message is shown and groups keeps its
						// previous contents.
						if(jo.getBoolean("Result")){
							JSONArray ja=jo.getJSONArray("Value");
							if(null!=ja&&ja.length()>0){
								List<AlarmItem> notifiDisplay=new ArrayList<AlarmItem>();
								List<AlarmItem> notifiDisplayMsgTips=new ArrayList<AlarmItem>();
								List<AlarmItem> notifiNotDisplay=new ArrayList<AlarmItem>();
								// groups is cleared before parsing, so a JSONException in the loop
								// leaves it empty or partly filled, and the catch block then
								// refreshes the list with that state.
								groups.clear();
								for(int i=0;i<ja.length();i++){
									JSONObject item = ja.getJSONObject(i);
									// Entries whose TXBZ is 3 are skipped and appear in no
									// section.
									if(item.getInt("TXBZ") == 3){
										continue;
									}
									AlarmItem ai=new AlarmItem();
									ai.setTXID(item.getInt("TXID"));
									ai.setTXLX(item.getInt("TXLX"));
									ai.setTXNR(item.getString("TXNR"));
									ai.setTXZQ(item.getString("TXZQ"));
									ai.setTXSJ(item.getString("TXSJ"));
									ai.setGXSJ(item.getString("GXSJ"));
									// "O" is tested first, so a TXZQ such as "OM" lands in the
									// display group; one with only "M" goes to the message popup
									// group, and one with neither goes to the not-shown group.
									if(ai.getTXZQ().indexOf("O") != -1) {
										notifiDisplay.add(ai);
									}					//显示
									else if(ai.getTXZQ().indexOf("M") != -1) {
										notifiDisplayMsgTips.add(ai);
									}  					//消息弹窗
									else {
										notifiNotDisplay.add(ai);
									}													//不显示
								}
								// Sections are added in the order Type1, Type2, Type3 (display,
								// not shown, message popup), and a bucket with no items adds no
								// section.
								if(notifiDisplay.size()>0){
									AlarmGroup ag=new AlarmGroup();
									ag.setGroupName(getResources().getText(R.string.Notification_Display_Type1).toString());
									ag.setNotifis(notifiDisplay);
									groups.add(ag);
								}
								if(notifiNotDisplay.size()>0){
									AlarmGroup ag=new AlarmGroup();
									ag.setGroupName(getResources().getText(R.string.Notification_Display_Type2).toString());
									ag.setNotifis(notifiNotDisplay);
									groups.add(ag);		
								}
								if(notifiDisplayMsgTips.size()>0){
									AlarmGroup ag=new AlarmGroup();
									ag.setGroupName(getResources().getText(R.string.Notification_Display_Type3).toString());
									ag.setNotifis(notifiDisplayMsgTips);
									groups.add(ag);		
								}
							}else{
								// An empty Value array clears every section, so the empty view
								// appears.
								groups.clear();
							}
							adapter.notifyDataSetChanged();
						}
						else{
							toast(jo.getString("Message"));
						}
					} catch (JSONException e) {
						adapter.notifyDataSetChanged();
						toast(R.string.Load_Error);
					}
				}else{
					DialogUtil.removeDialog(AlarmSettingActivity.this);
					toast(R.string.Load_Error);
				}
				// Every onSuccess path ends by removing the progress dialog here.
				DialogUtil.removeDialog(AlarmSettingActivity.this);
			}
		});
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0: //请求码
			// Only the data extra decides a reload; resultCode is not checked, and a null data
			// intent reloads nothing.
			if(null!=data && data.getExtras().getInt("IsRefresh", 0)==1){
				loadAlarms();	
			}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_alarmsetting);
		setImmerseLayout(findViewById(R.id.relTitleLay));
		backImage=(ImageView)findViewById(R.id.imgBack);
		backImage.setOnClickListener(clickListener);
		titleText=(TextView)findViewById(R.id.txtTitle);
		titleText.setText(R.string.Notificationsetting);
		addImage=(ImageView)findViewById(R.id.imgOpe);
		addImage.setOnClickListener(clickListener);
		addImage.setBackgroundResource(R.drawable.bg_selector_add);
		notifiList=(ListView)findViewById(R.id.lvNotifi);
		// The adapter keeps this same list object, so loadAlarms must change it in place and never
		// assign a new list.
		groups=new ArrayList<AlarmGroup>();
		adapter=new AlarmTypeAdapter(this,groups,itemClickListener);
		notifiList.setAdapter(adapter);
		emptyText=(TextView)this.findViewById(R.id.txtlstempty);
		// The list shows emptyText whenever the adapter has no rows.
		notifiList.setEmptyView(this.emptyText);
		loadAlarms();
	}

	
}
