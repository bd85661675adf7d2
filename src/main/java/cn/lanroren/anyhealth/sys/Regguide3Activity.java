/*
 * Registration step that collects gender, birthday, height and weight, then sends them with the
 * nickname from the starting intent as a method=3022 request. onCreate must set shareUtil and
 * nickName before initViews, because later steps read both. Height and weight are chosen on
 * horizontal scroll views where each unit beyond a minimum of 25 takes 7 dip. The scroll listeners
 * and applyGenderDefaults write those values into text views. The birthday wheels fill
 * birthdayText. submitInfo reads all three text views, and on a true "Result" it saves the values
 * to preferences and opens MainActivity.
 */
package cn.lanroren.anyhealth.sys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFHorizontalScrollView;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：填写个人信息
 */
public class Regguide3Activity extends BaseActivity {

	private ImageView birthUpImage;// 生日展开图标
	private RelativeLayout commandLayout;// 提交命令按钮
	private TextView commandText;// 提交命令文字
	private Intent intent;
	/**
	 * Read from the "KHNC" intent extra in onCreate; sent as the nickname and saved on success.
	 */
	private String nickName;// 昵称
	private TextView birthdayText;// 出生时间
	private Button okButton;
	private LinearLayout birthLine;
	private LinearLayout inputBirthLayout;
	private Switch genderSwitch;
	/**
	 * These texts hold the chosen numbers as plain digits; submitInfo parses them with
	 * Double.parseDouble and Float.parseFloat.
	 */
	private TextView weightText, heightText;// 体重，身高
	private SFHorizontalScrollView heightScroll;
	private SFHorizontalScrollView weightScroll;

	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private View birthdayCutLine;

	private ShareUtil shareUtil;

	/**
	 * One listener shared by the back image, the birthday row, the wheel OK button and the submit
	 * layout, dispatched by view id.
	 */
	private OnClickListener clickListener = new OnClickListener() {// 单击事件

		@Override
		public void onClick(View v) {
			// 返回事件
			if (v.getId() == R.id.imgBack) {
				finish();
			}

			// 生日事件
			else if (v.getId() == R.id.lineBirth) {
				// Opening the picker shows the up icon and the wheels, and hides the divider line;
				// the btnOK branch reverses all three.
				birthUpImage.setVisibility(View.VISIBLE);
				inputBirthLayout.setVisibility(View.VISIBLE);
				birthdayCutLine.setVisibility(View.GONE);
			}

			// 生日控件确认按钮事件
			else if (v.getId() == R.id.btnOK) {
				// Builds text such as "1990年5月3日", which initDatePicker and submitInfo later parse
				// with the pattern "yyyy年MM月dd日".
				birthdayText.setText(yearWheel.getAdapter()
						.getItem(yearWheel.getCurrentItem())
						+ "年"
						+ monthWheel.getAdapter().getItem(
								monthWheel.getCurrentItem())
						+ "月"
						+ dayWheel.getAdapter()
								.getItem(dayWheel.getCurrentItem()) + "日");
				birthUpImage.setVisibility(View.GONE);
				inputBirthLayout.setVisibility(View.GONE);
				birthdayCutLine.setVisibility(View.VISIBLE);
			}

			// 提交事件
			else if (v.getId() == R.id.relCommand) {
				submitInfo();
			}

		}
	};

