/*
 * Shows three paged lists of related users and keeps each one loaded from a single paged list
 * request, method 3131. A ViewPager holds the friend, attention and fans pages in that order;
 * selecting a page slides a cursor strip under its tab and reloads that list from row 0. Pulling
 * up fetches the next ten rows, and pulling down reloads the list. Every list request goes through
 * sendRequest, whose reply is parsed into the list for currentTab; startRow, rowCount and
 * responseJson are shared by all three tabs. A popup menu opens contact or manual search screens,
 * or shares a download link; the SMS content observer, inviteShared and pendingInvite together
 * make onResume report an invite through method 3171.
 */
package cn.lanroren.anyhealth.me.relation;

import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.FriendsAdapter;
import cn.lanroren.anyhealth.adapter.RelationAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.FriendsItem;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;
import cn.lanroren.ext.share.SFShare;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelationActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Reused for every child screen this activity starts, so it only ever holds the most recent
	 * launch intent.
	 */
	private Intent					intent;
	private LayoutInflater			inflater;

	/**
	 * The adapter most recently built by updateTabList, whichever tab that was; paged replies and
	 * cancelAttention call notifyDataSetChanged on this one.
	 */
	private FriendsAdapter			friendsAdapter;
	/**
	 * Rebuilt on every tap of the operation icon; each menu row dismisses it after starting its
	 * screen.
	 */
	private SFPopupWindow			popupWindow;

	private SmsObserver				smsObserver;

	private ImageView				backImage, opeImage;
	private TextView				titleText;
	private ImageView				cursorImage;
	private TextView				friendTab, attentionTab, fansTab;
	private View					friendView, fansView, attentionView;
	private ListView				friendList, fansList, attentionList;
	private TextView				friendNoData, fansNoData, attentionNoData;

	/**
	 * cursorOffset is the left margin in pixels that centres the cursor inside one third of the
	 * screen, and cursorWidth is its drawn width; initCursor sets both before initViewPager reads
	 * them.
	 */
	private int						cursorOffset	= 0, cursorWidth;
	/**
	 * Index of the selected page: 0 friends, 1 attention, 2 fans; the request iType is always
	 * currentTab + 1.
	 */
	private int						currentTab		= 0;
	private ViewPager				viewPager;
	private List<View>				pageViews;

	private PullToRefreshView		friendRefresh, fansRefresh, attentionRefresh;

	/**
	 * Total row count from the last accepted reply for any tab; loadMore compares the current list
	 * size against it.
	 */
	private int						rowCount;
	/**
	 * Last accepted reply, kept so parseFriends can read its Value array.
	 */
	private JSONObject				responseJson	= null;
	/**
	 * Start index of the last list request; 0 makes a successful reply rebuild the tab's adapter,
	 * any other value only refreshes the existing one.
	 */
	private int						startRow		= 0;
	private List<FriendsItem>		friendsData		= new ArrayList<FriendsItem>();
	private List<FriendsItem>		fansData		= new ArrayList<FriendsItem>();
	private List<FriendsItem>		attentionData	= new ArrayList<FriendsItem>();

	/**
	 * Used as switch labels; the fans page (index 2) falls through to each switch's default
	 * branch.
	 */
	private final int				friendTabIndex	= 0;
	private final int				attentionTabIndex	= 1;
	
	/**
	 * pendingInvite is set by the SMS observer path and consumed in onResume; inviteShared is true
	 * only between opening the share menu and the next onResume.
	 */
	private boolean					pendingInvite	= false;
	private boolean					inviteShared	= false;

	/**
	 * Built on the main thread during construction, so messages from SmsObserver are handled
	 * there, and the two flags are only touched on that thread.
	 */
	private Handler	handler	= new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
								// Message 1 is the only one sent, by SmsObserver.onChange.
								case 1:
									// A change under the SMS provider after the share menu was
									// opened marks an invite to be reported on the next onResume.
									if (inviteShared)
										pendingInvite = true;
									break;
							}
						}
					};
	

	/**
	 * initCursor must run before initViewPager, because the page listener captures cursorOffset
	 * and cursorWidth when it is created; initViewPager must run before initListListeners, which
	 * uses the lists it inflates; loadFriends then fills the first page.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_relation);
		setImmerseLayout(findViewById(R.id.relTitleLay)); // 沉浸
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		initViews();
		initCursor();
		initViewPager();
		initListListeners();
		loadFriends();
		
		/*
		 * 短信变化内容观察器
		 */
		Uri SMS_INBOX = Uri.parse("content://sms");
		smsObserver = new SmsObserver(handler);
		getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the observer registered in onCreate so the content resolver no longer calls into
		// this finished activity.
		getContentResolver().unregisterContentObserver(smsObserver);
	}	
	
	/**
	 * 初始化标题及Tab
	 */
	private void initViews() {
		// Every clickable view here shares clickListener, which tells them apart by view id.
		titleText = (TextView) findViewById(R.id.txtTitle);
		titleText.setText(R.string.Friend);
		backImage = (ImageView) findViewById(R.id.imgBack);
		backImage.setOnClickListener(clickListener);
		opeImage = (ImageView) findViewById(R.id.imgOpe);
		opeImage.setOnClickListener(clickListener);
		opeImage.setBackgroundResource(R.drawable.img_selector_newfriend);
		friendTab = (TextView) findViewById(R.id.txtFriend);
		friendTab.setOnClickListener(clickListener);
		fansTab = (TextView) findViewById(R.id.txtFans);
		fansTab.setOnClickListener(clickListener);
		attentionTab = (TextView) findViewById(R.id.txtAttention);
		attentionTab.setOnClickListener(clickListener);
	}

	/**
	 * Single listener for the title icons, the tab labels, the three popup rows and the delete
	 * button on friend rows, which FriendsAdapter receives from updateTabList; each branch matches
	 * a view id.
	 */
	private View.OnClickListener	clickListener	= new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													if (v.getId() == R.id.imgBack) {
														finish();// 返回
													} else if (v.getId() == R.id.imgOpe) {
														// The menu layout is inflated anew on each tap, and
														// its three rows reuse this same listener, which
														// then handles the lineContact, lineManual and
														// lineShare branches below.
														View layout = LayoutInflater.from(RelationActivity.this).inflate(
																R.layout.item_menu_relation, null);
														LinearLayout lineContact = (LinearLayout) layout.findViewById(R.id.lineContact);
														LinearLayout lineManual = (LinearLayout) layout.findViewById(R.id.lineManual);
														LinearLayout lineShare = (LinearLayout) layout.findViewById(R.id.lineShare);
														lineContact.setOnClickListener(this);
														lineManual.setOnClickListener(this);
														lineShare.setOnClickListener(this);
														popupWindow = new SFPopupWindow(RelationActivity.this, layout, LayoutParams.WRAP_CONTENT,
																LayoutParams.WRAP_CONTENT, layout.findViewById(R.id.pop_layout).getTop());
														// Anchored below the operation icon and shifted 85
														// dp to the left, converted to pixels for the
														// current screen density.
														popupWindow.showAsDropDown(findViewById(R.id.imgOpe),
																(int) SFMobileUtil.dip2px(RelationActivity.this, -85), 0);
													} else if (v.getId() == R.id.lineContact) {
														// Request code 0 lets onActivityResult reload the
														// visible tab when this screen returns IsRefresh =
														// 1.
														intent = new Intent(RelationActivity.this, ContactsFriendActivity.class);
														startActivityForResult(intent, 0);
														popupWindow.dismiss();
													} else if (v.getId() == R.id.lineManual) {
														intent = new Intent(RelationActivity.this, FindFriendActivity.class);
														startActivityForResult(intent, 0);
														popupWindow.dismiss();
													} else if (v.getId() == R.id.lineShare) {
														// 分享
														inviteShared = true;
														// The bundled image is copied from the classpath
														// assets into RootDir/Image only when the file is
														// absent; later shares reuse the saved copy.
														if (!SFFileUtil.isFileExist(Constant.RootDir + "Image/anyhealth.png")) {
															InputStream is = this.getClass().getResourceAsStream("/assets/anyhealth.png");
															Bitmap bmp = BitmapFactory.decodeStream(is);
															try {
																// The stream is closed once decoding is done, and a
																// failure to close is ignored.
																if (is != null)
																	is.close();
															} catch (IOException e) {
															}
															SFBitMapUtil.savePic(bmp, Constant.RootDir + "Image/", "anyhealth.png");
														}
														String sUrl = "https://share.example/down/app.aspx";
														String sTitle = "ExampleApp";
														String sDes = "指尖上的健康管家，让健康变得更简单！赶快下载吧！";
														String sImg = Constant.RootDir + "Image/anyhealth.png";
														new SFShare(RelationActivity.this, Constant.WX_APP_ID, Constant.QQ_APP_ID, 1)
																.ShareLink(sUrl, sTitle, sDes, sImg, new IUiListener() {
																	@Override
																	public void onCancel() {
																	}

																	@Override
																	public void onComplete(Object response) {
																		String param2 = "method=3171&guid=" + getGUID() + "&sYQLX=QQ";
																		inviteSuccess(param2);
																	}

																	@Override
																	public void onError(UiError uiError) {
																	}

																});
													} else if (v.getId() == R.id.txtFriend) {// 好友
														// Page indices follow the order of pageViews:
														// friends 0, attention 1, fans 2; the page listener
														// moves the cursor and loads the chosen list.
														viewPager.setCurrentItem(0);
													} else if (v.getId() == R.id.txtFans) {// 粉丝
														viewPager.setCurrentItem(2);
													} else if (v.getId() == R.id.txtAttention) {// 关注
														viewPager.setCurrentItem(1);
													} else if (v.getId() == R.id.imgDelFriend) {
														// The row's tag carries its position in friendsData;
														// it is parsed only after the user confirms.
														DialogUtil.showAlertDialog(RelationActivity.this, R.mipmap.ic_launcher, getResources()
																.getString(R.string.app_name), getResources().getString(R.string.Delete_Confirm),
																false, true, true, new AlertDialogFragment.DialogOnClickListener() {
																	@Override
																	public void onPositiveClick() {
																		cancelAttention(Integer.parseInt(v.getTag().toString()));
																	}

																	@Override
																	public void onNegativeClick() {
																	}
																});
													}
												}
											};

	/**
	 * 取消关注
	 * method=3134&guid={GUID}&sUID={取消关注的UID}
	 * 
	 * @param position
	 */
	private void cancelAttention(final int position) {
		// Reads the UID from friendsData at the given row position and asks the server to drop it.
		// For example, with tag "3" the fourth item's UID is sent, and on Result true that item is
		// removed and the shared adapter is refreshed.
		FriendsItem friendsItem = friendsData.get(position);
		String sRequest = "method=3134&guid=" + getGUID() + "&sUID=" + friendsItem.getsUID();
		SFAccessQueue.getInstance().setOnTextCall("3134", RelationActivity.this, sRequest, null, true, true, new SFResonseListener() {
			@Override
			protected void onFailure(String strFailMsg) {
				toast(strFailMsg);
			}

			@Override
			protected void onSuccess(Object oData) {
				if (oData != null) {
					JSONObject result = (JSONObject) oData;
					try {
						// Result false shows the server's Message; a reply with no Result key
						// throws JSONException, which leads to the generic error toast.
						if (result.getBoolean("Result")) {
							friendsData.remove(position);
							friendsAdapter.notifyDataSetChanged();
							toast(R.string.Cancel_Attention_Success);
						} else {
							toast(result.optString("Message"));
						}
					} catch (JSONException e) {
						toast(R.string.Cancel_Attention_Error);
					}
				} else {
					toast(R.string.Cancel_Attention_Error);
				}
			}
		});
	}

	/**
	 * 加载更多
	 * 
	 * @param iType
	 *            列表类型
	 * @param dataList
	 *            加载前列表List
	 */
	private void loadMore(int iType, List<FriendsItem> dataList) {
		// The next page starts right after the rows already held. Example: rowCount 25 with 20
		// loaded gives startRow 20 and a request for up to ten rows from index 20; with 20 of 20
		// loaded nothing is sent. A nonzero startRow makes the reply append instead of rebuilding.
		startRow = dataList.size();
		
		if(startRow < rowCount){
			// method=3131&guid={GUID}&iType={1 好友列表 2 关注列表 3 粉丝列表}&startRowIndex={获取多个记录时，起始记录的索引值}&maximumRows=10
			String sRequest = "method=3131&guid=" + getGUID() + "&iType=" + iType + "&startRowIndex=" + startRow + "&maximumRows=10";
			// Paging runs without the progress dialog, because the footer view already shows
			// progress.
			sendRequest("3131", sRequest, false);
		}
	}

	/**
	 * 接口请求
	 * 
	 * @param sMethod
	 *            接口方法
	 * @param sRequest
	 *            请求
	 * @param bShowDialog
	 *            是否显示dialog
	 */
	private void sendRequest(String sMethod, final String sRequest, boolean bShowDialog) {
		// The dialog is optional, and each reply path removes it before doing anything else.
		if (bShowDialog)
			DialogUtil.showProgressDialog(RelationActivity.this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
		
		SFAccessQueue.getInstance().setOnTextCall(sMethod, RelationActivity.this, sRequest, null, true, true, new SFResonseListener() {
			@Override
			protected void onFailure(String strFailMsg) {
				DialogUtil.removeDialog(RelationActivity.this);
				toast(strFailMsg);
			}

			@Override
			protected void onSuccess(Object oData) {
				if (oData != null) {
					DialogUtil.removeDialog(RelationActivity.this);
					JSONObject result = (JSONObject) oData;
					try {
						if (result != null && result.getBoolean("Result")) {
							// A reply for a tab that is no longer showing is dropped. That tab
							// reloads when it is selected again.
							if (!sRequest.contains("&iType=" + (currentTab + 1) + "&")) {
								return;
							}
							// rowCount is taken from the accepted reply, and parseFriends then
							// appends its rows to the list that belongs to currentTab.
							responseJson = result;
							rowCount = responseJson.getInt("RowCount");
							switch (currentTab) {
								case friendTabIndex:// 好友Tab
									parseFriends(friendsData);
									break;
								case attentionTabIndex:// 关注Tab
									parseFriends(attentionData);
									break;
								default:// fans
									parseFriends(fansData);
									break;
							}
							// startRow still holds the value set by the last loadX or loadMore
							// call: 0 rebuilds the adapter and the tab label, anything else only
							// refreshes the adapter already set.
							if (startRow == 0) {
								updateTabList();
							} else {
								friendsAdapter.notifyDataSetChanged();
							}
						} else if (result != null) {
							toast(getResources().getString(R.string.Load_Error) + ":" + result.optString("Message"));
						} else {
							toast(getResources().getString(R.string.Load_Error));
						}
					} catch (JSONException e) {
						toast(R.string.Load_Error);
					}
				} else {
					DialogUtil.removeDialog(RelationActivity.this);
					toast(R.string.Load_Error);
				}
			}
		});
	}

	/**
	 * 解析好友数据
	 */
	private void parseFriends(List<FriendsItem> myList) {
		// Appends to myList and does not replace it; fresh loads clear the list first. Missing
		// fields default to "" and KHXB to 1; QY1 and QY2 are joined with a space, so two missing
		// regions give " ". A JSONException stops the loop but keeps the rows already added.
		if (responseJson != null) {
			JSONArray jsonArray = responseJson.optJSONArray("Value");
			if (jsonArray.length() > 0) {
				try {
					for (int i = 0; i < jsonArray.length(); i++) {
						FriendsItem fItem = new FriendsItem();
						JSONObject jItmTemp = jsonArray.getJSONObject(i);
						fItem.setsUID(jItmTemp.optString("UID", ""));
						fItem.setsPHOTO(jItmTemp.optString("PHOTO", ""));
						fItem.setiKHXB(jItmTemp.optInt("KHXB", 1));
						fItem.setsKHNC(jItmTemp.optString("KHNC", ""));
						fItem.setsKHBZ(jItmTemp.optString("KHBZ", ""));
						fItem.setsTJSJ(jItmTemp.optString("TJSJ", ""));
						fItem.setsQY(jItmTemp.optString("QY1", "") + " " + jItmTemp.optString("QY2", ""));
						myList.add(fItem);
					}
				} catch (JSONException ex) {

				}
			}
		}
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		// Every child screen here is started with request code 0; an IsRefresh extra of 1 reloads
		// the visible tab from row 0, and any other result is ignored.
		switch (reqCode) {
			case 0:
				if (data != null && data.getExtras().getInt("IsRefresh", 0) == 1) {
					switch (currentTab) {
						case friendTabIndex:// 好友Tab
							loadFriends();
							break;
						case attentionTabIndex:// 关注Tab
							loadAttention();
							break;
						default:// fans
							loadFans();
							break;
					}
				}
				break;
		}
	}

	/**
	 * 初始化游标位置
	 */
	private void initCursor() {
		// Sizes the tab cursor to one third of the screen width. A bitmap wider than that is
		// cropped to exactly screenW / 3 with no offset; a narrower one is centred. Example:
		// screenW 1080 and a 200 px bitmap give a third of 360 and an offset of (360 − 200) / 2 =
		// 80.
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度

		cursorImage = (ImageView) findViewById(R.id.cursor);
		Bitmap bmpCursor = BitmapFactory.decodeResource(getResources(), R.mipmap.tab_line);
		if (bmpCursor.getWidth() > screenW / 3) {
			Bitmap zoomBmp = Bitmap.createBitmap(bmpCursor, 0, 0, screenW / 3, bmpCursor.getHeight());
			// Only the cropped copy is displayed, so the full-size original is recycled right
			// away.
			bmpCursor.recycle();
			cursorImage.setImageBitmap(zoomBmp);// 设置动画条
			cursorWidth = zoomBmp.getWidth();
			cursorOffset = 0;
		} else {
			cursorWidth = bmpCursor.getWidth();
			cursorOffset = (screenW / 3 - cursorWidth) / 2;// 计算偏移量

		}

		Matrix matrix = new Matrix();
		matrix.postTranslate(cursorOffset, 0);
		// The matrix places the cursor at cursorOffset before any tab animation runs.
		cursorImage.setImageMatrix(matrix);// 设置动画的初始位置
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		// All three pages inflate the same layout, so each looks up the same ids inside its own
		// view; this activity listens to all three refresh views and picks the tab by currentTab.
		viewPager = (ViewPager) findViewById(R.id.vPager);
		pageViews = new ArrayList<View>();
		friendView = inflater.inflate(R.layout.view_friend, null);
		friendList = (ListView) friendView.findViewById(R.id.lvFriends);
		friendRefresh = (PullToRefreshView) friendView.findViewById(R.id.FriendsRV);
		friendRefresh.setOnHeaderRefreshListener(this);
		friendRefresh.setOnFooterRefreshListener(this);
		friendNoData = (TextView) friendView.findViewById(R.id.noData);
		friendNoData.setText(R.string.No_Haoyou);

		fansView = inflater.inflate(R.layout.view_friend, null);
		fansList = (ListView) fansView.findViewById(R.id.lvFriends);
		fansRefresh = (PullToRefreshView) fansView.findViewById(R.id.FriendsRV);
		fansRefresh.setOnHeaderRefreshListener(this);
		fansRefresh.setOnFooterRefreshListener(this);
		fansNoData = (TextView) fansView.findViewById(R.id.noData);
		fansNoData.setText(R.string.No_Fensi);

		attentionView = inflater.inflate(R.layout.view_friend, null);
		attentionList = (ListView) attentionView.findViewById(R.id.lvFriends);
		attentionRefresh = (PullToRefreshView) attentionView.findViewById(R.id.FriendsRV);
		attentionRefresh.setOnHeaderRefreshListener(this);
		attentionRefresh.setOnFooterRefreshListener(this);
		attentionNoData = (TextView) attentionView.findViewById(R.id.noData);
		attentionNoData.setText(R.string.No_Guanzhu);

		// The order of adding fixes the page indices 0 friends, 1 attention, 2 fans, matching
		// iType − 1 in the requests.
		pageViews.add(friendView);
		pageViews.add(attentionView);
		pageViews.add(fansView);

		viewPager.setAdapter(new RelationAdapter(pageViews));
		viewPager.setCurrentItem(0);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// one is the width of one tab slot and two the width of two. With offset 80 and width
			// 200 they are 360 and 720. Both are captured once, when the listener is built.
			int	one	= cursorOffset * 2 + cursorWidth;
			int	two	= one * 2;

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int index) {
				Animation animation = null;
				switch (index) {
					case 0:
						if (currentTab == 1) {
							animation = new TranslateAnimation(one, 0, 0, 0);
						} else if (currentTab == 2) {
							animation = new TranslateAnimation(two, 0, 0, 0);
						}
						loadFriends();// 加载好友
						break;
					case 1:
						if (currentTab == 0) {
							animation = new TranslateAnimation(cursorOffset, one, 0, 0);
						} else if (currentTab == 2) {
							animation = new TranslateAnimation(two, one, 0, 0);
						}
						loadAttention();
						break;
					case 2:
						if (currentTab == 0) {
							animation = new TranslateAnimation(cursorOffset, two, 0, 0);
						} else if (currentTab == 1) {
							animation = new TranslateAnimation(one, two, 0, 0);
						}
						loadFans();
						break;
				}
				currentTab = index;
				// Fill-after keeps the cursor at its end position for 300 ms animations instead of
				// snapping back.
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursorImage.startAnimation(animation);
			}
		});

	}

	private void initListListeners() {
		// Each row opens the user's info screen with its UID under request code 0, so returning
		// with IsRefresh = 1 reloads the visible tab; the cast relies on the list adapter
		// returning FriendsItem rows.
		friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				FriendsItem friendsItem = (FriendsItem) arg0.getItemAtPosition(arg2);
				intent = new Intent(RelationActivity.this, FriendInfoActivity.class);
				intent.putExtra("UID", friendsItem.getsUID());
				startActivityForResult(intent, 0);
			}
		});

		fansList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				FriendsItem friendsItem = (FriendsItem) arg0.getItemAtPosition(arg2);
				intent = new Intent(RelationActivity.this, FriendInfoActivity.class);
				intent.putExtra("UID", friendsItem.getsUID());
				startActivityForResult(intent, 0);
			}
		});
		
		attentionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				FriendsItem friendsItem = (FriendsItem) arg0.getItemAtPosition(arg2);
				intent = new Intent(RelationActivity.this, FriendInfoActivity.class);
				intent.putExtra("UID", friendsItem.getsUID());
				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * 加载好友数据 method=3131&guid={GUID}&iType=1&startRowIndex={获取多个记录时，起始记录的索引值}& maximumRows=10
	 */
	private void loadFriends() {
		// Resets paging, empties the list and refreshes whatever adapter the list already holds so
		// old rows disappear before the reply arrives, then requests rows 0 to 9 of type 1 with
		// the progress dialog.
		startRow = 0;
		if (!friendsData.isEmpty()) {
			friendsData.clear();
			notifyListAdapter(friendList);
		}
		String param = "method=3131&guid=" + getGUID() + "&iType=1&startRowIndex=" + startRow + "&maximumRows=10";
		sendRequest("3131", param, true);
	}

	/**
	 * 加载粉丝 method=3131&guid={GUID}&iType=3&startRowIndex={获取多个记录时，起始记录的索引值}&maximumRows=10
	 */
	private void loadFans() {
		// Same sequence as loadFriends for the fans list, with iType 3.
		startRow = 0;
		if (!fansData.isEmpty()) {
			fansData.clear();
			notifyListAdapter(fansList);
		}
		String param = "method=3131&guid=" + getGUID() + "&iType=3&startRowIndex=" + startRow + "&maximumRows=10";
		sendRequest("3131", param, true);
	}

	/**
	 * 加载关注 method=3131&guid={GUID}&iType=2&startRowIndex={获取多个记录时，起始记录的索引值}&maximumRows=10
	 */
	private void loadAttention() {
		// Same sequence as loadFriends for the attention list, with iType 2.
		startRow = 0;
		if (!attentionData.isEmpty()) {
			attentionData.clear();
			notifyListAdapter(attentionList);
		}
		String param = "method=3131&guid=" + getGUID() + "&iType=2&startRowIndex=" + startRow + "&maximumRows=10";
		sendRequest("3131", param, true);
	}

	private void notifyListAdapter(ListView listView) {
		// The instanceof test also covers a list that has no adapter yet, since a null adapter
		// fails it.
		if (listView.getAdapter() instanceof FriendsAdapter) {
			((FriendsAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * 更新列表
	 */
	private void updateTabList() {
		// Runs only after a fresh load. A non-empty list gets a new adapter and hides the no-data
		// text; an empty one hides the refresh view and shows that text. Only the friend adapter
		// receives clickListener for its delete buttons. The tab label shows rowCount, for example
		// "(25)"; the current tab is teal and the others are gray.
		switch (currentTab) {
			case friendTabIndex:// 好友Tab
				if (!friendsData.isEmpty()) {
					friendsAdapter = new FriendsAdapter(RelationActivity.this, friendsData, clickListener);
					friendList.setAdapter(friendsAdapter);
					friendNoData.setVisibility(View.GONE);
					friendRefresh.setVisibility(View.VISIBLE);
				} else {
					friendList.setEmptyView(friendNoData);
					friendNoData.setVisibility(View.VISIBLE);
					friendRefresh.setVisibility(View.GONE);
				}
				friendTab.setText(getResources().getString(R.string.Friend) + "(" + rowCount + ")");
				friendTab.setTextColor(ContextCompat.getColor(RelationActivity.this,R.color.font_Teal));
				fansTab.setTextColor(ContextCompat.getColor(RelationActivity.this,R.color.font_Gray));
				attentionTab.setTextColor(ContextCompat.getColor(RelationActivity.this,R.color.font_Gray));
				break;
			case attentionTabIndex:// 关注Tab
				if (!attentionData.isEmpty()) {
					friendsAdapter = new FriendsAdapter(RelationActivity.this, attentionData, null);
					attentionList.setAdapter(friendsAdapter);
					attentionNoData.setVisibility(View.GONE);
					attentionRefresh.setVisibility(View.VISIBLE);
				} else {
					attentionList.setEmptyView(attentionNoData);
					attentionNoData.setVisibility(View.VISIBLE);
					attentionRefresh.setVisibility(View.GONE);
				}
				attentionTab.setText(getResources().getString(R.string.Attention) + "(" + rowCount + ")");
				friendTab.setTextColor(ContextCompat.getColor(RelationActivity.this,R.color.font_Gray));
				fansTab.setTextColor(ContextCompat.getColor(RelationActivity.this,R.color.font_Gray));
				attentionTab.setTextColor(ContextCompat.getColor(RelationActivity.this,R.color.font_Teal));
				break;
			default:// 粉丝Tab
				if (!fansData.isEmpty()) {
					friendsAdapter = new FriendsAdapter(RelationActivity.this, fansData, null);
					fansList.setAdapter(friendsAdapter);
					fansNoData.setVisibility(View.GONE);
					fansRefresh.setVisibility(View.VISIBLE);
				} else {
					fansList.setEmptyView(fansNoData);
					fansNoData.setVisibility(View.VISIBLE);
					fansRefresh.setVisibility(View.GONE);
				}
				fansTab.setText(getResources().getString(R.string.Fans) + "(" + rowCount + ")");
				friendTab.setTextColor(ContextCompat.getColor(RelationActivity.this,R.color.font_Gray));
				fansTab.setTextColor(ContextCompat.getColor(RelationActivity.this,R.color.font_Teal));
				attentionTab.setTextColor(ContextCompat.getColor(RelationActivity.this,R.color.font_Gray));
				break;
		}
	}

	/**
	 * 邀请成功，访问接口
	 */
	protected void inviteSuccess(String param2) {
		// On Result true shows a dialog with the points returned in Value; Result false or a null
		// reply shows nothing, and a failure shows its message as a toast.
		SFAccessQueue.getInstance().setOnTextCall("3171", RelationActivity.this, param2, null, true, true, new SFResonseListener() {
			@Override
			protected void onFailure(String strFailMsg) {
				super.onFailure(strFailMsg);
				toast(strFailMsg);
			}

			@Override
			protected void onSuccess(Object oData) {
				try {
					JSONObject jResultTemp = (JSONObject) oData;
					if (jResultTemp != null && jResultTemp.getBoolean("Result")) {
						String msg = "邀请好友成功，获得" + jResultTemp.optString("Value", "") + "积分";
						DialogUtil.showAlertDialog(RelationActivity.this, R.mipmap.ic_launcher, "提示", msg, true, true, false,
								new AlertDialogFragment.DialogOnClickListener() {
									@Override
									public void onPositiveClick() {
									}

									@Override
									public void onNegativeClick() {
									}
								});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 上拉加载更多
	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		// Asks for the next page of the current tab's type and hides the footer spinner after a
		// fixed 5 seconds, whether or not a reply has arrived.
		switch (currentTab) {
			case friendTabIndex:// 好友Tab
				loadMore(1, friendsData);
				friendRefresh.postDelayed(new Runnable() {
					public void run() {
						// 刷新完成后隐藏
						friendRefresh.onFooterRefreshComplete();
					}
				}, 5000);
				break;
			case attentionTabIndex:// 关注Tab
				loadMore(2, attentionData);
				attentionRefresh.postDelayed(new Runnable() {
					public void run() {
						// 刷新完成后隐藏
						attentionRefresh.onFooterRefreshComplete();
					}
				}, 5000);
				break;
			default:// 粉丝Tab
				loadMore(3, fansData);
				fansRefresh.postDelayed(new Runnable() {
					public void run() {
						// 刷新完成后隐藏
						fansRefresh.onFooterRefreshComplete();
					}
				}, 5000);
				break;
		}
	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		// Waits one second, then reloads the current tab from row 0 and hides the header at once,
		// without waiting for the reply.
		switch (currentTab) {
			case friendTabIndex:// 好友Tab
				friendRefresh.postDelayed(new Runnable() {
					public void run() {
						loadFriends();
						// 刷新完成后隐藏
						friendRefresh.onHeaderRefreshComplete();
					}
				}, 1000);
				break;
			case attentionTabIndex:// 关注Tab
				attentionRefresh.postDelayed(new Runnable() {
					public void run() {
						loadAttention();
						// 刷新完成后隐藏
						attentionRefresh.onHeaderRefreshComplete();
					}
				}, 1000);
				break;
			default:// 粉丝Tab
				fansRefresh.postDelayed(new Runnable() {
					public void run() {
						loadFans();
						// 刷新完成后隐藏
						fansRefresh.onHeaderRefreshComplete();
					}
				}, 1000);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Consumes the flag set through SmsObserver. Several changes before one resume lead to a
		// single report, and later changes count only after the share menu is opened again.
		if(pendingInvite){
			// Sends the same 3171 request that the share's onComplete path sends.
			String param2 = "method=3171&guid=" + getGUID() + "&sYQLX=QQ";
			inviteSuccess(param2);
			pendingInvite = false;
		}
		inviteShared = false;
	}

	
	 /*  
     * 短信变化内容观察器  
     */  
    private final class SmsObserver extends ContentObserver {  
        /**
         * Kept so onChange can post to the activity's handler; passing it to super also makes the
         * change callbacks arrive on that handler's thread.
         */
        private Handler handler = null;  
  
        public SmsObserver(Handler handler) {  
            super(handler);  
            this.handler = handler;  
        }  
  
		@Override
		public void onChange(boolean selfChange) {  
            // Each change posts message 1, and the handler turns it into a pending invite only
            // while inviteShared is true.
            Message msg = handler.obtainMessage();  
            msg.what = 1;  
            handler.sendMessage(msg);  
        }  
    }
}
