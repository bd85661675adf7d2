/*
 * Displays one game, chosen by the iBSID intent extra, and lets the user join, leave, invite
 * others to, comment on or share it. onCreate reads the launch extras, and initView then settles
 * the myGame and gpbzFlag pair. Next, onResume sends either one detail request or a three-part
 * bundle through SFAccessQueue. Each success callback copies response fields into this activity,
 * resets myGame, gpbzFlag, orgFlag and isOrg from the server, then fills the header, the list and
 * the QR code and chooses which buttons to show. A result from the invite or comment screen can
 * set needRefresh to false, which skips one reload.
 */
package cn.lanroren.anyhealth.modules.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.GamePlayAdapter;
import cn.lanroren.anyhealth.adapter.PopupWGameAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.GamePlayItem;
import cn.lanroren.anyhealth.model.RGameItem;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.qrcode.encoding.EncodingHandler;
import cn.lanroren.ext.share.SFShare;
import cn.lanroren.pedometer.DataManager;

import com.google.zxing.WriterException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamePalyActivity extends BaseActivity {

	private RelativeLayout titleLayout;
	private ImageView backImage;
	private LinearLayout shapeLayout;
	private View lineView;
	private Button joinButton;
	private Button inviteButton;
	private Button commentButton;

	private TextView shareText;
	private TextView endDateView;
	private TextView titleView;
	private TextView gameDateView;
	private TextView categoryView;
	private TextView peopleNumView;
	private TextView rewardView;
	private ListView rfGameList;
	private ImageView qrCodeView;
	private Button exitButton;
	private LinearLayout contentLayout;

	/**
	 * Game id from the iBSID extra, 0 when absent; it is appended to the 3105, 3108 and 3110
	 * requests and to the QR code text.
	 */
	private int bsId;
	private int bsState;
	/**
	 * Group id from the iGPID extra. When it is above 0, join and exit requests carry it as iGPID
	 * and joining skips the group picker.
	 */
	private int groupPlayId;
	/**
	 * Selects the one-request or bundle load, the join and exit request form, and the button
	 * rules. It starts from isMyGame, is overridden in initView, and is set again from each loaded
	 * GPBZ.
	 */
	private boolean myGame = false;

	/**
	 * Shared by reference with playAdapter. The fill methods only append, so onResume clears this
	 * list before each reload.
	 */
	private List<GamePlayItem> playItems = new ArrayList<GamePlayItem>();
	private GamePlayAdapter playAdapter;
	/**
	 * Holds only the most recent request string, because it is rebuilt before every request.
	 */
	private String requestParams;
	/**
	 * Groups the user may join with, rebuilt from the second element of the bundle response.
	 * initPopupView shows them through popupAdapter.
	 */
	private List<RGameItem> runGameItems = new ArrayList<RGameItem>();
	private PopupWGameAdapter popupAdapter;

	private ListView runGameList;
	private TextView emptyView;
	private Button createButton;

	/**
	 * Filters the bundle's group list: false keeps SELF entries whose DWBH is 0, and true keeps
	 * SELF entries whose DWBH is above 0.
	 */
	private boolean orgFlag = false;
	private ImageView closeImage;

	private SFPopupWindow popupWindow;

	/**
	 * Response object of the single detail request, read by fillGameList; join and exit responses
	 * overwrite it afterwards.
	 */
	private JSONObject detailJson;
	private JSONObject rankJson;
	private JSONObject statusJson;

	/**
	 * First element of the bundle response, read by fillMyGameList for its CJZT list.
	 */
	private JSONObject infoJson;

	/**
	 * Raw SJSM text, rewritten with Chinese unit words before it is shown.
	 */
	private String timeDesc;
	private String typeText;
	private String itemText;
	private String startDate;
	private String endDate;

	private int totalScore;
	private int launchScore;
	private int joinScore;
	/**
	 * maxPlayers 0 is shown as unlimited rather than as a cap of zero.
	 */
	private int playerCount;
	private int maxPlayers;
	private int itemCode;
	/**
	 * Only the value 1 turns on the QR code and the type-1 join rules; 2 has its own join rules.
	 */
	private int typeCode;
	/**
	 * Any value above 2 limits the buttons to comment only.
	 */
	private int statusCode;

	private boolean isJoin;
	private boolean isSelf;
	private String bsName;
	/**
	 * Passed to the group-creation screen as isQY; it is derived from the third bundle response.
	 */
	private boolean isQy;
	private boolean groupFlag;
	private int unitCode;

	private boolean fromGameActivity = false;
	private boolean fromJoinActivity = false;
	/**
	 * These serve as the request codes when the comment and invite screens are started, and
	 * onActivityResult compares them against the returned result code.
	 */
	private final int resultCodeComment = 1;
	private final int resultCodeInvite = 2;
	/**
	 * False skips exactly one onResume reload, after which it is set back to true.
	 */
	private boolean needRefresh = true;
	/**
	 * Records that bGpbz was present at all; its value alone cannot tell whether it was sent.
	 */
	private boolean hasGpbzExtra = false;
	private boolean gpbzFlag;
	private boolean isOrg;
	private boolean fromInvite = false;
	private SFShare shareHelper;
	/**
	 * Group picker content, rebuilt by initPopupView each time joining needs a group.
	 */
	private View popupView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_gameplay);
		setImmerseLayout(findViewById(R.id.relTitleLay));
		// Each extra falls back to a default when absent: a missing iBSID gives 0, a missing iBSZT
		// gives 1, and missing booleans give false.
		this.fromJoinActivity = getIntent().getBooleanExtra("bGameJoinActivity", false);
		this.fromGameActivity = getIntent().getBooleanExtra("bGameActivity", false);
		this.groupPlayId = getIntent().getIntExtra("iGPID", 0);
		this.bsId = getIntent().getIntExtra("iBSID", 0);
		this.bsState = getIntent().getIntExtra("iBSZT", 1);
		this.myGame = getIntent().getBooleanExtra("isMyGame", false);
		this.orgFlag = getIntent().getBooleanExtra("bOrgFlag", false);
		this.isOrg = getIntent().getBooleanExtra("bIsorg", false);
		this.gpbzFlag = getIntent().getBooleanExtra("bGpbz", false);
		this.fromInvite = getIntent().getBooleanExtra("bInvite", false);
		// Presence is found by searching the extras' string form for the key name. getExtras()
		// returns null for an intent without extras, so the launching intent must carry at least
		// one.
		if (getIntent().getExtras().toString().contains("bGpbz")){
			hasGpbzExtra = true;
		}
		// Runs after all extras are read, because initView resolves myGame from them.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A comment or invite screen that reported no update sets needRefresh false; this resume
		// then keeps the shown data and re-arms the flag for the next one.
		if (this.needRefresh) {
			// The fill methods append to these lists, so without this clear each resume would
			// duplicate every row.
			if (!this.playItems.isEmpty() || !this.runGameItems.isEmpty()) {
				this.playItems.clear();
				this.runGameItems.clear();
			}
			// For the user's own game only the detail is fetched, and requestGameDetail parses it.
			if (myGame) {
				// 我的比赛
				this.requestParams = "method=3105&guid=" + getGUID() + "&iBSID=" + bsId;
				requestGameDetail("3105", requestParams);
			} else {
				// 同时获取比赛详情、跑团列表和状态
				this.requestParams = "method=3105&guid=" + getGUID() + "&iBSID=" + bsId + "\r\n" + "method=3211&guid=" + getGUID() + "\r\n" + "method=3023&guid=" + getGUID();
				requestGameBundle("", this.requestParams);
			}
		} else {
			needRefresh = true;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches set needRefresh from the isUpdateData extra. data must be non-null here,
		// because its extras are read directly.
		if (resultCode == this.resultCodeComment) {
			if (data.getExtras().getBoolean("isUpdateData")) {
				needRefresh = true;
			} else {
				needRefresh = false;
			}
		} else if (resultCode == this.resultCodeInvite) {
			if (data.getExtras().getBoolean("isUpdateData")) {
				needRefresh = true;
			} else {
				needRefresh = false;
			}
		}
	}

	// 点击事件
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The same listener serves the screen buttons and the two rows of the menu popup, so
			// it dispatches on view id.
			if (v.getId() == R.id.imgBack) {
				finish();
			} else if (v.getId() == R.id.imgOpe) {
				// The menu is inflated fresh on every tap, and its rows are pointed back at this
				// listener so that tapping either one dismisses it.
				View popupV = LayoutInflater.from(DataManager.mContext).inflate(R.layout.item_menu_game, null);

				LinearLayout llMyRunGroup = (LinearLayout) popupV.findViewById(R.id.llMyRunGroup);
				LinearLayout llHistoryGame = (LinearLayout) popupV.findViewById(R.id.llHistoryGame);
				View v1 = (View) popupV.findViewById(R.id.pop_layout);
				llMyRunGroup.setOnClickListener(clickListener);
				llHistoryGame.setOnClickListener(clickListener);

				popupWindow = new SFPopupWindow(GamePalyActivity.this, popupV, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, v1.getTop());
				popupWindow.setTouchable(true);
				popupWindow.setOutsideTouchable(true);
				// 设置背景后点击返回键也能使其消失
				popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
				// 显示popupWindow

				popupWindow.showAsDropDown(findViewById(R.id.imgOpe), (int) SFMobileUtil.dip2px(GamePalyActivity.this, -65), 0);

			} else if (v.getId() == R.id.llMyRunGroup) {
				popupWindow.dismiss();
			} else if (v.getId() == R.id.llHistoryGame) {
				popupWindow.dismiss();
			} else if (v.getId() == R.id.btnInvite) {
				Intent intent = new Intent(GamePalyActivity.this, GameInviteActivity.class);
				intent.putExtra("iBSID", bsId);
				intent.putExtra("bOrgFlag", orgFlag);
				intent.putExtra("isMyGame", myGame);
				// The invite screen's result decides through needRefresh whether the next onResume
				// reloads.
				startActivityForResult(intent, resultCodeInvite);
			} else if (v.getId() == R.id.btnComment) {
				Intent intent = new Intent(GamePalyActivity.this, GameCommentActivity.class);
				intent.putExtra("iBSID", bsId);
				startActivityForResult(intent, resultCodeComment);
			} else if (v.getId() == R.id.btnJoinGame) {
				// Choosing a join path: the user's own game joins without a group; otherwise a
				// known groupPlayId joins directly, for example iGPID 7 appends "&iGPID=7"; with
				// no group the picker dialog opens instead.
				if (myGame) {
					requestParams = "method=3108&guid=" + getGUID() + "&iBSID=" + bsId;
					requestJoinGame("3108", requestParams);
				} else {
					if (groupPlayId > 0) {
						requestParams = "method=3108&guid=" + getGUID() + "&iBSID=" + bsId + "&iGPID=" + groupPlayId;
						requestJoinGame("3108", requestParams);
					} else {
						// The picker view is rebuilt before each showing, so it always wraps the
						// current runGameItems.
						initPopupView();
						DialogUtil.showFragment(popupView);

					}
				}
			} else if (v.getId() == R.id.btnExit) {
				// Own games leave by game id alone; other games also send the current groupPlayId,
				// which may be 0.
				if (myGame) {
					requestParams = "method=3110&guid=" + getGUID() + "&iBSID=" + bsId;
				} else {
					requestParams = "method=3110&guid=" + getGUID() + "&iBSID=" + bsId + "&iGPID=" + groupPlayId;
				}
				requestExitGame("3110", requestParams);
			} else if (v.getId() == R.id.txtContent) {
				// The title bar and the llShape area are each captured as a bitmap and merged. The
				// merged image is saved under Constant.Cache with a random UUID name, so every
				// share writes its own file, and that path is handed to SFShare.
				shareHelper = new SFShare(GamePalyActivity.this, Constant.WX_APP_ID, Constant.QQ_APP_ID, 2);
				String guid = UUID.randomUUID().toString();
				List<Bitmap> bitmapList = new ArrayList<Bitmap>();
				bitmapList.add(SFBitMapUtil.createViewBitmap(titleLayout));
				bitmapList.add(SFBitMapUtil.createViewBitmap(shapeLayout));
				Bitmap mergeBitmap = SFBitMapUtil.combineBitmap(bitmapList, GamePalyActivity.this, -1);
				SFBitMapUtil.savePic(mergeBitmap, Constant.Cache, guid + ".png");
				shareHelper.SharePic(Constant.Cache + guid + ".png");
			}

		}
	};

	public void initView() {
		shapeLayout = (LinearLayout) findViewById(R.id.llShape);
		titleLayout = (RelativeLayout) findViewById(R.id.relTitleLay);
		backImage = (ImageView) findViewById(R.id.imgBack);
		lineView = (View) findViewById(R.id.vLine);
		qrCodeView = (ImageView) findViewById(R.id.ivCode);
		titleView = (TextView) findViewById(R.id.txtTitle);
		shareText = (TextView) findViewById(R.id.txtContent);
		endDateView = (TextView) findViewById(R.id.tvEndDate);
		gameDateView = (TextView) findViewById(R.id.tvGameDate);
		categoryView = (TextView) findViewById(R.id.tvCategory);
		peopleNumView = (TextView) findViewById(R.id.tvPeopleNum);
		rewardView = (TextView) findViewById(R.id.tvReward);
		rfGameList = (ListView) findViewById(R.id.lvRFGame);
		contentLayout = (LinearLayout) findViewById(R.id.llGContent);

		joinButton = (Button) findViewById(R.id.btnJoinGame);
		joinButton.setOnClickListener(clickListener);
		inviteButton = (Button) findViewById(R.id.btnInvite);
		inviteButton.setOnClickListener(clickListener);
		commentButton = (Button) findViewById(R.id.btnComment);
		commentButton.setOnClickListener(clickListener);
		exitButton = (Button) findViewById(R.id.btnExit);
		exitButton.setOnClickListener(clickListener);
		backImage.setOnClickListener(clickListener);
		// Resolving myGame: when bGpbz was sent, myGame is the opposite of gpbzFlag. Otherwise,
		// when opened from an invite, myGame is true only if groupPlayId is 0 or less; for example
		// bInvite with iGPID 0 gives true. In all other cases gpbzFlag is set opposite to myGame.
		if (hasGpbzExtra) {
			if (this.gpbzFlag) {
				myGame = false;
			} else {
				myGame = true;
			}
		} else {
			if (fromInvite) {
				if (groupPlayId > 0) {
					myGame = false;
				} else {
					myGame = true;
				}
			} else {
				if (myGame) {
					this.gpbzFlag = false;
				} else {
					this.gpbzFlag = true;
				}
			}
		}
		shareText.setText("分享");
		shareText.setOnClickListener(clickListener);

		// mutate() gives this view its own copy of the background drawable, so setting alpha 70 of
		// 255 does not fade other views that share the same drawable state.
		contentLayout.getBackground().mutate().setAlpha(70);
		// The adapter wraps playItems itself, so the fill methods append to that list and then
		// call notifyDataSetChanged.
		playAdapter = new GamePlayAdapter(this, playItems);
		rfGameList.setAdapter(playAdapter);
		rfGameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	// 生成比赛二维码
	private void createQrCode() {
		try {
			// Only typeCode 1 shows the QR code; for any other type, qrCodeView keeps its layout
			// visibility. The encoded text puts bsid, gpbz and isorg into a query, with the
			// booleans written as true or false, and the bitmap size is 350.
			if (this.typeCode == 1) {
				qrCodeView.setVisibility(View.VISIBLE);
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode(Constant.WebRoot + "QR/" + Constant.IFID + "?act=BSXQ&bsid=" + bsId + "&gpbz=" + gpbzFlag + "&isorg=" + isOrg, 350);
				qrCodeView.setImageBitmap(qrCodeBitmap);
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	// 联网获取活动详情
	private void requestGameBundle(String method, String params) {
		// Every request method shows this progress dialog, and both callbacks remove it before
		// doing anything else.
		DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
		SFAccessQueue.getInstance().setOnTextCall(method, this, params, null, true, true, new SFResonseListener() {

			@Override
			protected void onFailure(String err) {
				DialogUtil.removeDialog(GamePalyActivity.this);
				toast(err);
			}

			@Override
			protected void onSuccess(Object res) {
				DialogUtil.removeDialog(GamePalyActivity.this);
				// A null result does nothing more, and the dialog is already gone.
				if (res != null) {
					// The response must be an array of at least three objects. A shorter one makes
					// getJSONObject throw, and the catch shows Load_Error without parsing the
					// remaining parts.
					JSONArray jArray = (JSONArray) res;
					try {
						// 活动详细信息json
						infoJson = jArray.getJSONObject(0);
						// 跑团列表json
						rankJson = jArray.getJSONObject(1);
						// 获取比赛状态json
						statusJson = jArray.getJSONObject(2);

						// getBoolean throws when Result is missing, while the opt calls below fall
						// back to their defaults.
						if (infoJson.getBoolean("Result")) {
							groupFlag = infoJson.optBoolean("GPBZ", false);
							unitCode = infoJson.optInt("DWBH", 0);
							bsName = infoJson.optString("BSMC", "");
							isSelf = infoJson.optBoolean("SELF", false);
							timeDesc = infoJson.optString("SJSM", "");
							typeCode = infoJson.optInt("BSLX", 1);
							statusCode = infoJson.optInt("BSZT", 1);

							isJoin = infoJson.optBoolean("JOIN", false);
							typeText = infoJson.optString("BSLX_Text", "");
							itemText = infoJson.optString("BSXM_Text", "");
							itemCode = infoJson.optInt("BSXM", 1);
							startDate = infoJson.optString("KSRQ", "");
							endDate = infoJson.optString("JSRQ", "");
							playerCount = infoJson.optInt("CJRS", 1);
							maxPlayers = infoJson.optInt("RSXZ", 0);
							totalScore = infoJson.optInt("ZJF", 0);
							launchScore = infoJson.optInt("BSJF", 0);
							joinScore = infoJson.optInt("CJJF", 0);

							// replaceAll treats its first argument as a regex, and every
							// occurrence is replaced; for example "2d3h10'" becomes "2天3小时10分钟".
							timeDesc = timeDesc.replaceAll("d", "天");
							timeDesc = timeDesc.replaceAll("h", "小时");
							timeDesc = timeDesc.replaceAll("'", "分钟");
							endDateView.setText(timeDesc);
							gameDateView.setText("时间：" + startDate + "至" + endDate);
							titleView.setText(bsName);

							// myGame is set before the fill, because list items and button rules
							// read it.
							if (groupFlag) {
								myGame = false;
								gpbzFlag = true;
							} else {
								gpbzFlag = false;
								myGame = true;
							}
							// createQrCode runs inside this call, so it encodes isOrg as it was
							// before the DWBH of this response is applied below.
							fillMyGameList();

							// This must come before the group list is parsed, because the filter
							// below reads orgFlag.
							if (unitCode > 0) {
								orgFlag = true;
								isOrg = true;
							} else {
								orgFlag = false;
								isOrg = false;
							}
						} else {
							toast(infoJson.getString("Message"));
						}

						if (rankJson.getBoolean("Result")) {
							// Cleared again here, since this callback can follow any earlier load.
							if (!runGameItems.isEmpty()) {
								runGameItems.clear();
							}
							JSONArray array = rankJson.getJSONArray("Value");
							if (array != null && array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									RGameItem item = new RGameItem();
									JSONObject temJson = array.getJSONObject(i);
									// Example: with orgFlag false, an entry with SELF true and
									// DWBH 0 is kept, while one with DWBH 12 is dropped.
									if (!orgFlag) {// 自己的跑团
										if (temJson.optBoolean("SELF") && temJson.optInt("DWBH") == 0) {
											item.setiGPID(temJson.optInt("GPID", 0));
											item.setsGNAME(temJson.optString("GNAME", ""));
											runGameItems.add(item);
										}
									} else {
										if (temJson.optBoolean("SELF") && temJson.optInt("DWBH") > 0) {
											item.setiGPID(temJson.optInt("GPID", 0));
											item.setsGNAME(temJson.optString("GNAME", ""));
											runGameItems.add(item);
										}
									}
								}
							}
						} else {
							toast(rankJson.getString("Message"));
						}

						if (statusJson.getBoolean("Result")) {
							JSONArray array = statusJson.getJSONArray("Value");
							if (array != null && array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject temJson = array.getJSONObject(i);
									// Scanning stops at the first entry with YXXS 1 and a DWBH
									// other than 10000, which sets isQy true. Every other entry
									// sets it false, and so does an empty array. If Result is
									// false, isQy keeps its earlier value.
									if (temJson.optInt("YXXS") == 1 && temJson.optInt("DWBH") != 10000) {
										isQy = true;
										break;
									} else {
										isQy = false;
									}
								}
							} else {
								isQy = false;
							}
						} else {
							toast(statusJson.getString("Message"));
						}

					} catch (JSONException e) {
						toast(R.string.Load_Error);
					}
				}
			}
		});
	}

	/**
	 * Does the same work as requestGameBundle for one response object, but fills through
	 * fillGameList.
	 */
	private void requestGameDetail(String method, String params) {
		DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
		SFAccessQueue.getInstance().setOnTextCall(method, this, params, null, true, true, new SFResonseListener() {
			@Override
			protected void onFailure(String err) {
				DialogUtil.removeDialog(GamePalyActivity.this);
				toast(err);
			}

			@Override
			protected void onSuccess(Object res) {
				DialogUtil.removeDialog(GamePalyActivity.this);

				try {
					if (res != null) {
						// Stored in detailJson, because fillGameList reads its CJZT list from
						// there.
						detailJson = (JSONObject) res;

						if (detailJson.getBoolean("Result")) {
							groupFlag = detailJson.optBoolean("GPBZ", false);
							unitCode = detailJson.optInt("DWBH", 0);
							bsName = detailJson.optString("BSMC", "");
							isSelf = detailJson.optBoolean("SELF", false);
							timeDesc = detailJson.optString("SJSM", "");
							typeCode = detailJson.optInt("BSLX", 1);
							statusCode = detailJson.optInt("BSZT", 1);

							isJoin = detailJson.optBoolean("JOIN", false);
							typeText = detailJson.optString("BSLX_Text", "");
							itemText = detailJson.optString("BSXM_Text", "");
							itemCode = detailJson.optInt("BSXM", 1);
							startDate = detailJson.optString("KSRQ", "");
							endDate = detailJson.optString("JSRQ", "");
							playerCount = detailJson.optInt("CJRS", 1);
							maxPlayers = detailJson.optInt("RSXZ", 0);
							totalScore = detailJson.optInt("ZJF", 0);
							launchScore = detailJson.optInt("BSJF", 0);
							joinScore = detailJson.optInt("CJJF", 0);

							timeDesc = timeDesc.replaceAll("d", "天");
							timeDesc = timeDesc.replaceAll("h", "小时");
							timeDesc = timeDesc.replaceAll("'", "分钟");
							endDateView.setText(timeDesc);
							gameDateView.setText("时间：" + startDate + "至" + endDate);
							titleView.setText(bsName);
							if (groupFlag) {
								myGame = false;
								gpbzFlag = true;
							} else {
								gpbzFlag = false;
								myGame = true;
							}
							// As in the bundle path, the QR code is built before orgFlag and isOrg
							// are updated from DWBH.
							fillGameList();
							if (unitCode > 0) {
								orgFlag = true;
								isOrg = true;
							} else {
								orgFlag = false;
								isOrg = false;
							}
						} else {
							toast(detailJson.optString("Message"));
						}
					}

				} catch (JSONException e) {
					toast(R.string.Load_Error);
				}
			}
		});
	}

	private void fillMyGameList() {
		// 填充活动正文上方内容
		if (maxPlayers == 0) {
			categoryView.setText("类别：" + typeText + "    项目：" + itemText + "    团数：" + playerCount + "/无限制");
		} else {
			categoryView.setText("类别：" + typeText + "    项目：" + itemText + "    团数：" + playerCount + "/" + maxPlayers);
		}
		// Example: totalScore 100, launchScore 20 and joinScore 5 give "总100积分（发起人20,参加人5/人）".
		rewardView.setText("总" + totalScore + "积分（发起人" + launchScore + ",参加人" + joinScore + "/人）");

		// 更新按钮
		updateButtonVisibility();

		// 填充列表，活动正文下方内容
		JSONArray temArray = infoJson.optJSONArray("CJZT");
		if (temArray != null && temArray.length() > 0) {
			for (int i = 0; i < temArray.length(); i++) {
				GamePlayItem gItem = new GamePlayItem();
				try {
					JSONObject temJson = temArray.getJSONObject(i);
					gItem.setisMyGame(this.myGame);
					gItem.setiBSXM(temJson.optInt("BSXM", itemCode));
					gItem.setiRowID(i + 1);
					gItem.setiGPID(temJson.optInt("GPID", 0));
					gItem.setiJOIN(temJson.optInt("JOIN", 0));
					gItem.setiCSRS(temJson.optInt("CSRS", 1));
					gItem.setiBSDF(temJson.optInt("BSDF", 0));
					gItem.setiBSPM(temJson.optInt("BSPM", 1));
					gItem.setsGNAME(temJson.optString("GNAME", ""));
					gItem.setsICON(temJson.optString("ICON", ""));
					playItems.add(gItem);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		playAdapter.notifyDataSetChanged();
		createQrCode();
	}

	/**
	 * Mirrors fillMyGameList but counts people, and builds rows from per-user fields.
	 */
	private void fillGameList() {
		if (maxPlayers == 0) {
			categoryView.setText("类别：" + typeText + "    项目：" + itemText + "    人数：" + playerCount + "/无限制");
		} else {
			categoryView.setText("类别：" + typeText + "    项目：" + itemText + "    人数：" + playerCount + "/" + maxPlayers);
		}
		rewardView.setText("总" + totalScore + "积分（发起人" + launchScore + ",参加人" + joinScore + "/人）");

		updateButtonVisibility();
		// 填充列表，活动正文下方内容
		JSONArray temArray = detailJson.optJSONArray("CJZT");
		if (temArray != null && temArray.length() > 0) {
			for (int i = 0; i < temArray.length(); i++) {
				GamePlayItem gItem = new GamePlayItem();
				try {
					JSONObject temJson = temArray.getJSONObject(i);
					gItem.setsUID(temJson.optString("UID", ""));
					gItem.setsKHNC(temJson.optString("KHNC", ""));
					gItem.setSELF(temJson.optBoolean("SELF", false));
					gItem.setFQRBZ(temJson.optBoolean("FQRBZ", false));
					gItem.setisMyGame(myGame);
					gItem.setiRowID(i + 1);
					gItem.setiBSDF(temJson.optInt("BSDF", 0));
					gItem.setiJLJF(temJson.optInt("JLJF", 0));
					gItem.setiBSPM(temJson.optInt("BSPM", 0));
					gItem.setiBSXM(temJson.optInt("BSXM", itemCode));
					gItem.setPhotoID(temJson.optString("PHOTO"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				playItems.add(gItem);
			}
		}
		playAdapter.notifyDataSetChanged();
		createQrCode();
	}

	/**
	 * Only ever makes views visible and never hides them, so a button shown by an earlier load
	 * stays shown after a reload.
	 */
	private void updateButtonVisibility() {
		if (myGame) {
			// Any status above 2 shows only the comment button, whichever branch applies.
			if (statusCode > 2) {
				lineView.setVisibility(View.VISIBLE);
				commentButton.setVisibility(View.VISIBLE);
			} else {
				// Own game: a joined creator gets invite, a joined non-creator gets exit, and a
				// user who has not joined gets join when typeCode is 1, or when typeCode is 2 and
				// the screen was not opened from the join screen.
				if (isJoin) {
					if (isSelf) {
						lineView.setVisibility(View.VISIBLE);
						commentButton.setVisibility(View.VISIBLE);
						inviteButton.setVisibility(View.VISIBLE);
					} else {
						lineView.setVisibility(View.VISIBLE);
						commentButton.setVisibility(View.VISIBLE);
						exitButton.setVisibility(View.VISIBLE);
					}
				} else {
					if (typeCode == 1) {
						lineView.setVisibility(View.VISIBLE);
						joinButton.setVisibility(View.VISIBLE);
					}
					if (typeCode == 2) {
						if (!fromJoinActivity) {
							joinButton.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		} else {
			if (statusCode > 2) {
				lineView.setVisibility(View.VISIBLE);
				commentButton.setVisibility(View.VISIBLE);
			} else {
				// This branch does not check isJoin. Example: statusCode 1, isSelf false, typeCode
				// 1, groupPlayId 0 and fromGameActivity true show only the comment button.
				if (isSelf) {
					lineView.setVisibility(View.VISIBLE);
					commentButton.setVisibility(View.VISIBLE);
					if (!fromJoinActivity) {
						inviteButton.setVisibility(View.VISIBLE);
					}
					if (typeCode == 1) {
						lineView.setVisibility(View.VISIBLE);
						if (groupPlayId > 0) {
							joinButton.setVisibility(View.VISIBLE);
						}
					}
				} else {
					lineView.setVisibility(View.VISIBLE);
					commentButton.setVisibility(View.VISIBLE);
					if (typeCode == 1) {
						lineView.setVisibility(View.VISIBLE);
						if (groupPlayId > 0 || !fromGameActivity) {
							joinButton.setVisibility(View.VISIBLE);
						}
					}
					if (typeCode == 2) {
						if (!fromJoinActivity) {
							joinButton.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	/**
	 * The activity finishes after any parsed response, success or not; only a JSONException keeps
	 * it open.
	 */
	private void requestJoinGame(String method, String params) {
		DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
		SFAccessQueue.getInstance().setOnTextCall(method, this, params, null, true, true, new SFResonseListener() {

			@Override
			protected void onFailure(String err) {
				DialogUtil.removeDialog(GamePalyActivity.this);
				toast(err);
			}

			@Override
			protected void onSuccess(Object res) {
				DialogUtil.removeDialog(GamePalyActivity.this);
				if (res != null) {
					detailJson = (JSONObject) res;
					try {
						if (detailJson.getBoolean("Result")) {
							toast("参赛成功");
							finish();
						} else {
							toast(detailJson.optString("Message"));
							finish();
						}
					} catch (JSONException e) {
						toast(R.string.Load_Error);
					}
				}
			}

		});

	}

	private void requestExitGame(String method, String params) {
		DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
		SFAccessQueue.getInstance().setOnTextCall(method, this, params, null, true, true, new SFResonseListener() {

			@Override
			protected void onFailure(String err) {
				DialogUtil.removeDialog(GamePalyActivity.this);
				toast(err);
			}

			@Override
			protected void onSuccess(Object res) {
				DialogUtil.removeDialog(GamePalyActivity.this);
				if (res != null) {
					detailJson = (JSONObject) res;
					try {
						// On success it returns to GameActivity and closes this screen; on failure
						// it shows the message and stays.
						if (detailJson.getBoolean("Result")) {
							toast("退赛成功");
							Intent intent = new Intent(GamePalyActivity.this, GameActivity.class);
							startActivity(intent);
							finish();
						} else {
							toast(detailJson.optString("Message"));
						}
					} catch (JSONException e) {
						toast(R.string.Load_Error);
					}
				}
			}

		});
	}

	private void initPopupView() {
		// Inflated fresh on each call, so the listeners below always bind to new views.
		popupView = LayoutInflater.from(getBaseContext()).inflate(R.layout.popupwindow_game, null);

		runGameList = (ListView) popupView.findViewById(R.id.lvRunGame);
		closeImage = (ImageView) popupView.findViewById(R.id.imgClose);
		emptyView = (TextView) popupView.findViewById(R.id.tvEmpty);
		createButton = (Button) popupView.findViewById(R.id.btnCreatGame);
		// popupAdapter wraps runGameItems, so the picker lists what the last bundle load kept.
		popupAdapter = new PopupWGameAdapter(this, runGameItems);
		// The empty view takes over whenever runGameItems has no entries.
		runGameList.setEmptyView(emptyView);
		emptyView.setVisibility(View.VISIBLE);
		runGameList.setAdapter(popupAdapter);

		closeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtil.removeDialog(popupView);
			}
		});

		runGameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes runGameItems directly, because the adapter is built on the same
				// list. requestJoinGame then finishes this activity once its response arrives.
				requestParams = "method=3108&guid=" + getGUID() + "&iBSID=" + bsId + "&iGPID=" + runGameItems.get(position).getiGPID();
				requestJoinGame("3108", requestParams);
				DialogUtil.removeDialog(popupView);
			}
		});

		createButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The create-group screen receives isQY, which comes from the third bundle
				// response; the picker closes once the screen is started.
				Intent intent = new Intent(GamePalyActivity.this, RGameCreateOneActivity.class);
				intent.putExtra("isQY", isQy);
				startActivity(intent);
				DialogUtil.removeDialog(popupView);
			}
		});

	}
}