	/**
	 * 初始化控件
	 */
	private void initViews() {
		commandLayout = (RelativeLayout) findViewById(R.id.relCommand);
		commandLayout.setOnClickListener(clickListener);
		genderSwitch = (Switch) findViewById(R.id.swGender);
		genderSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				genderSwitch.isChecked();
				// Each tap re-applies the gender defaults, so any height or weight scrolled
				// earlier is overwritten.
				applyGenderDefaults();
			}
		});
		birthLine = (LinearLayout) findViewById(R.id.lineBirth);
		birthLine.setOnClickListener(clickListener);
		birthdayText = (TextView) findViewById(R.id.txtCSSJ);
		birthUpImage = (ImageView) findViewById(R.id.imgBirthUp);
		birthdayCutLine = findViewById(R.id.vBirthdayCutLine);
		inputBirthLayout = (LinearLayout) findViewById(R.id.lineInputBirth);

		// Must run after birthdayText is found, since initDatePicker reads its text to choose the
		// initial wheel date.
		initDatePicker();
		heightText = (TextView) findViewById(R.id.txtHeight);
		heightScroll = (SFHorizontalScrollView) findViewById(R.id.height_scroll);
		// Returning false leaves the scroll view to handle the touch itself; the listener only
		// starts the view's scroller task when the finger lifts.
		heightScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)// UP事件
				{
					heightScroll.startScrollerTask();
				}

				return false;
			}
		});
		heightScroll
				.setOnScrollStopListner(new SFHorizontalScrollView.OnScrollStopListner() {
					@Override
					public void onScrollChange(int scrollX) {
						// Maps scroll offset to height as dip / 7 + 25, truncated by integer
						// division: scrollX converted to 1015 dip gives 145 + 25 = 170, and 6 dip
						// still gives 25.
						if (scrollX == 0) {
							heightText.setText("25");// 最小值25
						} else {
							int scrollDIP = SFMobileUtil.px2dip(
									Regguide3Activity.this, scrollX);
							heightText.setText((scrollDIP / 7 + 25) + "");
						}
					}
				});

		weightText = (TextView) findViewById(R.id.txtWeight);
		weightScroll = (SFHorizontalScrollView) findViewById(R.id.weight_scroll);
		weightScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {// UP事件
					weightScroll.startScrollerTask();
				}
				return false;
			}
		});
		weightScroll
				.setOnScrollStopListner(new SFHorizontalScrollView.OnScrollStopListner() {
					@Override
					public void onScrollChange(int scrollX) {
						// Same 7-dip-per-unit mapping with minimum 25 as height, applied to
						// weight.
						if (scrollX == 0) {
							weightText.setText("25");// 最小值25
						} else {
							int scrollDIP = SFMobileUtil.px2dip(
									Regguide3Activity.this, scrollX);
							weightText.setText((scrollDIP / 7 + 25) + "");
						}
					}
				});
		// Called only after both scroll views and text views exist, because it sets the texts and
		// posts scrolls on the views.
		applyGenderDefaults();
		commandText = (TextView) findViewById(R.id.txtComand);
		commandText.setText("完成");
	}

	/**
	 * 按性别设置默认身高/体重
	 */
	private void applyGenderDefaults() {

		// Checked switch means defaults 170/60, and submitInfo sends sex "1"; unchecked means
		// 160/50 and sex "2".
		if (genderSwitch.isChecked()) {
			heightText.setText("170");
			weightText.setText("60");
			// 延迟300ms后滚动到默认值
			heightScroll.postDelayed(new Runnable() {
				@Override
				public void run() {
					heightScroll.scrollTo(
							(int) SFMobileUtil.dip2px(
									Regguide3Activity.this,
									(170 - 25) * 7), 0);
				}
			}, 300);
			weightScroll.postDelayed(new Runnable() {
				@Override
				public void run() {
					weightScroll.scrollTo(
							(int) SFMobileUtil.dip2px(
									Regguide3Activity.this,
									(60 - 25) * 7), 0);
				}
			}, 300);
		} else {
			// Defaults for the unchecked switch; offsets are (160 − 25) × 7 = 945 dip and (50 −
			// 25) × 7 = 175 dip.
			heightText.setText("160");
			weightText.setText("50");
			// 延迟300ms后滚动到默认值
			heightScroll.postDelayed(new Runnable() {
				@Override
				public void run() {
					heightScroll.scrollTo(
							(int) SFMobileUtil.dip2px(
									Regguide3Activity.this,
									(160 - 25) * 7), 0);
				}
			}, 300);
			weightScroll.postDelayed(new Runnable() {
				@Override
				public void run() {
					weightScroll.scrollTo(
							(int) SFMobileUtil.dip2px(
									Regguide3Activity.this,
									(50 - 25) * 7), 0);
				}
			}, 300);
		}
	}

	/**
	 * 初始化日期控件
	 */
	private void initDatePicker() {
		okButton = (Button) findViewById(R.id.btnOK);
		okButton.setOnClickListener(clickListener);

		int curSelectYear;// 当前选中的年
		int curSelectMonth;// 当前选中的月
		int curSelectDay;// 当前选中的日
		Calendar instance = Calendar.getInstance();
		// With no birthday yet the wheels start on today's date; otherwise they start on the date
		// parsed from the displayed text.
		if (TextUtils.isEmpty(birthdayText.getText())) {
			curSelectYear = instance.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so 1 is added to give months 1–12 for the wheel.
			curSelectMonth = instance.get(Calendar.MONTH) + 1;
			curSelectDay = instance.get(Calendar.DAY_OF_MONTH);
		} else {
			Calendar instance2 = Calendar.getInstance();
			instance2.setTime(SFDateUtil.getDateByFormat(birthdayText.getText()
					.toString(), "yyyy年MM月dd日"));
			curSelectYear = instance2.get(Calendar.YEAR);
			curSelectMonth = instance2.get(Calendar.MONTH) + 1;
			curSelectDay = instance2.get(Calendar.DAY_OF_MONTH);
		}
		yearWheel = ((WheelView) findViewById(R.id.wheelDateYear));
		monthWheel = ((WheelView) findViewById(R.id.wheelDateMonth));
		dayWheel = ((WheelView) findViewById(R.id.wheelDateDay));
		// 设置的文字颜色
		dayWheel.setValueTextColor(0xFFFFBF34);
		monthWheel.setValueTextColor(0xFFFFBF34);
		yearWheel.setValueTextColor(0xFFFFBF34);

		// Passes text size 18, the selection-line drawable, the three wheels with no fourth wheel,
		// the initial date, then 1900 and the current year minus 1900.
		WheelUtil.initWheelDatePicker2(
				this,
				18,
				R.drawable.wheel_select_line_inner,

				yearWheel, monthWheel, dayWheel, null,

				curSelectYear,// 当前年
				curSelectMonth,// 当前月
				curSelectDay,// 当前日
				1900,
				instance.get(Calendar.YEAR) - 1900, false);

	}

	/**
	 * 提交个人信息
	 */
	private void submitInfo() {
		SFAccessQueue accessQueue = SFAccessQueue.getInstance();
		StringBuilder command;

		// Builds the request as a key=value string joined by "&", marked with method 3022.
		command = new StringBuilder("method=3022");
		command.append("&guid=");
		command.append(getGUID());
		// 提交身高
		command.append("&height=");
		// Parsing the displayed digits as double sends them with a decimal part, for example "170"
		// becomes 170.0.
		command.append(Double.parseDouble(heightText.getText().toString()));
		// 提交体重
		command.append("&weight=");
		command.append(Double.parseDouble(weightText.getText().toString()));
		// 提交性别
		command.append("&sex=");
		command.append(genderSwitch.isChecked() ? "1" : "2");
		// 提交生日
		command.append("&birthdate=");
		// Sends the birthday as displayed, in the "年/月/日" form, not reformatted.
		command.append(birthdayText.getText());
		// 提交昵称
		command.append("&nickname=");
		command.append(nickName);

		// The request is queued under the key "3022"; failures show the error text as a toast.
		accessQueue.setOnTextCall("3022", Regguide3Activity.this,
				command.toString(), null, true, true, new SFResonseListener() {
					@Override
					protected void onFailure(String error) {
						super.onFailure(error);
						Regguide3Activity.this.toast(error);
					}

					@Override
					protected void onSuccess(Object result) {
						try {
							JSONObject json = (JSONObject) result;
							// A missing "Result" key makes getBoolean throw JSONException, which
							// the catch below turns into the same failure toast as a false result.
							if (json != null && json.getBoolean("Result")) {// 提交成功
								shareUtil.setStringValue("nickName", nickName);
								// Gender is stored under "khxb" with the same 1/2 coding as the
								// sex field sent to the server.
								shareUtil
										.setIntValue(
												"khxb",
												genderSwitch.isChecked() ? 1
														: 2);
								// The stored birthday is reformatted to "yyyy-MM-dd", unlike the
								// "年/月/日" form sent in the request.
								shareUtil.setStringValue(
										"birthDay",
										SFDateUtil.getStringByFormat(
												SFDateUtil.getDateByFormat(
														birthdayText.getText()
																.toString(),
														"yyyy年MM月dd日"),
												"yyyy-MM-dd"));
								shareUtil.setFloatValue("height", Float
										.parseFloat(heightText.getText()
												.toString()));
								shareUtil.setFloatValue("weight", Float
										.parseFloat(weightText.getText()
												.toString()));
								Regguide3Activity.this.toast(R.string.Fill_InfoSuccess);
								Regguide3Activity.this.gotoActivity(MainActivity.class);
							} else {
								Regguide3Activity.this.toast(R.string.Fill_InfoFailed);
							}
						} catch (JSONException e) {
							Regguide3Activity.this.toast(R.string.Fill_InfoFailed);
						}
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so that the inflated layout uses it.
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_regguide3);
		// Translucent status bar is requested only on API 19 and above, where that window flag
		// exists.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// Created before initViews so it exists before any submit response tries to save values.
		shareUtil = new ShareUtil(Regguide3Activity.this, "SFAnyhealth");
		intent = getIntent();
		if (intent != null) {
			nickName = intent.getStringExtra("KHNC");
		}

		initViews();

	}
}
