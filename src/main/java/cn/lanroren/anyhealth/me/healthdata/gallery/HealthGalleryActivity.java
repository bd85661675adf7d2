/*
 * Lists the user's health-photo records page by page from service method 2061, and lets the user
 * view a photo or take a new one with the camera. onResume empties the shared dataList and loads
 * the first page unless the user is coming back from the photo viewer; each footer pull loads the
 * next page, with the current item count as offset. The camera button writes to a file named by
 * photoName, a static field also kept in the instance state. onActivityResult renames that file,
 * makes a thumbnail and opens UploadIMGActivity on a background thread.
 */
package cn.lanroren.anyhealth.me.healthdata.gallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.HealthGalleryAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.gallery.ViewIMGAty;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthGalleryActivity extends BaseActivity implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	ImageView backButton;
	TextView titleView;
	ImageView cameraButton;
	PullToRefreshView refreshView;
	final int pageSize = 10;
	ListView listView = null;
	TextView emptyView = null;
	/**
	 * Static and also saved in onSaveInstanceState, so the name chosen before the camera starts is
	 * still known when its result arrives, even if the activity was recreated.
	 */
	static String photoName;
	HealthGalleryAdapter adapter = null;
	List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	int totalCount = 0;
	int pageIndex = 0;
	Handler handler = new Handler();
	/**
	 * True while the photo viewer is open so onResume keeps the list; only a camera result sets it
	 * back to false.
	 */
	Boolean returningFromViewer=false;

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.imgBack)
				HealthGalleryActivity.this.finish();
			else if (view.getId() == R.id.imgOpe) {
				// The camera opens only when external storage is mounted; the photo folder is
				// created if missing.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED))
					toast(R.string.SD_Unable);
				else {
					File piIMG = new File(Constant.HealthPIC);
					if (!piIMG.exists())
						piIMG.mkdirs();
					// Capture-time name; onActivityResult moves the file to a second timestamp
					// taken on return.
					photoName = SFDateUtil.getStringByFormat(Calendar
							.getInstance().getTime(), "yyyyMMddHHmmss");
					// A content Uri of the app's file provider: a file Uri may not leave the app.
					Uri originaluri = FileProvider.getUriForFile(HealthGalleryActivity.this,
							getPackageName() + ".updateprovider", new File(piIMG, photoName + ".image"));
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, originaluri);
					// Request code 1 is the one onActivityResult checks.
					startActivityForResult(intent, 1);
				}

			}
		}
	};

	/**
	 * 获得健康相册照片数据
	 */
	private void loadPics() {
		// The offset is the number of rows already shown: with 20 rows the request asks for
		// startRowIndex=20, maximumRows=10. onResume clears the list first, so a fresh load starts
		// at 0.
		int skip = adapter.getCount();
		int take = pageSize;

		DialogUtil.showProgressDialog(HealthGalleryActivity.this,
				R.drawable.progress_circular, getResources().getString(
						R.string.Loading));
		SFAccessQueue.getInstance().setOnTextCall(
				"2061",
				this,
				"method=2061&guid=" + getGUID() + "&startRowIndex=" + skip
						+ "&maximumRows=" + take, null, true, true,
				new SFResonseListener() {
					@Override
					protected void onSuccess(Object o) {
						/********************************************************
						 * Json数据格式
						 *
						 * 注：Value : 单个json键-值： MID：图片ID
						 *
						 *******************************************************/
						if (o != null) {
							JSONObject result = (JSONObject) o;
							try {

								if (result.getBoolean("Result")) {
									HealthGalleryActivity.this.totalCount = result
											.getInt("RowCount");
									JSONArray array = result.getJSONArray("Value");

									if (array != null && array.length() > 0) {
										for (int j = 0; j < array.length(); j++) {
											HashMap<String, String> map = new HashMap<String, String>();
											// MID and SCSJ are read with get, so an item lacking
											// either throws JSONException, caught below with
											// Load_Error; items added before it stay in dataList.
											// DJMC and DJSJ default to "".
											map.put("MID", array.getJSONObject(j).get("MID").toString());
											map.put("DJMC", array.getJSONObject(j).has("DJMC") ? array.getJSONObject(j).get("DJMC").toString() : "");
											map.put("SCSJ", array.getJSONObject(j).get("SCSJ").toString());
											map.put("DJSJ", array.getJSONObject(j).has("DJSJ") ? array.getJSONObject(j).get("DJSJ").toString() : "");
											dataList.add(map);
										}

									}
									// Notified even for an empty page so the list and its empty
									// view refresh.
									adapter.notifyDataSetChanged();
								} else {
									toast(result.getString("Message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								toast(R.string.Load_Error);
							}
						} else {
							toast(R.string.Load_Error);
						}
						DialogUtil.removeDialog(HealthGalleryActivity.this);
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Taken when the result arrives, so the stored name differs from photoName, which was
		// taken when the camera started.
		final String timestamp = (SFDateUtil.getStringByFormat(Calendar
				.getInstance().getTime(), "yyyyMMddHHmmss"));
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			returningFromViewer = false;
			// The file move and thumbnail run off the main thread; UploadIMGActivity receives only
			// the new base name.
			new Thread() {//当photoName已经获取，且结果返回成功的情况下
				@Override
				public void run() {
					// 改名字为yyyyMMddHHmmss
					SFBitMapUtil.MovePIC(Constant.HealthPIC + photoName
							+ ".image", Constant.HealthPIC + timestamp
							+ ".image", false);
					// 生成缩略图
					SFBitMapUtil.SaveThumbnail(Constant.HealthPIC,
							Constant.HealthPIC, timestamp);

					Intent intent = new Intent(HealthGalleryActivity.this,
							UploadIMGActivity.class);
					intent.putExtra("picName", timestamp);
					startActivity(intent);
				}

			}.start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores only when the static field is null, as after the process restarted; otherwise
		// the static value is kept.
		if (savedInstanceState != null && photoName == null)
			photoName = savedInstanceState.getString("photoName");
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_healthgallery);
		setImmerseLayout(findViewById(R.id.relTitleLay));

		backButton = (ImageView) findViewById(R.id.imgBack);
		backButton.setOnClickListener(clickListener);
		titleView = (TextView) findViewById(R.id.txtTitle);
		titleView.setText(R.string.Gallery);
		cameraButton = (ImageView) findViewById(R.id.imgOpe);
		cameraButton.setImageResource(R.drawable.button_selector_camera);
		cameraButton.setOnClickListener(clickListener);

		emptyView = (TextView) findViewById(R.id.txtLstempty);
		refreshView = (PullToRefreshView) findViewById(R.id.pullPiclst);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

		listView = (ListView) findViewById(R.id.lvPiclst);
		adapter = new HealthGalleryAdapter(HealthGalleryActivity.this, dataList);
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// MID is trimmed first; a blank MID shows Empty_Pic instead of opening the viewer.
				if (!TextUtils.isEmpty(dataList.get(position).get("MID").trim())) {
					//返回时不重新加载列表
					returningFromViewer = true;
					Intent intent = new Intent(HealthGalleryActivity.this,
							ViewIMGAty.class);
					// The viewer gets the stored guid from the SFAnyhealth preferences, a
					// one-element file-name array starting at index 0, and Constant.Cache as the
					// place to save the image.
					intent.putExtra("Guid", new ShareUtil(HealthGalleryActivity.this,
							"SFAnyhealth").getStringValue("guid", ""));// guid
					intent.putExtra("LocalPath", Constant.Cache);//向ViewIMGAty传递指定图片保存至缓存
					intent.putExtra("FileName",
							new String[] { dataList.get(position).get("MID").trim() });
					intent.putExtra("ImageIndex", 0);
					startActivity(intent);
				} else
					toast(R.string.Empty_Pic);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoName", photoName);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a 1-second delay the next page is requested; the footer completes right after the
		// request is queued, before its reply arrives.
		refreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
                loadPics();
				refreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull only ends its animation after 1 second and does not reload; a full reload
		// happens in onResume.
		refreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	@Override
	protected void onResume() {

		// Returning from the viewer keeps the loaded list. The flag is not reset here, so later
		// resumes also skip the reload until a camera result clears it; that result arrives before
		// onResume, so returning from the camera reloads.
		if (!returningFromViewer) {
			dataList.clear();
			adapter.notifyDataSetChanged();
			loadPics();
		}
		super.onResume();
	}
}
