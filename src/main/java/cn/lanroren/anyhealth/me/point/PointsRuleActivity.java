/*
 * Shows the points rules as a list. onCreate binds the title, back button and list, then calls
 * loadRules, which shows a progress dialog and requests method 3163. A successful response is kept
 * in response; parseRules turns each entry of its Value array into a PointsRuleItem in rules, and
 * setupAdapter attaches them through PointsRuleAdapter. Failures and bad responses remove the
 * dialog and show a toast.
 */
package cn.lanroren.anyhealth.me.point;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.PointsRuleAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.model.PointsRuleItem;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointsRuleActivity extends BaseActivity{
	private TextView titleView;
	private ImageView backButton;
	private ListView listView;
	/**
	 * The last successful 3163 response, stored in onSuccess before parseRules reads it.
	 */
	private JSONObject response;
	private List<PointsRuleItem> rules = new ArrayList<PointsRuleItem>();
	private PointsRuleAdapter adapter;
	private void initViews(){
		//标题
		titleView = (TextView)findViewById(R.id.txtTitle);
		titleView.setText(R.string.points_rule);
		//返回
		backButton = (ImageView)findViewById(R.id.imgBack);
		backButton.setOnClickListener(backClickListener);
		//listView
		listView = (ListView)findViewById(R.id.lvPointsRule);
	}
	//添加积分规则条目
	private void addRule(int i,JSONArray value){
		PointsRuleItem item = new PointsRuleItem();
		// An entry that is not a JSON object is logged and skipped, so rules can hold fewer
		// entries than Value.
		try {
			JSONObject detail = value.getJSONObject(i);
			//积分名称
			item.setsJFMC(detail.optString("JFMC",""));
			//积分规则描述
			item.setsGZSM(detail.optString("GZSM",""));
			rules.add(item);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void loadRules(){
		String request = "method="+"3163"+"&guid="+getGUID();
		DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
		// Every callback branch removes the progress dialog opened just above.
		SFAccessQueue.getInstance().setOnTextCall("3163",this,request,null,true,true,new SFResonseListener() {

			@Override
			protected void onFailure(String arg0) {
				DialogUtil.removeDialog(PointsRuleActivity.this);
				toast(arg0);
			}

			@Override
			protected void onSuccess(final Object value) {
				if(value!=null){
					DialogUtil.removeDialog(PointsRuleActivity.this);
					JSONObject response = (JSONObject)value;
					try {
						// A missing or non-boolean Result throws and ends in the Load_Error toast.
						if(response!=null && response.getBoolean("Result")){
							PointsRuleActivity.this.response = response;
							parseRules();
							setupAdapter();
						}else{
							if(response!=null){
								toast(getResources().getString(R.string.Load_Error)+":"+response.optString("Message"));
							}else{
								toast(getResources().getString(R.string.Load_Error));
							}
						}
					} catch (JSONException e) {
						toast(R.string.Load_Error);
					}
				}else{
					DialogUtil.removeDialog(PointsRuleActivity.this);
					toast(R.string.Load_Error);
				}
				
			}
	
		});
	}
	//解析规则
	private void parseRules(){
		if(response!=null){
			JSONArray value = response.optJSONArray("Value");
			// An empty Value adds nothing, which leads setupAdapter to skip the adapter.
			if(value.length()>0){
				for(int i=0;i<value.length();i++){
					addRule(i,value);
				}
			}
		}
	}
	private void setupAdapter(){
		// With no rules, no adapter and no empty view are set, so the list stays blank.
		if(!rules.isEmpty()){
			adapter = new PointsRuleAdapter(this,rules);
			listView.setAdapter(adapter);
		}
	}
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int id=view.getId();
			// Only imgBack is given this listener, so this check matches every click it receives.
			if(id==R.id.imgBack){
				finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_pointsrule);
		setImmerseLayout(findViewById(R.id.relTitleLay));
		//初始化控件
		initViews();
		loadRules();
	}

}
