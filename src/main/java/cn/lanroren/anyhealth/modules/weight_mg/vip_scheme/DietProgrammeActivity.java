/*
 * Shows the diet plan for one record. It reads LSID and dtCDRQ from the launching intent, asks the
 * service for method 3717, and turns the SSCB1, SSCB3 and SSCB5 arrays into grouped item lists.
 * Each group is built twice: once without 橄榄油 and 精盐, and once with every item. Both versions are
 * flattened into "SSCB,CPID,SSSL;" strings and packed with the group titles into one Bundle. That
 * Bundle is shared by a recipe fragment and a calories fragment, which are placed in two tabs only
 * once a non-null response arrives. The text link in the title bar opens the history screen and
 * closes this one.
 */
package cn.lanroren.anyhealth.modules.weight_mg.vip_scheme;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.PageAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.model.SSCBInfo;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.DialogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 饮食推荐方案
 */
public class DietProgrammeActivity extends BaseActivity {
	/**
	 * Record id taken from the "LSID" extra; 0 when the extra is absent.
	 */
	private  int lsId;
	private TextView titleView;
	/**
	 * Date string from the "dtCDRQ" extra; if it is absent, Java string concatenation puts "null"
	 * into the request.
	 */
	private  String cdrq;
	private TextView contentView;
	private ImageView backView;
	private Intent intent;
	/**
	 * One title per group, at the same index as the matching list in itemLists and itemListsAlt.
	 */
	private List<String> groupTitles;
	/**
	 * Groups with the oil and salt items filtered out; this is the list passed to the fragments.
	 */
	private  List<List<SSCBInfo>> itemLists ;
	/**
	 * The same groups with every item kept, used only to build mDatas.
	 */
	private List<List<SSCBInfo>> itemListsAlt ;
	private List<SSCBInfo> currentGroup;
	private List<SSCBInfo> currentGroupAlt;
    /**
     * Filtered data string returned by getDatas; null until the response has been processed.
     */
    public   String mData;
	/**
	 * Unfiltered data string, built the same way as mData but from itemListsAlt.
	 */
	public   String mDatas;

	private JSONArray sscb1Array;
	private JSONArray sscb3Array;
	private JSONArray sscb5Array;

	private String mDataText;
	private String mDatasText;
	private Bundle args;

	private Fragment caloriesFragment;
	private Fragment recipeFragment;
	private ViewPager pager;
	private TabLayout tabLayout;

