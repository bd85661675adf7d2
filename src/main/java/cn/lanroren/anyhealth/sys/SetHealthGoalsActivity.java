/*
 * Shows and edits the user's daily health goals: step count, sport minutes, activity level,
 * calorie intake and calorie expenditure. On creation it loads the profile (method 3021) and then
 * the stored goals (method 2121). Any calorie goal the server leaves empty is computed from a
 * basal-metabolism formula scaled by an activity factor, and the shown values are cached in shared
 * preferences. Tapping a goal field builds a wheel picker into the shared pickerView, which
 * DialogUtil then shows. Saving posts four values (method 2122); only on success does it update
 * the pedometer goal and local cache and close the screen.
 */
package cn.lanroren.anyhealth.sys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.ArrayWheelAdapter;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;
import cn.lanroren.pedometer.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置健康目标
 */
public class SetHealthGoalsActivity extends BaseActivity {

	/**
	 * The text of these views is the working copy of the goals: saving and local caching read the
	 * values back from them with Integer.parseInt.
	 */
	private TextView titleText, saveText, stepGoalText, sportTimeText,
			sportTypeText, adiText, consumptionText;
	private ImageView backImage;
	/**
	 * Filled from the 3021 profile response and read by computeCalories and defaultStepGoal.
	 */
	private int age, weight, height;
	private ShareUtil shareUtil;
	/**
	 * sex stays null until the profile loads. adiValue and consumptionValue hold the calorie goals
	 * sent by the server; an empty value means the goal is computed instead.
	 */
	private String sex = null, adiValue = null, consumptionValue = null;
	/**
	 * Replaced each time a picker is built; the click handler must build it before passing it to
	 * DialogUtil.showFragment.
	 */
	private View pickerView;
	private Button okButton, cancelButton;

	/**
	 * Activity创建完成，当Activity第一次被创建时
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so the layout is inflated with it.
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_sethealthgoals);
		setImmerseLayout(findViewById(R.id.relTitleLay));
		// Created before initViews, which restores the saved sport type from this store.
		shareUtil = new ShareUtil(this, "SFAnyhealth");
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		backImage = (ImageView) findViewById(R.id.imgBack);
		backImage.setOnClickListener(clickListener);
		titleText = (TextView) findViewById(R.id.txtTitle);
		titleText.setText(R.string.Health_Objectives);
		saveText = (TextView) findViewById(R.id.txtContent);
		saveText.setOnClickListener(clickListener);
		saveText.setText(R.string.Save);
		stepGoalText = (TextView) findViewById(R.id.txtEverydayStep);
		stepGoalText.setOnClickListener(clickListener);
		sportTimeText = (TextView) findViewById(R.id.txtEverydaySport);
		sportTimeText.setOnClickListener(clickListener);
		sportTypeText = (TextView) findViewById(R.id.txtSportType);
		// Falls back to the light-activity label; showSportTypePicker preselects the row whose
		// text equals this value.
		sportTypeText.setText(shareUtil.getStringValue("EverydaySportType",
				"轻度活动（每周运动1到2次）"));
		sportTypeText.setOnClickListener(clickListener);
		adiText = (TextView) findViewById(R.id.txtEverydayADI);
		adiText.setOnClickListener(clickListener);
		consumptionText = (TextView) findViewById(R.id.txtEverydayConsumption);
		consumptionText.setOnClickListener(clickListener);
		// Runs after every view is bound, because the asynchronous callbacks write into these
		// views.
		loadGoals();
	}

	/** 按钮单击事件 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		// Each picker branch builds pickerView first, then shows it; swapping the two calls would
		// show the previous picker.
		public void onClick(View v) {
			if (v.getId() == R.id.imgBack) {
				finish();
			} else if (v.getId() == R.id.txtEverydayStep) {
				showStepPicker();
				DialogUtil.showFragment(pickerView);
			} else if (v.getId() == R.id.txtEverydaySport) {
				showSportTimePicker();
				DialogUtil.showFragment(pickerView);
			} else if (v.getId() == R.id.txtSportType) {
				showSportTypePicker();
				DialogUtil.showFragment(pickerView);
			} else if (v.getId() == R.id.txtContent) {
				saveGoals();
			}
		}
	};

	/**
	 * 计算热量
	 * 
	 * @param activityType
	 *            活动系数
	 * @return 热量
	 */
	private String computeCalories(double activityType) {
		// Any value other than exactly "男" takes the second formula. Example: a man of 70 kg, 175
		// cm and 30 years gives 66+959+875-204 = 1696, and 1696*1.375 = 2332 after the int cast
		// truncates.
		if (sex.equals("男")) {
			// 男 66 + 13.7*体重(kg)+ 5*身高(cm) - 6.8*年龄(岁)
			return String.valueOf((int) ((66.0 + 13.7 * weight + 5 * height - 6.8 * age) * activityType));
		} else {
			// 女 655 + 9.6*体重(kg)+ 1.8*身高(cm) - 4.7*年龄(岁)
			return String.valueOf((int) ((655 + 9.6 * weight + 1.8 * height - 4.7 * age) * activityType));
		}

	}

