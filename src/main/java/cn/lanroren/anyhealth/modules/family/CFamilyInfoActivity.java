/*
 * Shows one followed family member's health indicators and lets the user send that member a
 * reminder message or stop following them, then reports the outcome to the caller. onCreate reads
 * the member's id, relation and nickname from the launching Intent, builds the views, sends one
 * batched request for seven indicator categories and binds the title-bar listeners. The batch
 * response fills seven per-indicator lists that are handed to the list adapter, which calls back
 * into itemClickListener to open a reminder popup and into dataClickListener to open the detail
 * page. The reminder and unfollow popups share one popupWindow field, and popupClickListener
 * handles the buttons of both by view id. A successful unfollow sets the cancelled flag, which
 * onSetResult returns to the caller.
 */
package cn.lanroren.anyhealth.modules.family;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.CFamilyInfoAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.me.healthdata.ViewDataActivity;
import cn.lanroren.anyhealth.model.CFamilyInfoData;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成员信息模块Activity
 *
 */
public class CFamilyInfoActivity extends BaseActivity {
	private ImageView backImage;
	private TextView titleText;
	private TextView cancelFollowText;
	private ListView familyListView;
	/**
	 * Stays null until the category request succeeds and all seven entries parse, because the
	 * adapter is only created inside that callback.
	 */
	private CFamilyInfoAdapter adapter;

	/**
	 * Read from the "UID" Intent extra and sent as sUID in every request made here: load, reminder
	 * and unfollow.
	 */
	private String userId;// 成员的ID号
	/**
	 * Read from the "GXBZ" extra; it must be non-null before a reminder popup is built, since
	 * normalizeRelation calls equals on it.
	 */
	private String relation;// 成员与登陆用户之间的关系
	private String nickname;// 成员昵称

	/**
	 * Overwritten by each category that parses, so after a load it holds only the last category
	 * whose Result was true.
	 */
	private CFamilyInfoData data;

	/**
	 * Replaced each time either popup is opened, so popupClickListener always dismisses whichever
	 * popup was shown most recently.
	 */
	private SFPopupWindow popupWindow;// 提醒和取消关注Popup共用
	/**
	 * Re-inflated on every reminder click, so remindContentText always points at the text of the
	 * popup currently shown.
	 */
	private View remindPopupView;// 提醒Popup
	private ImageView remindCancelImage;
	private Button remindSendButton;
	private Button remindCancelButton;
	private TextView remindContentText;

	private View followPopupView;// 取消关注Popup
	private ImageView followCancelImage;
	private Button followSendButton;
	private Button followCancelButton;
	private TextView followContentText;

	// 存储各种指标的ArrayList列表
	private ArrayList<CFamilyInfoData.CFamilyInfoDataInfo> walkInfos = new ArrayList<>();
	/**
	 * These lists are only appended to and never cleared, so each holds what one load adds;
	 * requestCategoryData runs once per onCreate.
	 */
	private ArrayList<CFamilyInfoData.CFamilyInfoDataInfo> runInfos = new ArrayList<>();
	private ArrayList<CFamilyInfoData.CFamilyInfoDataInfo> weightInfos = new ArrayList<>();
	private ArrayList<CFamilyInfoData.CFamilyInfoDataInfo> bloodPressureInfos = new ArrayList<>();
	private ArrayList<CFamilyInfoData.CFamilyInfoDataInfo> fastingGlucoseInfos = new ArrayList<>();
	private ArrayList<CFamilyInfoData.CFamilyInfoDataInfo> postMealGlucoseInfos = new ArrayList<>();
	private ArrayList<CFamilyInfoData.CFamilyInfoDataInfo> lipidInfos = new ArrayList<>();

	/**
	 * Stays false unless the unfollow request succeeds; onSetResult turns it into the "result"
	 * extra.
	 */
	private boolean cancelled = false;// 判断用户是否成功取消关注，true表示取消关注成功

	private String defaultTime = "2016-09-18 11:11:01";// 默认时间

