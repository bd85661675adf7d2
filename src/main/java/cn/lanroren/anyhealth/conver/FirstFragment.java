/*
 * Runs the home tab: a header with QR-scan and message buttons, a banner pager fed by server
 * method 1203, a health summary (weight and blood pressure from the app cache, today's distance
 * from the pedometer DataManager), a module grid and card list kept in step with server method
 * 1202 through DataHelper, and a preview of the latest conversation pulled by method 2146.
 * onCreateView binds the views and starts the banner request once. onResume reloads modules and
 * cards every time and, for a logged-in user, also refreshes health data and messages. Banner
 * state (bannerData, bannerViews, indicatorViews, currentBanner) is built in setupBanners and then
 * shared by BannerAdapter, PageChangeListener and bannerHandler, which rely on arrays of the same
 * length. A single itemClickListener serves every clickable view, picking the action by view id,
 * and for grid items it reads a position tag that indexes into the modules list.
 */
package cn.lanroren.anyhealth.conver;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.CardAdapter;
import cn.lanroren.anyhealth.adapter.ModuleAdapter;
import cn.lanroren.anyhealth.base.Authorize;
import cn.lanroren.anyhealth.base.CacheListener;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.base.HealthApp;
import cn.lanroren.anyhealth.card.AddCardActivity;
import cn.lanroren.anyhealth.card.ManageCardActivity;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.me.ConversationActivity;
import cn.lanroren.anyhealth.me.PersonalInfoActivity;
import cn.lanroren.anyhealth.me.relation.FriendInfoActivity;
import cn.lanroren.anyhealth.me.sign.MyDKFAActivity;
import cn.lanroren.anyhealth.modules.Imodule;
import cn.lanroren.anyhealth.modules.ModuleActivity;
import cn.lanroren.anyhealth.modules.ModuleDefine;
import cn.lanroren.anyhealth.modules.bioage.BioAgeModule;
import cn.lanroren.anyhealth.modules.bodycheck.BodyCheckModule;
import cn.lanroren.anyhealth.modules.bp_mg.BPModule;
import cn.lanroren.anyhealth.modules.family.CFamilyModule;
import cn.lanroren.anyhealth.modules.game.GameModule;
import cn.lanroren.anyhealth.modules.game.GamePalyActivity;
import cn.lanroren.anyhealth.modules.game.RGameHomePageActivity;
import cn.lanroren.anyhealth.modules.ms_mg.MSModule;
import cn.lanroren.anyhealth.modules.walk.WalkModule;
import cn.lanroren.anyhealth.modules.weight_mg.WeightModule;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.web.DREWebModule;
import cn.lanroren.anyhealth.web.TCMWebModule;
import cn.lanroren.anyhealth.web.WebModule;
import cn.lanroren.anyhealth.web.WebViewActivity;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMathUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.base.util.SFUrlUtil;
import cn.lanroren.control.SFGridView;
import cn.lanroren.control.SFListView;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.qrcode.activity.CaptureActivity;
import cn.lanroren.pedometer.DataManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstFragment extends Fragment {



    /**
     * Host activity, cast from getActivity() in onCreateView. Every navigation, toast, login check
     * and GUID lookup goes through it, so the other methods assume onCreateView has already run.
     */
    private MainActivity activity;
    //固定定义模块
    private FloatingActionButton signButton;//打卡
    private ImageView homeButton;//二维码
    private ImageView messageButton;//消息
    /**
     * Shown by showLastConversation whenever the local store returns any last conversation, not
     * only when unread messages exist.
     */
    private ImageView newMessageBadge;//有新消息显示

    //健康数据
    private TableLayout healthDataTable;
    private TextView weightText;//体重
    private TextView weightLabel;//体重标签
    private TextView weightUnit;//体重单位
    private TextView bpText;//血压
    private TextView bpLabel;//血压标签
    private TextView bpUnit;//血压单位
    private TextView sportText;//运动
    private TextView sportLabel;//运动标签
    private TextView sportUnit;//运动单位
    private View weightRow;
    private View bpRow;
    private View sportRow;
    private TextView titleText;

    private TextView lastNewsText;//最新消息

    //广告条
    private FrameLayout adLayout;
    private ViewPager bannerPager;
    private ViewGroup bannerIndicatorGroup;
    private ImageLoader imageLoader;
    private ImageView[] bannerViews, indicatorViews;
    /**
     * One map per banner with keys act, url, XSQZ and MID, sorted by XSQZ from highest to lowest;
     * index i here matches bannerViews[i] and indicatorViews[i]. Stays null until the advert
     * request succeeds and setupBanners runs.
     */
    private HashMap<String, String>[] bannerData;
    /**
     * What-value of the first rotation message. It equals the 1 that bannerHandler removes and
     * re-sends, so a second start is absorbed into the same loop instead of running beside it.
     */
    private final int defaultValue = 1;
    /**
     * Ever-increasing counter, advanced by bannerHandler and overwritten by PageChangeListener;
     * readers take it modulo bannerViews.length to get a page index.
     */
    private int currentBanner = 0;


    private SFGridView moduleGrid; //模块
    private ModuleAdapter moduleAdapter;
    private SFListView cardList;
    private CardAdapter cardAdapter;
    private LinearLayout addCardLayout, manageCardLayout; //办理卡功能


    /**
     * modules backs the grid and always ends with the Customized entry appended by loadModules;
     * cards backs the card list. Both are re-read from DataHelper on each load, and the grid's
     * position tags index into modules.
     */
    private List<HashMap<String, String>> modules, cards;
    /**
     * Preferences file "SFAnyhealth": read here for guid, khxb, birthDay and khbh, and written for
     * weight and the per-user maxmsgid key.
     */
    private ShareUtil prefs;

    /**
     * Receives the QR scanner result. Request code 1 is the one passed to startActivityForResult
     * in itemClickListener, and the decoded text arrives in the "result" extra; a null Intent is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            handleScanResult(scanResult);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first, because every later call in this fragment dereferences activity or
        // prefs.
        activity = (MainActivity) getActivity();
        prefs = new ShareUtil(activity, "SFAnyhealth");
        View view = inflater.inflate(R.layout.fragment_first, container, false);
        activity.setImmerseLayout(view.findViewById(R.id.relTitleLay));
        homeButton = (ImageView) view.findViewById(R.id.imgHome);
        homeButton.setBackgroundResource(R.drawable.bg_selector_qr);
        // The header buttons, the card actions and the sign button all share itemClickListener,
        // which tells them apart by view id.
        homeButton.setOnClickListener(itemClickListener);
        titleText = (TextView) view.findViewById(R.id.txtTitle);
        titleText.setText(R.string.app_name);

        messageButton = (ImageView) view.findViewById(R.id.imgOpe);
        messageButton.setBackgroundResource(R.drawable.bg_selector_message);
        messageButton.setOnClickListener(itemClickListener);
        newMessageBadge = (ImageView) view.findViewById(R.id.imgNew);

        adLayout = (FrameLayout) view.findViewById(R.id.frmGG);
        // Deferred with post so the height is computed after the frame has been laid out and has a
        // width; measured directly here, the width could still be zero.
        adLayout.post(new Runnable() {
            @Override
            public void run() {
                SFBitMapUtil.SetImageHeight(adLayout, 0.5); //调整广告高度为屏宽一半
            }
        });
        bannerPager = (ViewPager) view.findViewById(R.id.viewPager); //广告
        bannerIndicatorGroup = (ViewGroup) view.findViewById(R.id.viewGroup); //组

        healthDataTable = (TableLayout) view.findViewById(R.id.tbHealthData);
        weightText = (TextView) view.findViewById(R.id.txtWeight);
        weightLabel = (TextView) view.findViewById(R.id.txtWeiLab);
        weightUnit = (TextView) view.findViewById(R.id.txtWeiUnit);
        bpText = (TextView) view.findViewById(R.id.txtBP);
        bpLabel = (TextView) view.findViewById(R.id.txtBPLab);
        bpUnit = (TextView) view.findViewById(R.id.txtBPUnit);
        sportText = (TextView) view.findViewById(R.id.txtSport);
        sportLabel = (TextView) view.findViewById(R.id.txtSportLab);
        sportUnit = (TextView) view.findViewById(R.id.txtSportUnit);
        weightRow = view.findViewById(R.id.vWEI);
        bpRow = view.findViewById(R.id.vBP);
        sportRow = view.findViewById(R.id.vSport);

        lastNewsText = (TextView) view.findViewById(R.id.txtLastNews);

        moduleGrid = (SFGridView) view.findViewById(R.id.gvModule); //模块
        cardList = (SFListView) view.findViewById(R.id.lvCard);

        // Assigned before loadAdverts because the advert response leads to initBannerViews, which
        // loads each banner image through imageLoader.
        imageLoader = ImageLoader.getInstance();
        loadAdverts(); //获取广告
        addCardLayout = (LinearLayout) view.findViewById(R.id.lineAddCard);
        addCardLayout.setOnClickListener(itemClickListener);
        manageCardLayout = (LinearLayout) view.findViewById(R.id.lineManCard);
        manageCardLayout.setOnClickListener(itemClickListener);

        signButton = (FloatingActionButton) view.findViewById(R.id.fabSign);
        signButton.setOnClickListener(itemClickListener);

        return view;
    }

    /**
     * Runs on every return to the tab, so the module grid and card list are rebuilt each time.
     * Health data and messages are fetched only for a logged-in user, while a guest just sees
     * whatever last conversation is stored locally.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadModules();
        if (activity.isLogin()) {
            signButton.setVisibility(View.VISIBLE);
            healthDataTable.setVisibility(View.VISIBLE);
            refreshHealthData();
            loadMessages();
        } else {
            signButton.setVisibility(View.GONE);
            healthDataTable.setVisibility(View.GONE);
            showLastConversation();
        }
    }

    /**
     * Drops every pending rotation message (null matches all) before the view goes away, so
     * bannerHandler no longer calls setCurrentItem on a destroyed pager.
     */
    @Override
    public void onDestroyView() {
        bannerHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * create view indicator in bottom
     *
     * @param index
     * @return
     */
    private ImageView createIndicator(int index) {
        // Builds one 15x15 px dot with a 5 px right margin. Only index 0 starts focused because
        // the pager opens on its first page; updateIndicator moves the focus afterwards.
        ImageView indicator = new ImageView(activity);
        LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(15, 15);
        margin.setMargins(0, 0, 5, 0);
        indicator.setLayoutParams(margin);
        if (index == 0) {
            indicator.setBackgroundResource(R.mipmap.page_indicator_focused);
        } else {
            indicator.setBackgroundResource(R.mipmap.page_indicator_unfocused);
        }
        return indicator;
    }

    /**
     * show health data of last record
     */
    private void refreshHealthData() {
        // Fills the three health rows independently, and each row's value, label, unit and row
        // view are shown or hidden together. Weight and blood pressure come from the app cache for
        // the user's guid: the request with 6 answers WEI/HEI and the one with 2 answers SYS/DIA.
        // Distance comes from the pedometer's today data.
        final HealthApp app = (HealthApp) (activity.getApplication());
        //set weight
        app.anyhealthCache.getCacheData(prefs.getStringValue("guid", ""), 6, "", 86400L, new CacheListener() {
            @Override
            public void onReceive(boolean isNew, HashMap<String, String> data) {
                // -1 marks a missing reading, so the completeness check below can treat an absent
                // record and an absent field the same way.
                double latestWei, latestHei;
                if (data != null && !TextUtils.isEmpty(data.get("WEI"))) {
                    weightText.setVisibility(View.VISIBLE);
                    // WEI is shown rounded to one decimal, e.g. 68.46 becomes 68.5; HEI is parsed
                    // only when WEI is present and feeds only the completeness check.
                    latestWei = Double.parseDouble(data.get("WEI")); //latest
                    latestHei = Double.parseDouble(data.get("HEI"));
                    weightText.setText(String.valueOf(SFMathUtil.round(latestWei, 1).doubleValue()));
                    // The raw WEI string, not the rounded value, is saved as the "weight" float
                    // preference.
                    prefs.setFloatValue("weight", Float.parseFloat(data.get("WEI"))); //store current weight to shared file
                    weightLabel.setVisibility(View.VISIBLE);
                    weightUnit.setVisibility(View.VISIBLE);
                    weightRow.setVisibility(View.VISIBLE);
                } else {
                    weightText.setVisibility(View.GONE);
                    weightLabel.setVisibility(View.GONE);
                    weightUnit.setVisibility(View.GONE);
                    weightRow.setVisibility(View.GONE);
                    latestWei = -1;
                    latestHei = -1;
                }
                //如果用户信息没有填写完全, 提示补充
                if ((latestWei == -1 || latestHei == -1 ||
                        prefs.getIntValue("khxb", 0) == 0 ||
                        prefs.getStringValue("birthDay", "").isEmpty()) &&
                        SFMobileUtil.isConn(activity)) {
                    // Reached when weight or height is missing, khxb is 0 or birthDay is empty,
                    // and only while a network connection exists. For example, WEI 68 and HEI 170
                    // with an empty birthDay still shows the dialog. Since onResume calls this on
                    // each return, the prompt can reappear until the profile is complete.
                    View view = LayoutInflater.from(activity).inflate(R.layout.dialog_completeinfo, null);
                    DialogUtil.showDialog(view); //自动提示用户完善信息
                    // The redirect is posted on the dialog view and fires after 5000 ms whatever
                    // the user does, opening PersonalInfoActivity and then removing the dialog.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.gotoActivity(PersonalInfoActivity.class);
                            DialogUtil.removeDialog(activity);
                        }
                    }, 5000); //5秒后自动跳转
                }
            }
        });

        //set blood pressure
        app.anyhealthCache.getCacheData(prefs.getStringValue("guid",""), 2,
                "", 86400L, new CacheListener() {
            @Override
            public void onReceive(boolean b, HashMap<String, String> data) {
                // Both SYS and DIA must be non-empty. They are joined unformatted, e.g. SYS 120
                // and DIA 80 give "120/80".
                if (data != null && !TextUtils.isEmpty(data.get("SYS")) && !TextUtils.isEmpty(data.get("DIA"))) {
                    bpText.setVisibility(View.VISIBLE);
                    bpText.setText(data.get("SYS") + "/" + data.get("DIA"));
                    bpLabel.setVisibility(View.VISIBLE);
                    bpUnit.setVisibility(View.VISIBLE);
                    bpRow.setVisibility(View.VISIBLE);
                } else {
                    bpText.setVisibility(View.GONE);
                    bpLabel.setVisibility(View.GONE);
                    bpUnit.setVisibility(View.GONE);
                    bpRow.setVisibility(View.GONE);
                }
            }
        });

        //set sport
        float[] todayData = DataManager.getInstance(activity).getTodayData();
        // A null result from DataManager hides the sport row. Otherwise todayData[1] is divided by
        // 1000 and shown in km to two decimals, e.g. 3456.0 becomes 3.46.
        if (todayData == null) {
            sportText.setVisibility(View.GONE);
            sportLabel.setVisibility(View.GONE);
            sportUnit.setVisibility(View.GONE);
            sportRow.setVisibility(View.GONE);
        } else {
            sportText.setVisibility(View.VISIBLE);
            sportLabel.setVisibility(View.VISIBLE);
            sportUnit.setVisibility(View.VISIBLE);
            sportRow.setVisibility(View.VISIBLE);
            sportText.setText(String.valueOf(SFMathUtil.round(todayData[1] / 1000.0F, 2).doubleValue()));
            // The unit text is set in code, and only on the branch where a distance is shown.
            sportUnit.setText(R.string.Distance_km);
        }
    }


    /**
     * get qr result, excute action
     *
     * @param result
     */
    private void handleScanResult(String result) {
        // Routes a scanned string by prefix. A platform QR code (WebRoot + "QR/") carrying an IFID
        // must match Constant.IFID, and its act then selects a game, friend or platform-game
        // screen; an unknown act does nothing. A platform QR link without IFID opens in
        // WebViewActivity with the user's guid appended. Other WebRoot links open in the WebView
        // or, when they contain "down", in an external viewer, and anything else goes to
        // ACTION_VIEW.
        String qrStartUrl = Constant.WebRoot + "QR/";
        if (result.startsWith(qrStartUrl)) { //平台二维码
            // SFUrlUtil.parseString yields a key/value map; the keys read below (IFID, act, bsid,
            // gpbz, isorg, UID, ptid) must match exactly, since HashMap lookups are
            // case-sensitive.
            HashMap<String, String> params = SFUrlUtil.parseString(result);
            if (params != null && params.containsKey("IFID")
                    && !SFStringUtil.isEmpty(params.get("IFID"))) {
                if (params.get("IFID").equals(Constant.IFID)) {
                    if ("BSXQ".equals(params.get("act"))) { //赛事详情
                        Intent intent = new Intent(activity, GamePalyActivity.class);
                        // bsid and ptid go through Integer.parseInt. gpbz and isorg go through
                        // Boolean.parseBoolean, which yields true only for "true" in any letter
                        // case and false for everything else.
                        intent.putExtra("iBSID", Integer.parseInt(params.get("bsid"))); //比赛id
                        intent.putExtra("bGpbz", Boolean.parseBoolean(params.get("gpbz"))); //是否挂牌比赛
                        intent.putExtra("bIsorg", Boolean.parseBoolean(params.get("isorg"))); //是否机构比赛
                        activity.startActivity(intent);
                    } else if ("HYGZ".equals(params.get("act"))) { //关注好友
                        Intent intent = new Intent(activity, FriendInfoActivity.class);
                        intent.putExtra("UID", params.get("UID"));
                        activity.startActivity(intent);
                    } else if ("PTXQ".equals(params.get("act"))) { //平台赛事详情
                        Intent intent = new Intent(activity, RGameHomePageActivity.class);
                        intent.putExtra("iGPID", Integer.parseInt(params.get("ptid")));
                        activity.startActivity(intent);
                    }
                } else {
                    activity.toast(R.string.Ivalid_QR);
                }
            } else { //普通网址
                // Appends guid with ? or & depending on whether a query already exists, e.g.
                // .../QR/page becomes .../QR/page?guid=<GUID>, while .../QR/page?a=1 becomes
                // .../QR/page?a=1&guid=<GUID>.
                if (result.indexOf("?") != -1) {
                    result += "&guid=" + activity.getGUID(); //webView后面api会取guid，所以需要发guid到webView
                } else {
                    result += "?guid=" + activity.getGUID();
                }
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", result);
                activity.startActivity(intent);
            }
        } else if (result.startsWith(Constant.WebRoot)) {//平台网址
            // Case-insensitive substring test: a WebRoot link containing "down" anywhere, even
            // inside a path segment, goes to the system viewer instead of the in-app WebView. No
            // guid is added on either branch.
            if (result.toLowerCase().indexOf("down") != -1) { //应用下载
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(result));
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", result);
                activity.startActivity(intent);
            }
        } else { //非平台网址
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (result.indexOf("http://") == -1 && result.indexOf("https://") == -1) {
                intent.setData(Uri.parse("http://" + result));
            } else {
                intent.setData(Uri.parse(result));
            }
            activity.startActivity(intent);
        }
    }

    /**
     * set banner set datas
     */
    private void setupBanners(List<JSONObject> sourceData) {
        // Turns the filtered advert JSON into bannerData, sorts it, builds the page and dot views,
        // attaches the adapter and page listener, and starts rotation only when at least one
        // banner exists. An entry without an ACT object throws JSONException, which the catch
        // turns into a toast before any adapter is attached.
        try {
            bannerData = new HashMap[sourceData.size()];
            for (int i = 0; i < sourceData.size(); i++) {
                HashMap<String, String> banner = new HashMap<>();
                // act and url come from the nested ACT object. XSQZ is stored as the string form
                // of its int value (0 when absent) so BannerComparator can parse it back.
                banner.put("act", sourceData.get(i).getJSONObject("ACT").optString("act", ""));
                banner.put("url", sourceData.get(i).getJSONObject("ACT").optString("url", ""));
                banner.put("XSQZ", String.valueOf(sourceData.get(i).optInt("XSQZ", 0)));
                banner.put("MID", sourceData.get(i).optString("MID", ""));
                bannerData[i] = banner;
            }

            Arrays.sort(bannerData, new BannerComparator()); //重要的广告放到前面
            //view
            initBannerViews();

            // The adapter reads bannerData and bannerViews directly, so it is attached only after
            // initBannerViews has filled both arrays.
            bannerPager.setAdapter(new BannerAdapter());
            bannerPager.addOnPageChangeListener(new PageChangeListener());

            // Rotation is skipped for an empty list because bannerHandler takes currentBanner
            // modulo bannerViews.length, which would then be zero.
            if (bannerData.length > 0) {
                startBannerRotation();
            }
        } catch (Exception e) {
            activity.toast(e.getMessage());
        }
    }

    /**
     * 同步服务器模块缓存到本地 JSON key:
     * Model_param:GNFL;GNID;GKEY;GNMC;GNMS;ICON;GNCS;XYYZ;
     */
    private void syncModules(JSONObject jsonObject, int category) {
        // Merges a server configuration list into local storage. Category PZLX_1 is checked
        // against ModuleDefine.getModules() and PZLX_2 against getCards(); any other category does
        // nothing. A server entry is kept only when its GKEY matches a locally defined entry and
        // its MRXS is true. The local APPCS string is then appended to GNCS with "&", e.g. GNCS
        // "a=1" plus APPCS "b=2" gives "a=1&b=2", and an empty GNCS gives "&b=2".
        List<HashMap<String, String>> defineModules = null;
        if (category == Constant.PZLX_1) //模块
            defineModules = ModuleDefine.getModules();
        else if (category == Constant.PZLX_2) //自定义卡
            defineModules = ModuleDefine.getCards();

        if (defineModules != null && defineModules.size() > 0) {
            List<HashMap<String, String>> modules = new ArrayList<>();
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("Value");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        boolean isAccess = false;
                        String params = jsonArray.getJSONObject(i).optString("GNCS", "");
                        //是否支持快捷访问
                        for (int j = 0; j < defineModules.size(); j++) {
                            // getString("GKEY") and getBoolean("MRXS") throw on a missing key. Any
                            // JSONException in the loop discards the whole list through the early
                            // return, and DataHelper is not called.
                            if ((defineModules.get(j).get("GKEY")).equals(jsonArray.getJSONObject(i).getString("GKEY"))
                                    && jsonArray.getJSONObject(i).getBoolean("MRXS")) {
                                //根据模块Key加入AppParam和Url参数
                                if (!TextUtils.isEmpty(defineModules.get(j).get("APPCS"))) {
                                    params += "&";
                                    params += defineModules.get(j).get("APPCS");
                                }
                                isAccess = true;
                                break;
                            }
                        }
                        if (isAccess) {
                            HashMap<String, String> module = new HashMap<>();
                            module.put("GNID", String.valueOf(jsonArray.getJSONObject(i).getInt("GNID")));
                            module.put("GNFL", jsonArray.getJSONObject(i).optString("GNFL", ""));
                            module.put("GKEY", jsonArray.getJSONObject(i).optString("GKEY", ""));
                            module.put("GNMC", jsonArray.getJSONObject(i).optString("GNMC", ""));
                            module.put("GNMS", jsonArray.getJSONObject(i).optString("GNMS", ""));
                            module.put("ICON", jsonArray.getJSONObject(i).optString("ICON", ""));
                            module.put("YLTP", jsonArray.getJSONObject(i).optString("YLTP", ""));
                            module.put("GNCS", params);
                            module.put("GXCS", jsonArray.getJSONObject(i).optString("GXCS", ""));
                            // Booleans are stored as "1"/"0"; itemClickListener later reads XYYZ
                            // with Integer.parseInt.
                            module.put("MRXS", jsonArray.getJSONObject(i).getBoolean("MRXS") ? "1" : "0");
                            module.put("XYYZ", jsonArray.getJSONObject(i).getBoolean("XYYZ") ? "1" : "0");
                            // SORT is the index in the server array, skipped entries included, so
                            // kept entries keep server order with gaps, e.g. 0, 2, 5.
                            module.put("SORT", String.valueOf(i));
                            modules.add(module);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            // DataHelper.syncModule is skipped when no entry qualifies; its last argument tells it
            // whether the list holds cards.
            if (modules != null && modules.size() > 0) {
                DataHelper.syncModule(activity, modules, category == Constant.PZLX_2);

            }
        }
    }

    /**
     * With needRefresh true, cards are read straight from DataHelper. With false, method 1202 (the
     * same call loadModules uses) is fetched first, synced as PZLX_2 and then read from
     * DataHelper. A JSONException in the response falls back to the local read, while a network
     * failure or a false Result leaves the list as it was.
     */
    private void loadCards(final boolean needRefresh) {
        /*
        根据访问权限显示固定模块和活动卡
         */
        if (needRefresh) { //直接从本地取
            cards = DataHelper.queryModule(activity, true);
            cardAdapter = new CardAdapter(activity, cards, null);
            cardList.setAdapter(cardAdapter);
        } else { //从服务器获取后同步到本地
            String url = "method=1202&sOrgSN=" + Authorize.FWSN;
            SFAccessQueue.getInstance().setOnTextCall("1202", activity, url, null, true, true, new SFResonseListener() {
                @Override
                protected void onFailure(String errorMessage) {
                }

                @Override
                protected void onSuccess(Object jsonResult) {
                    if (jsonResult != null) {
                        JSONObject jsonObject = (JSONObject) jsonResult;
                        try {
                            if (jsonObject.getBoolean("Result")) {
                                syncModules(jsonObject, Constant.PZLX_2);
                                cards = DataHelper.queryModule(activity, true);
                                cardAdapter = new CardAdapter(activity, cards, null);
                                cardList.setAdapter(cardAdapter);
                            }
                        } catch (JSONException e) {
                            loadCards(true);
                        }
                    }
                }
            });
        }
    }

    /**
     * 个人会话缓存同步
     */
    private boolean syncConversations(JSONObject jsonObject) {
        // Writes each user in the Value array and their messages to DataHelper. Returns false if
        // Value is missing or any user entry lacks a field; a failed entry is skipped and later
        // users are still written. Server keys are renamed on the way, e.g. HYNC to KHNC, HYXB to
        // KHXB and JSBZ to SFBZ.
        JSONArray jarry = null;
        boolean success = true;
        try {
            jarry = jsonObject.getJSONArray("Value");
        } catch (JSONException e) {
            success = false;
            e.printStackTrace();
        }
        if (success) {
            // jarry is dereferenced only when getJSONArray succeeded, which the success flag
            // guarantees.
            for (int i = 0; i < jarry.length(); i++) {
                try {
                    JSONObject jobject = jarry.getJSONObject(i);
                    HashMap<String, String> user = new HashMap<String, String>();
                    user.put("UID", jobject.getString("UID"));
                    user.put("KHNC", jobject.getString("HYNC"));
                    user.put("KHXB", jobject.getString("HYXB"));
                    user.put("PHOTO", jobject.getString("PHOTO"));
                    List<HashMap<String, String>> talks = new ArrayList<HashMap<String, String>>();
                    JSONArray talkList = jobject.getJSONArray("MSGLIST");
                    if (talkList != null) {
                        int noReadCount = 0;
                        for (int j = 0; j < talkList.length(); j++) {
                            JSONObject tobject = talkList.getJSONObject(j);
                            HashMap<String, String> talk = new HashMap<String, String>();
                            talk.put("UID", user.get("UID"));
                            talk.put("MSGID", tobject.getString("MSGID"));
                            talk.put("SFBZ", tobject.getString("JSBZ"));
                            // WDSL counts messages whose JSBZ string equals "true"; e.g. three
                            // messages flagged true, false, true give WDSL "2".
                            if (tobject.getString("JSBZ").equals("true"))
                                noReadCount++;
                            talk.put("TZLX", tobject.getString("TZLX"));
                            talk.put("TZCS", tobject.getString("TZCS"));
                            talk.put("TZNR", tobject.getString("TZNR"));
                            talk.put("TZSJ", tobject.getString("TZSJ"));
                            talks.add(talk);
                            // The last element of MSGLIST supplies ZHSJ and ZHNR, so the server's
                            // order decides which message counts as latest.
                            if (j == talkList.length() - 1) {
                                user.put("ZHSJ", tobject.getString("TZSJ"));
                                user.put("ZHNR", tobject.getString("TZNR"));
                                user.put("WDSL", String.valueOf(noReadCount));
                            }
                        }
                    }
                    // A user with an empty MSGLIST still gets ZHSJ, ZHNR and WDSL, as empty
                    // strings and "0".
                    if (!user.containsKey("ZHSJ")) {
                        user.put("ZHSJ", "");
                        user.put("ZHNR", "");
                        user.put("WDSL", String.valueOf(0));
                    }
                    DataHelper.synConversation(activity, user, talks);
                } catch (JSONException e) {
                    success = false;
                }
            }
        }
        return success;
    }


    /**
     * 加载广告词
     */
    private void loadAdverts() {
        // Requests method 1203 with a fourth argument made of today's date in yyyyMMdd form plus
        // CacheAdvert, so its value changes each calendar day. An entry is kept when ADLX is 1
        // (the default when missing), KSSJ passes SFDateUtil.isAfter, and JSSJ is empty or passes
        // isBefore; a missing KSSJ falls back to a fixed default date.
        String url = "method=1203&sOrgSN=" + Authorize.FWSN;
        Date now = Calendar.getInstance().getTime();
        String todate = SFDateUtil.getStringByFormat(now, "yyyyMMdd");
        SFAccessQueue.getInstance().setOnTextCall("1203", activity, url, todate + "CacheAdvert", true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String errorMessage) {

            }

            @Override
            protected void onSuccess(Object jsonResult) {
                if (jsonResult != null) {
                    JSONObject jsonObject = (JSONObject) jsonResult;
                    try {
                        if (jsonObject.getBoolean("Result")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("Value");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                List<JSONObject> banners = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    if (jsonArray.getJSONObject(i).optInt("ADLX", 1) == 1
                                            && SFDateUtil.isAfter(jsonArray.getJSONObject(i).optString("KSSJ", "2010-10-01"), "yyyy-MM-dd")
                                            && (jsonArray.getJSONObject(i).optString("JSSJ", "").isEmpty()
                                            || SFDateUtil.isBefore(jsonArray.getJSONObject(i).optString("JSSJ", ""), "yyyy-MM-dd")))
                                        banners.add(jsonArray.getJSONObject(i));
                                }
                                // Called even when no entry passes the filter, giving an empty
                                // pager; an empty Value array skips it entirely.
                                setupBanners(banners);
                            }
                        } else {
                            // A false Result shows the server's Message text as a toast.
                            activity.toast(jsonObject.optString("Message"));
                        }
                    } catch (JSONException e) {
                        activity.toast(R.string.Load_Error);
                    }
                }
            }
        });
    }

    /**
     * change current item indicator
     *
     * @param index
     */
    private void updateIndicator(int index) {
        // Marks exactly one dot as focused. The caller has already reduced index modulo the banner
        // count.
        for (int i = 0; i < indicatorViews.length; i++) {
            if (i == index) {
                indicatorViews[i].setBackgroundResource(R.mipmap.page_indicator_focused);
            } else {
                indicatorViews[i].setBackgroundResource(R.mipmap.page_indicator_unfocused);
            }
        }
    }

    private void initBannerViews() {
        // Creates one FIT_XY ImageView per banner, loading Media_URL + "?id=" + MID through
        // imageLoader, plus a matching dot appended to bannerIndicatorGroup. Must run after
        // bannerData is sorted so that image order, dot order and click targets line up.
        bannerViews = new ImageView[bannerData.length];
        indicatorViews = new ImageView[bannerData.length];
        for (int i = 0; i < bannerData.length; i++) {
            ImageView imageView = new ImageView(activity);
            imageLoader.displayImage(Constant.Media_URL + "?id=" + bannerData[i].get("MID"), imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);//设置填充
            bannerViews[i] = imageView;
            indicatorViews[i] = createIndicator(i);
            bannerIndicatorGroup.addView(indicatorViews[i]);
        }
    }

    private void startBannerRotation() {
        // The first message is sent at once, and from then on bannerHandler reschedules itself
        // every 5000 ms.
        bannerHandler.sendEmptyMessage(defaultValue);
    }

    private void loadMessages() {
        // The last seen message id is stored per user under khbh + "maxmsgid", e.g. "42maxmsgid"
        // for khbh 42. iMAXID is added only when that value is non-zero, so a first request
        // carries none.
        String url = "method=2146&guid=" + activity.getGUID();
        int maxMsgID = prefs.getIntValue(prefs.getIntValue("khbh", 0) + "maxmsgid",0);
        if (maxMsgID != 0) {
            url = url + "&iMAXID=" + maxMsgID;
        }

        SFAccessQueue.getInstance().setOnTextCall("2146", activity, url, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String errorMessage) {
                showLastConversation();
            }

            @Override
            protected void onSuccess(Object jsonResult) {
                if (jsonResult != null) {
                    JSONObject jsonObject = (JSONObject) jsonResult;
                    try {
                        if (jsonObject.getBoolean("Result")) {
                            JSONArray jarry = jsonObject.getJSONArray("Value");
                            // A non-empty Value goes through syncConversations; an empty one just
                            // refreshes the preview from local data, and a false Result changes
                            // nothing.
                            if (jarry != null && jarry.length() > 0) {
                                // MAXID is saved only when every conversation was written, so a
                                // partial failure keeps the old id and the next call asks from the
                                // same point again.
                                if (syncConversations(jsonObject)) {
                                    prefs.setIntValue(prefs.getIntValue("khbh", 0) + "maxmsgid",
                                            jsonObject.getInt("MAXID"));
                                    showLastConversation(); //显示最新消息
                                }
                            } else showLastConversation();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 列出最后一条消息
     */
    private void showLastConversation() {
        // Reads the newest stored conversation. The badge depends only on whether one exists. The
        // preview text and its click handler are set only when ZHNR is non-empty; otherwise the
        // previously shown text stays.
        HashMap<String, String> msg = DataHelper.getLastConversation(activity);
        newMessageBadge.setVisibility(msg != null ? View.VISIBLE : View.GONE);
        if (msg != null && !TextUtils.isEmpty(msg.get("ZHNR"))) {
            lastNewsText.setText(msg.get("ZHNR"));
            lastNewsText.setOnClickListener(itemClickListener);
        }
    }

    /**
     * Builds the module grid with a Customized entry (GNID "0", localized name) appended last. For
     * a guest, method 1202 is requested on every resume. Success syncs it as PZLX_1, shows the
     * local modules and then asks the server again for cards through loadCards(false); failure
     * shows local modules and local cards. A logged-in user gets only the local modules and cards,
     * with no request.
     */
    private void loadModules() {
        /* 动态模块
         最后一项为客户化功能入口："GNID"为0, "GNMC"为显示名称 */
        final HashMap<String, String> customItem = new HashMap<>();
        // itemClickListener recognises this entry by GNID "0", not by its position.
        customItem.put("GNID", "0");
        customItem.put("GNMC", getString(R.string.Customized));

        if (!activity.isLogin()) {
            String params = "method=1202&sOrgSN=" + Authorize.FWSN;
            SFAccessQueue.getInstance().setOnTextCall("1202", activity, params, null, true, true, new SFResonseListener() {
                @Override
                protected void onFailure(String errorMessage) {
                    modules = DataHelper.queryModule(activity, false);
                    modules.add(customItem);
                    moduleAdapter = new ModuleAdapter(activity, modules, itemClickListener);
                    moduleGrid.setAdapter(moduleAdapter);
                    super.onFailure(errorMessage);
                    //获取失败，加载本地数据
                    loadCards(true); //未登录
                }

                @Override
                protected void onSuccess(final Object jsonResult) {
                    if (jsonResult != null) {
                        JSONObject jsonObject = (JSONObject) jsonResult;
                        try {
                            // A false Result or a JSONException leaves the grid as it was, but
                            // loadCards(false) below still runs.
                            if (jsonObject.getBoolean("Result")) {
                                syncModules(jsonObject, Constant.PZLX_1);
                                modules = DataHelper.queryModule(activity, false);
                                modules.add(customItem);
                                moduleAdapter = new ModuleAdapter(activity, modules, itemClickListener);
                                moduleGrid.setAdapter(moduleAdapter);
                            }
                        } catch (JSONException e) {
                        }
                    }
                    loadCards(false); //未登录
                }
            });
        } else {
            modules = DataHelper.queryModule(activity, false);
            modules.add(customItem);
            moduleAdapter = new ModuleAdapter(activity, modules, itemClickListener);
            moduleGrid.setAdapter(moduleAdapter);
            loadCards(true);
        }
    }

    //***************************private class********************************

    private class BannerAdapter extends PagerAdapter {

        /**
         * The page count equals bannerData.length, and position p maps straight to bannerViews[p].
         * These views are created once in initBannerViews and only attached and detached here.
         */
        @Override
        public int getCount() {
            return bannerData.length;
        }

        /**
         * The modulo leaves position unchanged here, because getCount never exceeds
         * bannerViews.length.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(bannerViews[position % bannerViews.length]);
        }

        /**
         * instantiateItem returns the page view itself as the key object, so an identity
         * comparison is enough.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = bannerViews[position];
            ((ViewPager) container).addView(view);
            // Each click opens the banner's url in WebViewActivity; the act value stored with it
            // is not consulted here.
            final HashMap<String, String> item = bannerData[position];
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("url", item.get("url"));
                    activity.startActivity(intent);
                }
            });
            return view;
        }

    }

    /**
     * PageChangeListener
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Keeps currentBanner on the page the user swiped to, so the next automatic step continues
         * from there instead of jumping back.
         */
        @Override
        public void onPageSelected(int arg0) {
            currentBanner = arg0;
            currentBanner %= bannerViews.length;
            updateIndicator(currentBanner);
        }
    }

    /**
     * Orders banners by XSQZ from highest to lowest, e.g. values 2, 5, 3 sort to 5, 3, 2.
     */
    class BannerComparator implements Comparator {
        //降序排序
        public int compare(Object obj1, Object obj2) {
            HashMap<String, String> obj1Name = (HashMap<String, String>) obj1;
            HashMap<String, String> obj2Name = (HashMap<String, String>) obj2;
            int sort1 = Integer.parseInt(obj1Name.get("XSQZ"));
            int sort2 = Integer.parseInt(obj2Name.get("XSQZ"));
            if (sort1 < sort2)
                return 1;
            else
                return -1;
        }
    }

    /**
     * Drives auto-rotation on the looper of the thread that created the fragment. Each message
     * advances currentBanner, clears any other queued what-1 message so only one loop exists,
     * shows page currentBanner % bannerViews.length and schedules the next step in 5000 ms. With
     * three banners and currentBanner 2, a message raises it to 3 and shows page 0.
     */
    Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            currentBanner++;
            bannerHandler.removeMessages(1);
            bannerPager.setCurrentItem((currentBanner % bannerViews.length));
            bannerHandler.sendEmptyMessageDelayed(1, 5000);
        }
    };

    // action
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        // Single click handler for the whole tab, dispatched by view id. Grid items share
        // R.id.lineModule and carry their position in modules as a tag, so modules must be the
        // same list the adapter was given.
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.lineModule) {
                //根据GNID判断是否为客户化功能
                int position = Integer.parseInt(view.getTag().toString());
                if ((modules.get(position).get("GNID")).equals("0")) //客户化功能设置插件
                    activity.gotoActivityWithAuth(ModuleActivity.class, null); //用户必须要登录才能设置模块
                else {
                    // GKEY selects the Imodule implementation. The module is created, init() is
                    // called, and Open then receives the merged GNCS parameters and XYYZ as the
                    // int 1 or 0 written by syncModules.
                    Imodule module = null;
                    if ((modules.get(position).get("GKEY")).equals("web"))
                        module = new WebModule(activity);
                    else if ((modules.get(position).get("GKEY")).equals("weight"))
                        module = new WeightModule(activity);
                    else if ((modules.get(position).get("GKEY")).equals("bp"))
                        module = new BPModule(activity);
                    else if ((modules.get(position).get("GKEY")).equals("bodycheck"))
                        module = new BodyCheckModule(activity);
                    else if ((modules.get(position).get("GKEY")).equals("pedometer"))
                        module = new WalkModule(activity);
                    else if ((modules.get(position).get("GKEY")).equals("walkgame"))
                        module = new GameModule(activity);
                    else if ((modules.get(position).get("GKEY")).equals("bioage"))
                        module = new BioAgeModule(activity);
                    else if ((modules.get(position).get("GKEY")).equals("tcm"))
                        module = new TCMWebModule(activity);
                    else if ((modules.get(position).get("GKEY")).equals("dre"))
                        module = new DREWebModule(activity);
                    else if ((modules.get(position).get("GKEY")).equals("ms"))
                        module = new MSModule(activity);
                    else if ((modules.get(position).get("GKEY")).equals("family"))
                        module = new CFamilyModule(activity);
                    module.init();
                    module.Open(modules.get(position).get("GNCS"), //参数
                            Integer.parseInt(modules.get(position).get("XYYZ"))); //权限
                }
            } else if (view.getId() == R.id.fabSign) {
                // Reachable only for a logged-in user, because onResume hides this button
                // otherwise; it opens with gotoActivity, unlike the other entries here, which use
                // gotoActivityWithAuth.
                activity.gotoActivity(MyDKFAActivity.class);
            } else if (view.getId() == R.id.imgOpe) { //open talks
                activity.gotoActivityWithAuth(ConversationActivity.class, null);
            } else if (view.getId() == R.id.imgHome) { //scan qr
                Intent intent = new Intent(activity, CaptureActivity.class);
                // Called on the fragment, not the activity, so the result comes back to this
                // fragment's onActivityResult with request code 1.
                startActivityForResult(intent, 1);
            } else if (view.getId() == R.id.lineAddCard) { //add card
                activity.gotoActivityWithAuth(AddCardActivity.class, null);
            } else if (view.getId() == R.id.lineManCard) { //manage card
                activity.gotoActivityWithAuth(ManageCardActivity.class, null);
            } else if (view.getId() == R.id.txtLastNews) {
                // Tapping the last-message preview opens the same conversation list as the header
                // message button.
                activity.gotoActivityWithAuth(ConversationActivity.class, null);
            }
        }
    };
}