	private int pageOffset=0;
	private int pageIndex=0;
	private List<String> tabTitles = new ArrayList<String>();
	private List<Fragment> fragments = new ArrayList();
	private int selectedTab=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_dietprogramme);
		setImmerseLayout(findViewById(R.id.relTitleLay));
		initViews();
		setListeners();

	}

	/**
	 * 初始化界面UI
	 */
	private void initViews() {
		intent = getIntent();
		lsId = intent.getIntExtra("LSID",0);
		cdrq = intent.getStringExtra("dtCDRQ");
		titleView = (TextView) findViewById(R.id.txtTitle);
		contentView = (TextView) findViewById(R.id.txtContent);
		backView = (ImageView) findViewById(R.id.imgBack);



		pager=(ViewPager)findViewById(R.id.vPager);
		tabLayout=(TabLayout)findViewById(R.id.tabs);


		titleView.setText(R.string.vip_diet);
		contentView.setText("推荐历史");
		caloriesFragment=new CaloriesFragment();
		recipeFragment=new RecipeFragment();

		groupTitles = new ArrayList<String>();
		itemLists = new ArrayList<List<SSCBInfo>>();
		itemListsAlt = new ArrayList<List<SSCBInfo>>();

		getVIPSSFA();
	}

	/**
	 * Appends one meal group to all three lists at once, so their indexes stay aligned. The title
	 * comes from the first element's SSCB_Text. A null array adds nothing to any list, so a group
	 * the response leaves out simply disappears from the tabs.
	 */
	private void addSscbGroup(final JSONArray jsonArray) {
		if (jsonArray != null) {
			currentGroup = new ArrayList<>();
			groupTitles.add(jsonArray.optJSONObject(0).optString("SSCB_Text"));
			for (int j = 0; j < jsonArray.length(); j++) {
				// Items whose CPMC is 橄榄油 or 精盐 are dropped here only; the second loop below keeps
				// them.
				if(!jsonArray.optJSONObject(j).optString("CPMC").equals("橄榄油")&&!jsonArray.optJSONObject(j).optString("CPMC").equals("精盐")){
					SSCBInfo sscbInfo = new SSCBInfo();
					sscbInfo.setCPID(jsonArray.optJSONObject(j).optInt("CPID"));
					sscbInfo.setCPMC(jsonArray.optJSONObject(j).optString("CPMC"));
					sscbInfo.setSSCB(jsonArray.optJSONObject(j).optInt("SSCB"));
					sscbInfo.setSSCB_Text(jsonArray.optJSONObject(j).optString("CPMC"));
					sscbInfo.setSSXH(jsonArray.optJSONObject(j).optInt("SSXH"));
					sscbInfo.setSSSL(jsonArray.optJSONObject(j).optInt("SSSL"));
					sscbInfo.setCPTP(jsonArray.optJSONObject(j).optString("CPTP"));
					sscbInfo.setSLDW_Text(jsonArray.optJSONObject(j).optString("SLDW_Text"));
					currentGroup.add(sscbInfo);
				}
			}
			itemLists.add(currentGroup);
			currentGroupAlt = new ArrayList<>();
			// Rebuilds the whole array without the name filter, so currentGroupAlt can be longer
			// than currentGroup.
			for (int k = 0; k < jsonArray.length(); k++) {
				SSCBInfo sscbInfo1 = new SSCBInfo();
				sscbInfo1.setCPID(jsonArray.optJSONObject(k).optInt("CPID"));
				sscbInfo1.setCPMC(jsonArray.optJSONObject(k).optString("CPMC"));
				sscbInfo1.setSSCB(jsonArray.optJSONObject(k).optInt("SSCB"));
				sscbInfo1.setSSCB_Text(jsonArray.optJSONObject(k).optString("CPMC"));
				sscbInfo1.setSSXH(jsonArray.optJSONObject(k).optInt("SSXH"));
				sscbInfo1.setSSSL(jsonArray.optJSONObject(k).optInt("SSSL"));
				sscbInfo1.setCPTP(jsonArray.optJSONObject(k).optString("CPTP"));
				sscbInfo1.setSLDW_Text(jsonArray.optJSONObject(k).optString("SLDW_Text"));


				currentGroupAlt.add(sscbInfo1);
			}
			itemListsAlt.add(currentGroupAlt);

		}

	}

	/**
	 * 设置界面控件监听
	 */
	private void setListeners() {
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoActivity(DietProgrammehistoryActivity.class);
				finish();
			}
		});
	}

	/**
	 * 取值方法
	 * */
	public  String getDatas(){
		// Returns the filtered string, for example "1,5,2;3,7,1", or null before the request has
		// succeeded.
		return mData;
	}

	public  void getVIPSSFA(){

		DialogUtil.showProgressDialog(this, R.drawable.progress_circular,
				getResources().getString(R.string.Loading));
		// The query passes the session guid, the record id and the date to method 3717.
		final String params="method=3717&guid="+getGUID()+"&iLSID="+lsId+"&dtCDRQ="+cdrq;
		SFAccessQueue.getInstance().setOnTextCall("", this, params, null, true, true,
				new SFResonseListener() {

					@Override
					protected void onSuccess(Object data) {
						DialogUtil.removeDialog(DietProgrammeActivity.this);
						if (data != null) {
							JSONObject response = (JSONObject) data;
							// When Result is false, no groups are added, but the code below still
							// runs and builds both tabs with empty strings and lists.
							if (response.optBoolean("Result")) {
								sscb1Array = response.optJSONArray("SSCB1");
								sscb3Array = response.optJSONArray("SSCB3");
								sscb5Array = response.optJSONArray("SSCB5");
								addSscbGroup(sscb1Array);
								addSscbGroup(sscb3Array);
								addSscbGroup(sscb5Array);
							}
							// Flattens every filtered item in group order. For example, groups
							// [[SSCB 1, CPID 5, SSSL 2]] and [[3, 7, 1]] produce "1,5,2;3,7,1;".
							StringBuilder sb = new StringBuilder();
							for (int i = 0; i < itemLists.size(); i++) {
								for (int j = 0; j < itemLists.get(i).size(); j++) {
									sb.append(itemLists.get(i).get(j).getSSCB()).append(",").append(itemLists.get(i).get(j).getCPID()).append(",").append(itemLists.get(i).get(j).getSSSL()).append(";");
								}
							}
							mDataText = sb.toString();
							// Removes the trailing ";" so the example becomes "1,5,2;3,7,1"; an
							// empty builder is left as "".
							if (!TextUtils.isEmpty(sb)) {
								mDataText = mDataText.substring(0, mDataText.length() - 1);
							}
							mData=mDataText;
							StringBuilder sbs = new StringBuilder();
							for (int i = 0; i < itemListsAlt.size(); i++) {
								for (int j = 0; j < itemListsAlt.get(i).size(); j++) {
									sbs.append(itemListsAlt.get(i).get(j).getSSCB()).append(",").append(itemListsAlt.get(i).get(j).getCPID()).append(",").append(itemListsAlt.get(i).get(j).getSSSL()).append(";");
								}
							}
							mDatasText = sbs.toString();
							if (!TextUtils.isEmpty(sbs)) {
								mDatasText = mDatasText.substring(0, mDatasText.length() - 1);

							}
							mDatas=mDatasText;
							args = new Bundle();
							args.putString("mData", mDataText);
							args.putString("mDatas", mDatasText);
							// The cast holds because initViews created groupTitles as an
							// ArrayList.
							args.putStringArrayList("grouplist", (ArrayList<String>) groupTitles);
							args.putSerializable("itemlist", (Serializable) itemLists);


							// The recipe page is added first and the calories page second,
							// matching the order of tabTitles below; both fragments receive the
							// same Bundle.
							fragments.add(recipeFragment);
							fragments.add(caloriesFragment);
							recipeFragment.setArguments(args);
							caloriesFragment.setArguments(args);
							tabTitles.add(getResources().getString(R.string.vip_diet_today));
							tabTitles.add(getResources().getString(R.string.Diet_Untrition));
							tabLayout.setPadding(0,0,0,2);
							tabLayout.addTab(tabLayout.newTab().setText((CharSequence)tabTitles.get(0)));
							tabLayout.addTab(tabLayout.newTab().setText((CharSequence)tabTitles.get(1)));
							PageAdapter pageAdapter = new PageAdapter(getSupportFragmentManager(), fragments, tabTitles);
							// The tabs are only populated here, so until the response arrives the
							// pager has no adapter.
							pager.setAdapter(pageAdapter);
							tabLayout.setupWithViewPager(pager);

						}
					}


					@Override
					protected void onFailure(String msg) {
						// On failure only the dialog is removed; no tabs or pages are created.
						super.onFailure(msg);
						DialogUtil.removeDialog(DietProgrammeActivity.this);
					}
				});


	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