	/**
	 * 处理关系称呼，转换成提醒信息中使用的称呼
	 *
	 * @param relation
	 * @return
	 */
	private String normalizeRelation(String relation) {
		// Maps in-law and spouse terms to the form used when addressing the member directly; for
		// example "岳父" becomes "爸爸" and "妻子" becomes "老婆". Grandparent and parent terms, and any
		// value not matched here, are returned unchanged.
		if (relation.equals("爷爷") || relation.equals("奶奶") || relation.equals("外公") || relation.equals("外婆")
				|| relation.equals("爸爸") || relation.equals("妈妈")) {
			// 保持原称呼
		} else if (relation.equals("岳父")) {
			relation = "爸爸";
		} else if (relation.equals("岳母")) {
			relation = "妈妈";
		} else if (relation.equals("妻子")) {
			relation = "老婆";
		} else if (relation.equals("丈夫")) {
			relation = "老公";
		} else if (!relation.equals("儿子") && relation.equals("女儿")) {
			// 保持原称呼
		}
		return relation;
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Must run after setContentView and after relation is read from the Intent, because the
		// title is built from relation.
		backImage = (ImageView) findViewById(R.id.imgBack);
		titleText = (TextView) findViewById(R.id.txtTitle);
		cancelFollowText = (TextView) findViewById(R.id.txtContent);
		familyListView = (ListView) findViewById(R.id.lvCFamily);// 成员列表
		// For example, a relation of "妈妈" gives the title "我的妈妈".
		titleText.setText("我的" + relation);
		cancelFollowText.setText("取消关注");
	}

	/**
	 * remind PopupWindow中各个控件设值
	 *
	 * @param day
	 * @param datatype
	 */
	private void fillRemindPopup(int day, String datatype) {
		// A new view is inflated on every call, so text and listeners are set on a fresh popup
		// each time.
		remindPopupView = LayoutInflater.from(this).inflate(R.layout.popupmenu_cfamilyinfo_remind, null);
		remindCancelImage = (ImageView) remindPopupView.findViewById(R.id.ivCancel);
		remindSendButton = (Button) remindPopupView.findViewById(R.id.btnSend);
		remindCancelButton = (Button) remindPopupView.findViewById(R.id.btnCancel);

		remindContentText = (TextView) remindPopupView.findViewById(R.id.tvContent);// 提醒内容的容器
		// Day -1 means the member has never recorded this item (0: last recorded today). Only these
		// six labels set a text; any other label leaves the layout's default content.
		if (day == -1) {// 完全没做过
			if (datatype.equals("健走")) {
				remindContentText.setText(normalizeRelation(relation) + ",你还没有开始锻炼，从现在开始吧，养成每日运动的好习惯！");
			} else if (datatype.equals("跑步")) {
				remindContentText.setText(normalizeRelation(relation) + ",你还没有开始锻炼，从现在开始吧，养成每日运动的好习惯！");
			} else if (datatype.equals("体重")) {
				remindContentText.setText(normalizeRelation(relation) + ",你还没有测量过体重，快去测一下吧！");
			} else if (datatype.equals("血压")) {
				remindContentText.setText(normalizeRelation(relation) + ",你还没有测量过血压，快去测一下吧！");
			} else if (datatype.equals("血糖")) {
				remindContentText.setText(normalizeRelation(relation) + ",你还没有测量过血糖，快去测一下吧！");
			} else if (datatype.equals("血脂")) {
				remindContentText.setText(normalizeRelation(relation) + ",你还没有测量过血脂，快去测一下吧！");
			}
		} else {
			// For day 0 or more the day count appears in the text; for example day 3 with "血压"
			// gives "...你已经3天没有测量血压了，一定要坚持测量哦！".
			if (datatype.equals("健走")) {
				remindContentText.setText(normalizeRelation(relation) + ",你已经" + day + "天没有锻炼了，抓紧动起来吧！");
			} else if (datatype.equals("跑步")) {
				remindContentText.setText(normalizeRelation(relation) + ",你已经" + day + "天没有锻炼了，抓紧动起来吧！");
			} else if (datatype.equals("体重")) {
				remindContentText
						.setText(normalizeRelation(relation) + ",你已经" + day + "天没有更新体重数据了，今天去测量一下吧！");
			} else if (datatype.equals("血压")) {
				remindContentText.setText(normalizeRelation(relation) + ",你已经" + day + "天没有测量血压了，一定要坚持测量哦！");
			} else if (datatype.equals("血糖")) {
				remindContentText.setText(normalizeRelation(relation) + ",你已经" + day + "天没有测量血糖了，维持血糖稳定很重要，一定要坚持测量哦！");
			} else if (datatype.equals("血脂")) {
				remindContentText.setText(normalizeRelation(relation) + ",你已经" + day + "天没有测量血脂了，抽个时间检测一下血脂吧！");
			}
		}
		// All three controls share popupClickListener, which tells them apart by view id.
		remindCancelImage.setOnClickListener(popupClickListener);
		remindSendButton.setOnClickListener(popupClickListener);
		remindCancelButton.setOnClickListener(popupClickListener);
	}