	/** 获取用户相关信息，获取默认热量等 */
	private void loadGoals() {
		// The dialog stays up until the second request finishes or either request fails.
		DialogUtil.showProgressDialog(this, R.drawable.progress_circular,
				getResources().getString(R.string.Loading));
		// The 2121 request is sent only from inside this success callback, because the calorie
		// fallbacks need the profile parsed here.
		SFAccessQueue.getInstance().setOnTextCall("3021", getBaseContext(),
				"method=3021&guid=" + getGUID(), null, true, true,
				new SFResonseListener() {

					@Override
					protected void onSuccess(Object response) {
						try {
							JSONObject json = (JSONObject) response;
							if (json != null && json.getBoolean("Result")) {
								// Missing fields default to a birthdate of 1990-01-01, a height of
								// 175, a weight of 70 and the sex string resource.
								age = SFDateUtil.getAge(json.optString(
										"birthdate", "1990-01-01"));
								height = json.optInt("height", 175);
								weight = json.optInt("weight", 70);
								sex = json
										.optString("sex",
												getString(R.string.Def_KHXB));
							} else {
								// On a false Result the chain stops here and the goals request is
								// never sent.
								DialogUtil.removeDialog(SetHealthGoalsActivity.this);
								SetHealthGoalsActivity.this
										.toast(R.string.Load_Error);
								return;
							}
						} catch (JSONException e) {
							DialogUtil.removeDialog(SetHealthGoalsActivity.this);
							SetHealthGoalsActivity.this
									.toast(R.string.Load_Error);
							e.printStackTrace();
							return;
						}
						// 获取步数、运动时间和热量目标
						SFAccessQueue
								.getInstance()
								.setOnTextCall(
										"2121",
										getBaseContext(),
										"method=2121&guid=" + getGUID()
												+ "&aiSJLX=9,1001,1002", null,
										true, true, new SFResonseListener() {

											@Override
											protected void onSuccess(
													Object response) {
												// Removed before parsing, so the dialog closes
												// whether or not parsing succeeds.
												DialogUtil
														.removeDialog(SetHealthGoalsActivity.this);
												try {
													JSONObject json = (JSONObject) response;

													if (json != null
															&& json.getBoolean("Result")) {
														// Items are matched by SJLX and SJXM: 9/1 is steps
														// (default 10000), 9/2 is sport minutes (default
														// 30), 1001/1 is intake and 1002/1 is consumption.
														// Other pairs are ignored.
														JSONArray ja = json
																.getJSONArray("Value");
														for (int i = 0; i < ja
																.length(); i++) {
															JSONObject item = ja
																	.getJSONObject(i);
															// 健康目标
															if (item.optInt("SJLX") == 9) {
																if (item.optInt("SJXM") == 1) {
																	stepGoalText
																			.setText(String.valueOf(item
																					.optInt("MBZ",
																							10000)));
																} else if (item
																		.optInt("SJXM") == 2) {
																	sportTimeText
																			.setText(String.valueOf(item
																					.optInt("MBZ",
																							30)));
																}
															}
															// 日摄入热量
															if (item.optInt("SJLX") == 1001) {
																if (item.optInt("SJXM") == 1) {
																	adiValue = item
																			.optString("MBZ");
																}
															}
															// 日消耗热量
															if (item.optInt("SJLX") == 1002) {
																if (item.optInt("SJXM") == 1) {
																	consumptionValue = item
																			.optString("MBZ");
																}
															}
														}

														// An absent intake goal uses factor 1.375, the same
														// factor as row 1 of the sport-type picker.
														// Consumption uses 0.375, the factor minus one,
														// which gives only the part above basal.
														if (TextUtils
																.isEmpty(adiValue)) {
															adiValue = computeCalories(1.375);
														}
														adiText.setText(adiValue);
														if (TextUtils
																.isEmpty(consumptionValue)) {
															consumptionValue = computeCalories(0.375);
														}
														consumptionText
																.setText(consumptionValue);
														// Caches what is now displayed; each numeric field
														// is parsed as an int.
														saveLocalGoals();
													} else {
														SetHealthGoalsActivity.this
																.toast(R.string.Load_Error);
													}
												} catch (JSONException e) {
													SetHealthGoalsActivity.this
															.toast(R.string.Load_Error);
													e.printStackTrace();
												}
											}

											@Override
											protected void onFailure(
													String value) {
												// A network failure on the second request also
												// clears the dialog and shows the failure text.
												super.onFailure(value);
												DialogUtil
														.removeDialog(SetHealthGoalsActivity.this);
												SetHealthGoalsActivity.this
														.toast(value);
											}
										});
					}

					@Override
					protected void onFailure(String value) {
						super.onFailure(value);
						DialogUtil.removeDialog(SetHealthGoalsActivity.this);
						SetHealthGoalsActivity.this.toast(value);
					}
				});
	}

