/*
 * Shows the user's points history as a paged list, together with the remaining balance and a link
 * to the rules screen. onCreate binds the views, draws the circular photo, requests the balance
 * (method 3162) and calls reloadData, which resets paging and asks for the first ten history rows
 * (method 3161). Each successful page is kept in response; appendItems copies its rows into items,
 * and the adapter is then either built (first page) or notified (later pages). pageLoading keeps
 * footer pulls from starting a second page request while one is running, and the offset of the
 * next page is taken from how many items are already held.
 */
package cn.lanroren.anyhealth.me.point;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.PointsDetailAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.model.PointsDetailItem;
import cn.lanroren.anyhealth.util.OtherUtil;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointsDetailActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener{
	private TextView txtTitle;
	private ImageView imgBack;
	private ImageView imgPhoto;
	private TextView txtRemainingPoints;
	private TextView txtPointsRule;
	private PullToRefreshView refreshView;
	private ListView lvPointsDetail;
	private TextView txtNoData;
	private JSONObject response;
	private PointsDetailAdapter adapter;
	/**
	 * Row offset sent with the 3161 request; 0 also tells onSuccess to build the adapter instead
	 * of just notifying it.
	 */
	private int startRowIndex = 0;
	/**
	 * Set by loadData and cleared in both of its callbacks; onFooterRefresh ignores pulls while it
	 * is true.
	 */
	private boolean pageLoading = false;
	/**
	 * The list handed to PointsDetailAdapter; later pages are appended to it and the adapter is
	 * only notified.
	 */
	private List<PointsDetailItem> items = new ArrayList<PointsDetailItem>();
	private void initViews(){
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.My_Points);
		imgBack = (ImageView)findViewById(R.id.imgBack);
		imgBack.setOnClickListener(clickListener);
		//圆形头像
		imgPhoto = (ImageView)findViewById(R.id.imgPhoto);
		//剩余积分
		txtRemainingPoints = (TextView)findViewById(R.id.txtRemainingPoints);
		//积分规则
		txtPointsRule = (TextView)findViewById(R.id.txtPointsrule);
		txtPointsRule.setOnClickListener(clickListener);
		
		//刷新View
		refreshView = (PullToRefreshView)findViewById(R.id.PointsDetailRefreshView);
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		//积分详情
		lvPointsDetail = (ListView)findViewById(R.id.lvPointsDetail);
		//没有数据
		txtNoData = (TextView)findViewById(R.id.txtNoData);
	}
	//添加积分详情Item
	private void addItem(int i,JSONArray value){
		PointsDetailItem item = new PointsDetailItem();
		// A row that is not a JSON object is logged and skipped, so a page can add fewer items
		// than it returned.
		try {
			JSONObject detail = value.getJSONObject(i);
			//积分类型
			item.setJFLX(detail.optString("JFLX_Text", ""));
			//积分时间
			item.setJFSJ(detail.optString("JFSJ", ""));
			//積分數量
			item.setJFSL(detail.optString("JFSL", ""));
			//累计积分
			item.setLJJF(detail.optString("LJJF", ""));
			items.add(item);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//加载数据
	private void loadData(String method,String request,boolean showDialog){
		if(showDialog){
			DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
		}
		// Set before the request goes out, so a footer pull made while waiting is dropped rather
		// than requesting the same offset twice.
		pageLoading = true;
		SFAccessQueue.getInstance().setOnTextCall(method,this,request,null,true,true,new SFResonseListener() {

			@Override
			protected void onFailure(String info) {
				pageLoading = false;
				DialogUtil.removeDialog(PointsDetailActivity.this);
				toast(info);
			}

			@Override
			protected void onSuccess(Object response) {
				pageLoading = false;
				if(response!=null){
					DialogUtil.removeDialog(PointsDetailActivity.this);
					JSONObject obj = (JSONObject)response;
					try {
						// getBoolean throws if Result is missing or not a boolean, which ends in
						// the Load_Error toast below.
						if(obj!=null && obj.getBoolean("Result")){
							PointsDetailActivity.this.response = obj;
							appendItems();
							// A footer pull after an empty first page still sends offset 0
							// (items.size() is 0), so it also comes here and builds the adapter.
							if(startRowIndex==0){
								setupAdapter();
							}else{
								
								adapter.notifyDataSetChanged(); 
							}
						}else{
							if(obj!=null){
								toast(getResources().getString(R.string.Load_Error)+":"+obj.optString("Message"));
							}else{
								toast(getResources().getString(R.string.Load_Error));
							}
						}
					} catch (JSONException e) {
						toast(R.string.Load_Error);
					}
				}else{
					DialogUtil.removeDialog(PointsDetailActivity.this);
					toast(R.string.Load_Error);
				}
			}
	
		});
	}
	//重新加载
	private void reloadData(){
		startRowIndex = 0;
		// Old rows are cleared and shown as cleared before the request; adapter is still null on
		// the very first load.
		if(!items.isEmpty()){items.clear();if(adapter!=null)adapter.notifyDataSetChanged();}
		// Page size of 10 must match the full-page test in appendItems.
		String request = "method="+"3161"+"&guid="+getGUID()+"&startRowIndex="+startRowIndex+"&maximumRows=10";
		loadData("3161",request,true);
	}
	//读取剩余积分
	private void loadRemainingPoints(){
		String request = "method="+"3162"+"&guid="+getGUID();
		SFAccessQueue.getInstance().setOnTextCall("3162",this,request,null,true,true,new SFResonseListener() {

			@Override
			protected void onFailure(String info) {
				toast(info);
			}

			@Override
			protected void onSuccess(Object response) {
				if(response!=null){
					JSONObject obj = (JSONObject)response;
					try {
						if(obj.getBoolean("Result")){
							// A missing Value makes getString throw, and the catch shows
							// Load_Error.
							txtRemainingPoints.setText(obj.getString("Value"));
						}else{
							toast(obj.optString("Message"));
						}
					} catch (JSONException e) {
						toast(R.string.Load_Error);
					}
				}else{
					toast(R.string.Load_Error);
				}
			}
	
		});
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.imgBack){
				finish();
			}else if(id==R.id.txtPointsrule){
				gotoActivity(PointsRuleActivity.class);
			}
		}
	};
	//填充详情数据
	private void appendItems(){
		if(response!=null){
			JSONArray value = response.optJSONArray("Value");
			// Exactly 10 rows means a full page and possibly more to come; 1 to 9 rows, e.g. 7,
			// are appended and AllLoad is shown as the last page; 0 rows only shows AllLoad.
			if(value.length()==10){
				for(int i=0;i<10;i++){
					addItem(i, value);
				}
			}else if(value.length()>0 && value.length()<10){
				for(int i=0;i<value.length();i++){
					addItem(i, value);
				}
				toast(R.string.AllLoad);
			}else if(value.length()==0){
				toast(R.string.AllLoad);
			}
		}
	}
	private void setupAdapter(){
		// An empty first page leaves adapter null and shows txtNoData as the ListView's empty
		// view.
		if(!items.isEmpty()){
			adapter = new PointsDetailAdapter(items,this);
			lvPointsDetail.setAdapter(adapter);
			txtNoData.setVisibility(View.GONE);
		}else{
			lvPointsDetail.setEmptyView(txtNoData);
			txtNoData.setVisibility(View.VISIBLE);
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_pointsdetail);
		setImmerseLayout(findViewById(R.id.relTitleLay));
		initViews();
		// The photo value comes from the "SFAnyhealth" preferences under "photo", with an empty
		// default.
		OtherUtil.setCirclePhoto(this,imgPhoto,getGUID(),new ShareUtil(PointsDetailActivity.this,"SFAnyhealth").getStringValue("photo", ""));
		// The balance and history requests run independently; neither waits for the other.
		loadRemainingPoints();
		reloadData();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		//上拉刷新获取更多数据
		if(pageLoading){
			refreshView.onFooterRefreshComplete();
			return;
		}
		// With 20 items held, the next request asks for up to ten rows starting at offset 20.
		startRowIndex = items.size();
		String request = "method="+"3161"+"&guid="+getGUID()+"&startRowIndex="+startRowIndex+"&maximumRows=10";
		loadData("3161",request,false);
		// The footer spinner is hidden after a fixed 3 seconds, whether or not the response has
		// arrived by then.
		refreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshView.onFooterRefreshComplete();
			}
		}, 3000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		//下拉刷新重新加载数据
		refreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The reload starts 3 seconds after the pull, and the header spinner is hidden
				// right after the request is sent, not when it completes.
				reloadData();
				refreshView.onHeaderRefreshComplete();
			}
		}, 3000);
	}
}