	/**
	 * 网络请求，请求所有指标的数据
	 *
	 * @param functioncode
	 * @param jsonString
	 * @param showDialog
	 */
	private void loadFamilyData(String functioncode, final String jsonString, boolean showDialog) {
		// Only requestCategoryData passes true, so only the initial load shows a progress dialog.
		if (showDialog) {
			DialogUtil.showProgressDialog(this, R.drawable.progress_circular,
					getResources().getString(R.string.Loading));
		}

		SFAccessQueue.getInstance().setOnTextCall(functioncode, this, jsonString, null, true, true,
				new SFResonseListener() {// 请求后服务器返回的回调

					@Override
					protected void onFailure(String msg) {// 请求失败，显示请求错误的提示
						super.onFailure(msg);
						// The dialog is removed on both the failure and the success path, so the
						// spinner never outlives the request.
						DialogUtil.removeDialog(CFamilyInfoActivity.this);
						toast(msg);
					}

					@Override
					protected void onSuccess(Object value) {
						DialogUtil.removeDialog(CFamilyInfoActivity.this);

						if (value != null) {
							// The response must be a JSONArray of at least seven objects in the
							// same order as the request lines. If there are fewer, getJSONObject
							// throws, the catch below shows Load_Error, and the list gets no
							// adapter.
							JSONArray jsonArray = (JSONArray) value;
							try {
								JSONObject walkJsonObject = jsonArray.getJSONObject(0);// 健走
								JSONObject runJsonObject = jsonArray.getJSONObject(1);// 跑步
								JSONObject weightJsonObject = jsonArray.getJSONObject(2);// 体重
								JSONObject bloodPressureJsonObject = jsonArray.getJSONObject(3);// 血压
								JSONObject fastingGlucoseJsonObject = jsonArray.getJSONObject(4);// 空腹血糖
								JSONObject postmealGlucoseJsonObject = jsonArray.getJSONObject(5);// 餐后血糖
								JSONObject lipidJsonObject = jsonArray.getJSONObject(6);// 血脂
								Gson gson = new Gson();
								// getBoolean throws if "Result" is missing, which abandons parsing
								// for every category, not only this one.
								if (walkJsonObject.getBoolean("Result")) {// 有数据才加入，否则不显示
									data = gson.fromJson(walkJsonObject.toString(), CFamilyInfoData.class);// data是全局通用的
									walkInfos.addAll(data.Value);
								}
								if (runJsonObject.getBoolean("Result")) {// 有数据才加入，否则不显示
									data = gson.fromJson(runJsonObject.toString(), CFamilyInfoData.class);// data是全局通用的
									runInfos.addAll(data.Value);
								}
								if (weightJsonObject.getBoolean("Result")) {// 有数据才加入，否则不显示
									data = gson.fromJson(weightJsonObject.toString(), CFamilyInfoData.class);// data是全局通用的
									weightInfos.addAll(data.Value);
								}
								if (bloodPressureJsonObject.getBoolean("Result")) {// 有数据才加入，否则不显示
									data = gson.fromJson(bloodPressureJsonObject.toString(), CFamilyInfoData.class);
									bloodPressureInfos.addAll(data.Value);
								}
								if (fastingGlucoseJsonObject.getBoolean("Result")) {// 有数据才加入，否则不显示
									data = gson.fromJson(fastingGlucoseJsonObject.toString(), CFamilyInfoData.class);
									fastingGlucoseInfos.addAll(data.Value);
								}
								if (postmealGlucoseJsonObject.getBoolean("Result")) {// 有数据才加入，否则不显示
									data = gson.fromJson(postmealGlucoseJsonObject.toString(), CFamilyInfoData.class);
									postMealGlucoseInfos.addAll(data.Value);
								}
								if (lipidJsonObject.getBoolean("Result")) {// 有数据才加入，否则不显示
									data = gson.fromJson(lipidJsonObject.toString(), CFamilyInfoData.class);
									lipidInfos.addAll(data.Value);
								}
								// The seven lists are passed in the same order in which they were
								// requested and parsed; a category whose Result was false arrives
								// as an empty list.
								adapter = new CFamilyInfoAdapter(CFamilyInfoActivity.this, itemClickListener,
										dataClickListener, walkInfos, runInfos, weightInfos, bloodPressureInfos,
										fastingGlucoseInfos, postMealGlucoseInfos, lipidInfos);
								familyListView.setAdapter(adapter);
							} catch (JSONException e) {
								e.printStackTrace();
								toast(R.string.Load_Error);// 数据解析错误
							}
						} else {
							toast(R.string.Load_Error);// 没有返回数据
						}
					}
				});
	}