	// 默认步数
	private String defaultStepGoal() {
		// 男：标准步长=身高(cm)/2.222/100，默认步数=6000/标准步长
		if (sex.equals("男")) {
			// For a height of 175: step length = 175/2.222/100 ≈ 0.7876 m, and 6000/0.7876 ≈ 7618,
			// rounded to 8000. The female branch gives 5000/0.7876 ≈ 6349, rounded to 6500.
			return roundStepGoal(String.valueOf(6000.0 / (height / 2.222 / 100.0)));
		}
		// 女：标准步长=身高(cm)/2.222/100，默认步数=5000/标准步长
		else {
			return roundStepGoal(String.valueOf(5000.0 / (height / 2.222 / 100.0)));
		}
	}

	// 将步数向上取到下一个500的倍数，并限制在5000～20000之间
	private String roundStepGoal(String stepGoal) {
		// Truncating and then adding one raises even an exact multiple, so 7500 becomes 8000. The
		// result is then clamped to 5000..20000.
		int result = (((int) (Double.parseDouble(stepGoal) / 500) + 1) * 500);
		return result > 20000 ? "20000" : result < 5000 ? "5000" : String
				.valueOf(result);
	}

	/** 选择运动类型对话框 */
	private void showSportTypePicker() {
		// Rows 0..4 map to factors 1.2, 1.375, 1.55, 1.725 and 1.9. Intake uses the factor and
		// consumption uses the factor minus one; a row beyond 4 changes only the label.
		String[] images = getResources().getStringArray(R.array.sport_type);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(images);
		int i = 0;
		// With no matching label, the wheel starts on row 0.
		for (int j = 0; j < images.length; j++) {
			if (sportTypeText.getText().equals(images[j])) {
				i = j;
			}
		}
		pickerView = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.wheel_arraystring, null);
		final WheelView wheelView = (WheelView) pickerView
				.findViewById(R.id.wheelString);
		wheelView.setValueTextColor(-16777216);
		okButton = (Button) pickerView.findViewById(R.id.btnOK);
		okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The dialog is dismissed before the wheel's selection is read.
				DialogUtil.removeDialog(v);
				int index = wheelView.getCurrentItem();
				String value = wheelView.getAdapter().getItem(index);

