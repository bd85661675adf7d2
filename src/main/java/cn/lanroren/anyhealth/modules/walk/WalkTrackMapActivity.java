/*
 * Shows one stored workout on a Baidu map: its way points as a line between start and stop
 * markers, plus its date, distance, duration and average pace. It also lets the user share a
 * picture of the map and stats. onCreate initializes the map SDK before inflating the layout, then
 * runs initViews, addCustomElements and fillWorkoutInfo in that order, all keyed by the
 * "workoutid" extra. addCustomElements leaves the track's bounding box in the min/max fields,
 * which fitMapToTrack reads once the map reports it has loaded. Pause, resume and destroy are
 * forwarded to mapView.
 */
package cn.lanroren.anyhealth.modules.walk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.ext.share.SFShare;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class WalkTrackMapActivity extends BaseActivity {
	MapView mapView;
	BaiduMap baiduMap;

	private ImageView backButton;
	private TextView titleView;
	private Intent intent;
	private int workoutId;
	private TextView paceView;
	private TextView distanceView;
	private TextView timeView;
	private FrameLayout mapContainer;
	/**
	 * Replaced by DataHelper.getWayPoints; each entry must hold "latitude" and "longitude" as
	 * decimal strings.
	 */
	private List<HashMap<String, String>> wayPoints = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> pointInfo = null;
	private List<LatLng> pathPoints = new ArrayList<LatLng>();
	private HashMap<String, String> workoutDetail = new HashMap<String, String>();

	private ImageView shareButton;
	private SFShare shareHelper;

	/**
	 * Bounding box of the track, filled by addCustomElements and read by fitMapToTrack.
	 */
	private double maxLat;
	private double minLat;
	private double maxLng;
	private double minLng;
	private double currentLat;
	private double currentLng;

	/**
	 * The canvas is as wide as one and as tall as second, filled with color. one is drawn flush
	 * with the bottom and second over the top, e.g. a 1500-tall snapshot in a 1920-tall canvas
	 * starts at y=420. Returns null if either bitmap is null.
	 */
	private Bitmap mergeBitmaps(Bitmap one, Bitmap second, Activity activity,
			int color) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Bitmap bitmap = null;

		if (one != null && second != null) {

			int oneHeight = one.getHeight();
			int oneWidth = one.getWidth();

			int secondHeight = second.getHeight();
			int secondWidth = second.getWidth();

			// 以one的宽度、second的高度创建画布，one贴底绘制，second覆盖在顶部
			bitmap = Bitmap.createBitmap(oneWidth, secondHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(color);
			canvas.drawBitmap(one, 0, secondHeight - oneHeight, null);
			canvas.drawBitmap(second, 0, 0, null);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();

		}
		return bitmap;

	}

	/**
	 * 填充路线统计信息
	 */
	private void fillWorkoutInfo() {

		// When a workout is found, distance is divided by 1000 and shown with two decimals, e.g.
		// 5234 shows 5.23; startTime and duration must parse as ints.
		workoutDetail = DataHelper.getWorkout(workoutId, this);
		if (workoutDetail != null) {
			titleView.setText(SFDateUtil.SecondsToTime(
					Integer.parseInt(workoutDetail.get("startTime")),
					"yyyy-MM-dd HH:mm"));

			distanceView.setText(String.format("%.2f",
					Double.parseDouble(workoutDetail.get("distance")) / 1000d));
			timeView.setText(SFDateUtil.secToTime(Integer.parseInt(workoutDetail.get("duration"))));
			// Pace comes from WalkModule.getAvgPace with the duration and the distance divided by
			// 1000, then is formatted as minutes and seconds.
			paceView.setText(SFDateUtil.formatMinAndSec(WalkModule.getAvgPace(
					Integer.parseInt(workoutDetail.get("duration")), Double
							.parseDouble(workoutDetail.get("distance")) / 1000d)));
		}

	}

	/**
	 * 初始化视图
	 */
	private void initViews() {

		backButton = (ImageView) findViewById(R.id.imgBack);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WalkTrackMapActivity.this.finish();
			}
		});

		mapContainer = (FrameLayout) findViewById(R.id.flGPSTrackMap);
		paceView = (TextView) findViewById(R.id.txtPace);
		distanceView = (TextView) findViewById(R.id.txtDistance);
		timeView = (TextView) findViewById(R.id.txtTime);

		shareButton = (ImageView) findViewById(R.id.imgOpe);
		shareButton.setBackgroundResource(R.drawable.button_selector_share);
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new SFShare is made on each tap; the snapshot arrives asynchronously, so the
				// file name is fixed before the callback runs.
				shareHelper = new SFShare(WalkTrackMapActivity.this,
						Constant.WX_APP_ID, Constant.QQ_APP_ID, 2);
				final String localFileName = UUID.randomUUID().toString();
				baiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {

					@Override
					public void onSnapshotReady(Bitmap map) {
						// The map snapshot is merged with a render of mapContainer on a light grey
						// background, saved as a PNG under Constant.Cache with the random name,
						// and that path is shared.
						Bitmap viewBitmap = SFBitMapUtil
								.createViewBitmap(mapContainer);
						Bitmap mergedMap = mergeBitmaps(map, viewBitmap,
								WalkTrackMapActivity.this, 0xFFE9E9E9);
						SFBitMapUtil.savePic(mergedMap, Constant.Cache,
								localFileName + ".png");

						shareHelper.SharePic(Constant.Cache + localFileName
								+ ".png");
					}

				});

			}
		});

		titleView = (TextView) findViewById(R.id.txtTitle);

		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();

	}

	/**
	 * 视图自适应
	 */
	private void fitMapToTrack() {

		// The box built from the min and max corners is applied so that the whole track fits in
		// view; it is skipped when no way point list was loaded.
		if (wayPoints != null) {
			LatLng southwest = new LatLng(minLat, minLng);
			LatLng northeast = new LatLng(maxLat, maxLng); 
			LatLngBounds bounds = new LatLngBounds.Builder()
			   .include(southwest)
			   .include(northeast).build();

			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(bounds);
			baiduMap.setMapStatus(mapStatusUpdate);

		}
	}

	/**
	 * 向地图添加标记和路线
	 */
	public void addCustomElements() {

		wayPoints = DataHelper.getWayPoints(workoutId, this);
		// A non-null list must hold at least one point, since its first and last entries are read
		// for the markers.
		if (wayPoints != null) {

			// 添加起点
			double startLat = Double.parseDouble(wayPoints.get(0).get(
					"latitude"));
			double startLng = Double
					.parseDouble(wayPoints.get(0).get("longitude"));
			initOverLay(startLat, startLng, R.mipmap.position_start);

			// The box is seeded from the first point so min and max compare against a real
			// coordinate instead of the fields' zero defaults.
			minLat = Double
					.parseDouble(wayPoints.get(0).get("latitude"));
			minLng = Double.parseDouble(wayPoints.get(0)
					.get("longitude"));
			maxLat = minLat;
			maxLng = minLng;

			for (HashMap<String, String> item : wayPoints) {
				currentLat = Double.parseDouble(item.get("latitude"));
				currentLng = Double.parseDouble(item.get("longitude"));
				LatLng point = new LatLng(currentLat, currentLng);
				pathPoints.add(point);

				maxLat = currentLat > maxLat ? currentLat : maxLat;
				minLat = currentLat < minLat ? currentLat : minLat;

				maxLng = currentLng > maxLng ? currentLng : maxLng;
				minLng = currentLng < minLng ? currentLng : minLng;

			}
			// A line needs two or more points; a single point is drawn as a dot of radius 10
			// instead.
			if (pathPoints.size() > 1) {

				// 添加线路
				PolylineOptions polylineOption = new PolylineOptions().width(10)
						.color(0xFF0793F5).points(pathPoints);
				baiduMap.addOverlay(polylineOption);

			} else if (pathPoints.size() == 1) {

				DotOptions options = new DotOptions().center(pathPoints.get(0))
						.radius(10).color(0xFF0000FF);
				baiduMap.addOverlay(options);

			}

			// 添加终点
			double stopLat = Double.parseDouble(wayPoints.get(
					wayPoints.size() - 1).get("latitude"));
			double stopLng = Double.parseDouble(wayPoints.get(
					wayPoints.size() - 1).get("longitude"));
			// initOverLay centres the map on each marker it adds, so the map stays centred on the
			// stop point until fitMapToTrack runs.
			initOverLay(stopLat, stopLng, R.mipmap.position_stop);

		}
	}

	public void initOverLay(double latitude, double longitude, int image) {
		LatLng latLng = new LatLng(latitude, longitude);
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
				.fromResource(image);
		MarkerOptions option = new MarkerOptions().position(latLng).icon(
				bitmapDescriptor);
		baiduMap.addOverlay(option);
		MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);
		baiduMap.setMapStatus(update);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		// The SDK is initialized before setContentView because the layout holds a MapView.
		SDKInitializer.initialize(getApplicationContext());

		setContentView(R.layout.activity_walktrackmap);
		setImmerseLayout(findViewById(R.id.relTitleLay));

		intent = getIntent();
		workoutId = intent.getIntExtra("workoutid", 0);
		initViews();
		// addCustomElements needs baiduMap from initViews; the bounds it stores are applied later
		// in onResume's load callback.
		addCustomElements();
		fillWorkoutInfo();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// The bounds are applied only after the map reports it has loaded; the callback is
		// registered again on each resume.
		baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
				fitMapToTrack();
			}
		});
		
	}
}