	/**
	 * 请求所有指标的数据
	 */
	private void requestCategoryData() {
		// Builds seven request lines separated by CRLF, all using method 3327 with the member's
		// id. Only sType and sSubject differ; for example, weight is requested as 物理检查/体成分. The
		// order of the lines must match indices 0 to 6 read in loadFamilyData.
		String jsonString = "method=3327&guid=" + getGUID() + "&sUID=" + userId// 健走
				+ "&sType=运动" + "&sSubject=健走" + "\r\n" + "method=3327&guid=" + getGUID() + "&sUID=" + userId// 跑步
				+ "&sType=运动" + "&sSubject=跑步" + "\r\n" + "method=3327&guid=" + getGUID() + "&sUID=" + userId// 体重
				+ "&sType=物理检查" + "&sSubject=体成分" + "\r\n" + "method=3327&guid=" + getGUID() + "&sUID=" + userId// 血压
				+ "&sType=一般检查" + "&sSubject=血压" + "\r\n" + "method=3327&guid=" + getGUID() + "&sUID=" + userId// 空腹血糖
				+ "&sType=一般检查" + "&sSubject=空腹血糖" + "\r\n" + "method=3327&guid=" + getGUID() + "&sUID=" + userId// 餐后血糖
				+ "&sType=一般检查" + "&sSubject=餐后2小时血糖" + "\r\n" + "method=3327&guid=" + getGUID() + "&sUID=" + userId// 血脂
				+ "&sType=生化检查&sSubject=血脂";
		// The progress dialog is shown because this is the page's main load.
		loadFamilyData("3327", jsonString, true);
	}

	/**
	 * 发送消息的网络请求
	 *
	 * @param functioncode
	 * @param jsonString
	 * @param showDialog
	 */
	private void sendMessage(String functioncode, final String jsonString, boolean showDialog) {
		// Every caller here passes false, so no dialog appears, although removeDialog still runs
		// in both callbacks.
		if (showDialog) {
			DialogUtil.showProgressDialog(this, R.drawable.progress_circular,
					getResources().getString(R.string.Loading));
		}

		SFAccessQueue.getInstance().setOnTextCall(functioncode, this, jsonString, null, true, true,
				new SFResonseListener() {// 请求后服务器返回的回调

					@Override
					protected void onFailure(String msg) {// 请求失败，显示请求错误的提示
						super.onFailure(msg);
						DialogUtil.removeDialog(CFamilyInfoActivity.this);
						toast(msg);
					}

					@Override
					protected void onSuccess(Object value) {
						DialogUtil.removeDialog(CFamilyInfoActivity.this);

						// Unlike loadFamilyData, a null response shows no message at all.
						if (value != null) {
							JSONObject jsonObject = (JSONObject) value;
							try {
								// When sending fails, the server's Message text is shown;
								// optString yields an empty string if that key is absent.
								if (jsonObject.getBoolean("Result")) {// 发送成功
									toast("发送成功");
								} else {
									toast(jsonObject.optString("Message"));// 发送失败，显示错误信息
								}
							} catch (JSONException e) {
								e.printStackTrace();
								toast(R.string.Load_Error);// 数据解析错误
							}
						}
					}
				});
	}