				sportTypeText.setText(value);
				switch (index) {
				case 0:
					// With the 1696 basal value from computeCalories, row 0 gives an intake of
					// 2035 and a consumption of 339.
					adiText.setText(computeCalories(1.2));
					consumptionText.setText(computeCalories(0.2));
					break;
				case 1:
					adiText.setText(computeCalories(1.375));
					consumptionText.setText(computeCalories(0.375));
					break;
				case 2:
					adiText.setText(computeCalories(1.55));
					consumptionText.setText(computeCalories(0.55));
					break;
				case 3:
					adiText.setText(computeCalories(1.725));
					consumptionText.setText(computeCalories(0.725));
					break;
				case 4:
					adiText.setText(computeCalories(1.9));
					consumptionText.setText(computeCalories(0.9));
					break;
				default:
					break;
				}
			}
		});
		cancelButton = (Button) pickerView.findViewById(R.id.btnCancel);
		// This overload takes the cancel button but not the OK button, since the OK handler is
		// attached above.
		WheelUtil.initWheelArrayStr(getBaseContext(), adapter,
				18, R.drawable.wheel_select_line, i, wheelView, cancelButton);
	}

	/** 选择步数对话框 */
	private void showStepPicker() {
		int index = 0;
		if (!TextUtils.isEmpty(stepGoalText.getText())) {
			// Row 0 is "智能设定" and row k≥1 holds 5000+500*(k-1). For example, "8000" gives
			// (3000/500)+1 = 7, which is the 8000 row.
			index = ((Integer.parseInt(stepGoalText.getText().toString()) - 5000) / 500) + 1;
		}
		List<String> images = new ArrayList<String>();
		// Choosing this row computes a goal from the profile instead of taking a listed value.
		images.add("智能设定");
		// Adds 31 value rows, 5000 to 20000 in steps of 500, for 32 rows in all.
		for (int i = 5000; i <= 20000; i += 500) {
			images.add(String.valueOf(i));
		}
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				images.toArray(new String[0]), images.size());
		pickerView = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.wheel_arraystring, null);
		final WheelView wheelView = (WheelView) pickerView
				.findViewById(R.id.wheelString);
		wheelView.setValueTextColor(-16537491);
		okButton = (Button) pickerView.findViewById(R.id.btnOK);
		okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				DialogUtil.removeDialog(v);
				int index = wheelView.getCurrentItem();
				switch (index) {
				case 0:
					// Writes the computed number rather than the label, so later parseInt calls
					// see digits.
					stepGoalText.setText(defaultStepGoal());
					break;

				default:
					String value = wheelView.getAdapter().getItem(index);
					stepGoalText.setText(value);
					break;
				}
			}
		});
		cancelButton = (Button) pickerView.findViewById(R.id.btnCancel);
		WheelUtil.initWheelArrayStr(getBaseContext(), adapter,
				18, R.drawable.wheel_select_line, index, wheelView, cancelButton);
	}

	/** 选择运动时间对话框 */
	private void showSportTimePicker() {
		int index = 0;
		if (!TextUtils.isEmpty(sportTimeText.getText())) {
			// Row = (minutes-30)/5, so 45 minutes selects row 3 of the 13 rows from 30 to 90.
			index = (Integer.parseInt(sportTimeText.getText().toString()) - 30) / 5;
		}
		List<String> images = new ArrayList<String>();
		for (int i = 30; i <= 90; i += 5) {
			images.add(String.valueOf(i));
		}
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				images.toArray(new String[0]), images.size());
		// Unlike the other two pickers, this one has no OK handler of its own; the target view is
		// handed to the shared helper.
		showWheelPicker(sportTimeText, adapter, index);
	}

	/**
	 * 显示滚轮选择按钮
	 * 
	 * @param text
	 *            返回的值
	 * @param adapter
	 *            数组类型
	 * @param index
	 *            初始化位置
	 */
	private void showWheelPicker(final TextView text,
			ArrayWheelAdapter<String> adapter, int index) {
		pickerView = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.wheel_arraystring, null);
		final WheelView wheelView = (WheelView) pickerView
				.findViewById(R.id.wheelString);
		wheelView.setValueTextColor(-16537491);
		okButton = (Button) pickerView.findViewById(R.id.btnOK);
		cancelButton = (Button) pickerView.findViewById(R.id.btnCancel);
		// This overload receives the target TextView and both buttons, where the step and
		// sport-type pickers attach their own OK listeners.
		WheelUtil.initWheelArrayStr(getBaseContext(), adapter, text, 18,
				R.drawable.wheel_select_line, index, wheelView, okButton,
				cancelButton);
	}

	/**
	 * 保存健康目标到服务器
	 * */
	private void saveGoals() {
		// Order is steps, sport minutes, intake, consumption, matching the pairs 9/1, 9/2, 1001/1
		// and 1002/1 below, which loadGoals reads back.
		String stringValue = stepGoalText.getText().toString() + ","
				+ sportTimeText.getText().toString() + ","
				+ adiText.getText().toString() + ","
				+ consumptionText.getText().toString();
		String requestString = "method=2122&guid=" + getGUID()
				+ "&aiSJLX=9,9,1001,1002&aiSJXM=1,2,1,1&adblMBZ="
				+ stringValue;
		// No progress dialog is shown for the save.
		SFAccessQueue.getInstance().setOnTextCall("2122", getBaseContext(),
				requestString, null, true, true, new SFResonseListener() {

					@Override
					protected void onSuccess(Object response) {
						try {
							JSONObject json = (JSONObject) response;
							if (json != null && json.getBoolean("Result")) {
								DataManager dataManager = DataManager
										.getInstance(SetHealthGoalsActivity.this);
								// The pedometer store takes the step goal and is closed straight
								// after use.
								dataManager.setGoal(Integer
										.parseInt(stepGoalText.getText()
												.toString()));
								dataManager.close();
								// The local cache changes only after the server accepts the save.
								saveLocalGoals();
								SetHealthGoalsActivity.this
										.toast(R.string.Save_Success);
								finish();
							} else {

								// The server's Message is appended when a response exists, and the
								// screen stays open so the user can retry.
								SetHealthGoalsActivity.this
										.toast(getResources().getString(
												R.string.Save_Error)
												+ (json != null ? ":" + json.getString("Message") : ""));
								return;
							}
						} catch (JSONException e) {
							SetHealthGoalsActivity.this
									.toast(R.string.Save_Error);
							e.printStackTrace();
							return;
						}
					}

					@Override
					protected void onFailure(String value) {
						super.onFailure(value);
						SetHealthGoalsActivity.this.toast(value);
					}
				});
	}

	/** 保存到本地 */
	private void saveLocalGoals() {
		// EverydaySportType is the key initViews reads back; the other four fields are stored as
		// ints parsed from the view text.
		shareUtil.setIntValue("EverydayStep",
				Integer.parseInt(stepGoalText.getText().toString()));
		shareUtil.setIntValue("EverydaySportTime",
				Integer.parseInt(sportTimeText.getText().toString()));
		shareUtil.setStringValue("EverydaySportType", sportTypeText.getText()
				.toString());
		shareUtil.setIntValue("EverydayADI",
				Integer.parseInt(adiText.getText().toString()));
		shareUtil.setIntValue("EverydayConsumption",
				Integer.parseInt(consumptionText.getText().toString()));

	}
}