	/**
	 * 绑定监听事件
	 */
	private void bindListeners() {
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The result is set before finish so that the caller receives it.
				onSetResult();// 此处为点击左箭头返回，所以需要设置返回值
				finish();
			}
		});
		cancelFollowText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Must run first, because the popup below is built from the followPopupView it
				// inflates.
				initFollowPopup();

				popupWindow = new SFPopupWindow(CFamilyInfoActivity.this, followPopupView, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT, followPopupView.findViewById(R.id.pop_layout).getTop());
				popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	/**
	 * 发送取消关注的请求
	 *
	 * @param functioncode
	 * @param jsonString
	 * @param showDialog
	 */
	private void cancelFollow(String functioncode, final String jsonString, boolean showDialog) {
		if (showDialog) {
			DialogUtil.showProgressDialog(this, R.drawable.progress_circular,
					getResources().getString(R.string.Loading));
		}

		SFAccessQueue.getInstance().setOnTextCall(functioncode, this, jsonString, null, true, true,
				new SFResonseListener() {// 请求后服务器返回的回调

					@Override
					protected void onFailure(String msg) {// 请求失败，显示请求错误的提示
						super.onFailure(msg);
						DialogUtil.removeDialog(CFamilyInfoActivity.this);
						toast(msg);
					}

					@Override
					protected void onSuccess(Object value) {
						DialogUtil.removeDialog(CFamilyInfoActivity.this);

						// A null response shows nothing, and the activity stays open.
						if (value != null) {
							JSONObject jsonObject = (JSONObject) value;
							try {
								// On success the result is set and the activity finishes, so the
								// caller sees result true.
								if (jsonObject.getBoolean("Result")) {// 取消关注成功
									toast("取消关注");
									if (!cancelled) {// 第一次成功取消关注,后续重复取消不可能出现
										cancelled = true;
									}
									onSetResult();
									finish();
								} else {
									toast(jsonObject.optString("Message"));// 取消关注失败，显示错误信息
								}
							} catch (JSONException e) {
								e.printStackTrace();
								toast(R.string.Load_Error);// 数据解析错误
							}
						}
					}
				});
	}

	/**
	 * 取消关注 PopupWindow中各个控件设值
	 *
	 */
	private void initFollowPopup() {
		followPopupView = LayoutInflater.from(this).inflate(R.layout.popupmenu_cfamilyinfo_follow, null);
		followCancelImage = (ImageView) followPopupView.findViewById(R.id.ivFCancel);
		followSendButton = (Button) followPopupView.findViewById(R.id.btnFSend);
		followCancelButton = (Button) followPopupView.findViewById(R.id.btnFCancel);

		// The text joins relation and nickname with no separator between them.
		followContentText = (TextView) followPopupView.findViewById(R.id.tvFContent);// 提醒内容的容器
		followContentText.setText("您确定要取消关注您的" + relation + nickname + "吗？");
		followCancelImage.setOnClickListener(popupClickListener);
		followSendButton.setOnClickListener(popupClickListener);
		followCancelButton.setOnClickListener(popupClickListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_cfamilyinfo);

		setImmerseLayout(findViewById(R.id.relTitleLay));

		// getStringExtra returns null for any extra that is absent.
		userId = getIntent().getStringExtra("UID");// 此处为成员和创建用户的关联用户ID
		relation = getIntent().getStringExtra("GXBZ");// 此处是与创建用户的关系
		nickname = getIntent().getStringExtra("KHNC");// 此处是成员昵称

		// initViews must come before requestCategoryData, whose callback uses familyListView, and
		// before bindListeners, which needs backImage and cancelFollowText.
		initViews();// 初始化控件
		requestCategoryData();// 请求所有类型的数据（并不代表全都显示）
		bindListeners();// 绑定事件
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set for any key press, not only Back, before the default handling runs;
		// Back then finishes the activity with that result.
		onSetResult();// 按键时先设置返回值

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 此处为返回值设定的方法
	 */
	public void onSetResult() {
		Intent intent = new Intent();
		// The "result" extra is true only after a successful unfollow; the result code is always
		// 2.
		if (cancelled) {
			intent.putExtra("result", true);
		} else {
			intent.putExtra("result", false);
		}
		setResult(2, intent); // 返回码2
	}

	/**
	 * 提醒项点击监听
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {// 分别传递天数和类型，加载不同信息
			// The adapter tags each item as "day,type". For example, "3,血压" gives day 3 and type
			// "血压", and "-1,体重" selects the never-measured text. A non-numeric day makes
			// Integer.valueOf throw NumberFormatException.
			String orderString = (String) view.getTag();
			int day = Integer.valueOf(orderString.split(",")[0]);
			String dataType = orderString.split(",")[1];
			fillRemindPopup(day, dataType);// 加载提醒的PopupWindow
			popupWindow = new SFPopupWindow(CFamilyInfoActivity.this, remindPopupView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, remindPopupView.findViewById(R.id.pop_layout).getTop());
			popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	};

	/**
	 * 指标数据点击监听，跳转到数据查看页面
	 */
	private View.OnClickListener dataClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The tag is the display label. Each branch maps it to the type and subject pair that
			// ViewDataActivity queries for this member; a label not listed here does nothing.
			String dataType = (String) view.getTag();
			if (dataType.equals("健走")) {
				Intent intent = new Intent(CFamilyInfoActivity.this, ViewDataActivity.class);// 跳转页面
				intent.putExtra("typename", "运动");// 类型字串
				intent.putExtra("subjectname", "健走");// 指标字串
				intent.putExtra("CFamily", true);// 从成员模块跳转过去的
				intent.putExtra("UID", userId);// 用于查询的id号

				CFamilyInfoActivity.this.startActivity(intent);
			} else if (dataType.equals("跑步")) {
				Intent intent = new Intent(CFamilyInfoActivity.this, ViewDataActivity.class);// 跳转页面
				intent.putExtra("typename", "运动");// 类型字串
				intent.putExtra("subjectname", "跑步");// 指标字串
				intent.putExtra("CFamily", true);// 从成员模块跳转过去的
				intent.putExtra("UID", userId);// 用于查询的id号
				CFamilyInfoActivity.this.startActivity(intent);
			} else if (dataType.equals("体重")) {
				Intent intent = new Intent(CFamilyInfoActivity.this, ViewDataActivity.class);// 跳转页面
				intent.putExtra("typename", "物理检查");// 类型字串
				intent.putExtra("subjectname", "体成分");// 指标字串
				intent.putExtra("CFamily", true);// 从成员模块跳转过去的
				intent.putExtra("UID", userId);// 用于查询的id号
				CFamilyInfoActivity.this.startActivity(intent);
			} else if (dataType.equals("血压")) {
				Intent intent = new Intent(CFamilyInfoActivity.this, ViewDataActivity.class);// 跳转页面
				intent.putExtra("typename", "一般检查");// 类型字串
				intent.putExtra("subjectname", "血压");// 指标字串
				intent.putExtra("CFamily", true);// 从成员模块跳转过去的
				intent.putExtra("UID", userId);// 用于查询的id号
				CFamilyInfoActivity.this.startActivity(intent);
			} else if (dataType.equals("血糖")) {
				Intent intent = new Intent(CFamilyInfoActivity.this, ViewDataActivity.class);// 跳转页面
				intent.putExtra("typename", "生化检查");// 类型字串
				intent.putExtra("subjectname", "血糖");// 指标字串
				intent.putExtra("CFamily", true);// 从成员模块跳转过去的
				intent.putExtra("UID", userId);// 用于查询的id号
				CFamilyInfoActivity.this.startActivity(intent);
			} else if (dataType.equals("血脂")) {
				Intent intent = new Intent(CFamilyInfoActivity.this, ViewDataActivity.class);// 跳转页面
				intent.putExtra("typename", "生化检查");// 类型字串
				intent.putExtra("subjectname", "血脂");// 指标字串
				intent.putExtra("CFamily", true);// 从成员模块跳转过去的
				intent.putExtra("UID", userId);// 用于查询的id号
				CFamilyInfoActivity.this.startActivity(intent);
			}
		}
	};

	/**
	 * PopupWindow中各个控件点击监听
	 */
	private View.OnClickListener popupClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Ids from both popups arrive here; the close image and cancel button of either popup
			// only dismiss it.
			if (view.getId() == R.id.ivCancel || view.getId() == R.id.ivFCancel) {// 取消
				popupWindow.dismiss();
			} else if (view.getId() == R.id.btnCancel || view.getId() == R.id.btnFCancel) {// 取消
				popupWindow.dismiss();
			} else if (view.getId() == R.id.btnSend) {// 发送
				// The body carries the reminder text as it is currently shown, percent-encoded
				// with Uri.encode so the Chinese text and punctuation fit the key=value format.
				String jsonString = "method=2143&guid=" + getGUID()// 发送消息接口
						+ "&sUID=" + userId
						+ "&sTZNR=" + Uri.encode(remindContentText.getText().toString());
				sendMessage("2143", jsonString, false);// 发送消息的网络请求
				// The popup closes right after the request is queued; the outcome arrives later as
				// a toast.
				popupWindow.dismiss();
			} else if (view.getId() == R.id.btnFSend) {// 取消关注
				String jsonString = "method=2253&guid=" + getGUID()
						+ "&iVer=2"
						+ "&sUID=" + userId;
				// If this succeeds, cancelFollow sets the result and finishes the activity.
				cancelFollow("2253", jsonString, false);// 发送取消关注的请求
				popupWindow.dismiss();
			}
		}
	};
}
