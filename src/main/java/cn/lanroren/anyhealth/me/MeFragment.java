/*
 * Shows the signed-in user's account summary and routes taps to the account's sub-screens. Each
 * time it resumes, it fills in the account number, display name and circular photo from the
 * "SFAnyhealth" preferences. In one batched call it also asks the server for the remaining points
 * (method 3162) and the user's organizations (method 3023). The organization rows feed a popup,
 * opened from the lMyMC row, where picking one sends method 3024 to make it the default and then
 * repeats the batched load.
 */
package cn.lanroren.anyhealth.me;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.PopupWOrganizeAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.me.czk.CZKLstActivity;
import cn.lanroren.anyhealth.me.healthdata.HealthDataActivity;
import cn.lanroren.anyhealth.me.mydevice.DeviceMyActivity;
import cn.lanroren.anyhealth.me.point.PointsDetailActivity;
import cn.lanroren.anyhealth.me.relation.RelationActivity;
import cn.lanroren.anyhealth.model.OrganizeItem;
import cn.lanroren.anyhealth.sys.LoginActivity;
import cn.lanroren.anyhealth.sys.SysSetActivity;
import cn.lanroren.anyhealth.util.OtherUtil;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.web.YouZhanWebViewActivity;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的界面
 */
public class MeFragment extends Fragment {

    private TextView txtTitle;

    /**
     * Host activity, cast in onCreate; the fragment uses it for requests, toasts, the GUID and
     * navigation.
     */
    private BaseActivity mActivity;

    private ShareUtil shareUtil;

    private TextView txtKHXM;

    private TextView txtKHBH;

    private TextView txtRemainingPoints;

    private ImageView imgOpe;

    private ImageView imgPhoto;

    private LinearLayout lHealth;

    private LinearLayout lFriend;

    private LinearLayout lMessage;

    private LinearLayout lMyPoint;

    private LinearLayout lWXMall;

    private LinearLayout lCZK;

    private LinearLayout lDevice;

    private LinearLayout lMyMC;
    private View organizePopuView;
    private ListView lvOrganize;
    private ImageView imgClose;
    /**
     * Created only when the popup is first built, so it is null until then, and the loader checks
     * for that before notifying it.
     */
    private PopupWOrganizeAdapter adapter;
    /**
     * Organization rows shared by the loader, which refills this list in place, and by the popup
     * adapter, which is built over the same list object.
     */
    private List<OrganizeItem> list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A host that is not a BaseActivity throws ClassCastException here.
        mActivity = (BaseActivity) getActivity();

        // Opened under the same name, "SFAnyhealth", that ConversationActivity uses.
        shareUtil = new ShareUtil(mActivity, "SFAnyhealth");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        mActivity.setImmerseLayout(view.findViewById(R.id.relTitleLay));
        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.Me);
        imgOpe = (ImageView) view.findViewById(R.id.imgOpe);
        imgOpe.setBackgroundResource(R.drawable.bg_selector_setting);
        // One shared listener handles every clickable view here, branching on view ID; it is a
        // field set when the fragment is constructed, so it already exists when assigned.
        imgOpe.setOnClickListener(clickListener);

        imgPhoto = (ImageView)view.findViewById(R.id.imgPhoto);
        imgPhoto.setOnClickListener(clickListener);

        txtKHXM = (TextView) view.findViewById(R.id.txtKHXM);
        txtKHBH = (TextView) view.findViewById(R.id.txtKHBH);
        txtRemainingPoints = (TextView) view.findViewById(R.id.txtRemainingPoints);



        lHealth = (LinearLayout) view.findViewById(R.id.lHealthData);
        lHealth.setOnClickListener(clickListener);

        lFriend = (LinearLayout) view.findViewById(R.id.lFriend);
        lFriend.setOnClickListener(clickListener);

        lMessage = (LinearLayout) view.findViewById(R.id.lMessage);
        lMessage.setOnClickListener(clickListener);

        lMyPoint = (LinearLayout) view.findViewById(R.id.lMyPoint);
        lMyPoint.setOnClickListener(clickListener);

        lWXMall = (LinearLayout) view.findViewById(R.id.lWXMall);
        lWXMall.setOnClickListener(clickListener);

        lCZK = (LinearLayout) view.findViewById(R.id.lCZK);
        lCZK.setOnClickListener(clickListener);

        lDevice = (LinearLayout) view.findViewById(R.id.lDevice);
        lDevice.setOnClickListener(clickListener);

        lMyMC = (LinearLayout) view.findViewById(R.id.lMyMC);
        lMyMC.setOnClickListener(clickListener);

        return view;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Account number, name and photo are re-read on every resume, so values changed while the
        // fragment was hidden appear on return.
        txtKHBH.setText(String.valueOf(shareUtil.getIntValue("khbh", 0)));

        // A non-empty nickname wins; otherwise the "name" value is shown, and that may itself be
        // empty.
        if (TextUtils.isEmpty(shareUtil.getStringValue("nickName", "")))
            txtKHXM.setText(shareUtil.getStringValue("name", ""));
        else
            txtKHXM.setText(shareUtil.getStringValue("nickName", ""));

        OtherUtil.setCirclePhoto(mActivity,imgPhoto,mActivity.getGUID(),shareUtil.getStringValue("photo", ""));

        // Points and organizations are also fetched again on every resume.
        loadPointsAndOrganizes();
    }

    /**
     * 创建所属组织的弹出视图
     * */
    private void showOrganizePopup(){
        // Builds a fresh view and adapter on each call but reuses the shared list, so the popup
        // shows whatever the last load put there.
        organizePopuView = LayoutInflater.from(mActivity.getBaseContext()).inflate(R.layout.popupwindow_organize, null);
        lvOrganize = (ListView)organizePopuView.findViewById(R.id.lvOrganize);
        imgClose = (ImageView)organizePopuView.findViewById(R.id.imgClose);
        adapter = new PopupWOrganizeAdapter(mActivity,list);
        lvOrganize.setAdapter(adapter);
        lvOrganize.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen row's DWBH is sent as iDefaultDWBH; for a row with DWBH 12 the query
                // is "method=3024&guid=<guid>&iDefaultDWBH=12". The popup closes at once, before
                // the server answers.
                String changePath = "method=3024&guid=" + mActivity.getGUID() + "&iDefaultDWBH=" + list.get(position).getiDWBH();
                postMethod("3024",changePath);
                DialogUtil.removeDialog(organizePopuView);
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(organizePopuView);
            }
        });

    }

    private void postMethod(final String requestNo,String changePath){
        SFAccessQueue.getInstance().setOnTextCall(requestNo, mActivity,
                changePath, null, true, true, new SFResonseListener() {
                    @Override
                    protected void onFailure(String message) {
                        mActivity.toast(message);
                    }

                    @Override
                    protected void onSuccess(Object entity) {
                        if(entity != null) {
                            JSONObject jsonObject = (JSONObject) entity;
                            try {
                                // A true Result reloads points and organizations; a false one
                                // shows the server's Message, which optString turns into an empty
                                // string when it is absent.
                                if (jsonObject.getBoolean("Result")){
                                    mActivity.toast("更新成功");
                                    loadPointsAndOrganizes();
                                }else
                                    mActivity.toast(jsonObject.optString("Message"));
                            } catch (JSONException e) {
                                // A response that has no boolean Result is reported as a load
                                // error.
                                mActivity.toast(R.string.Load_Error);
                            }
                        }
                    }
                });
    }

    /**
     * 查询账户积分和所属的组织信息
     * */
    private void loadPointsAndOrganizes(){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("method=3162").append("&guid=").append(mActivity.getGUID());
        // Two requests are joined by "\r\n" into one call; the response array holds their results
        // in the same order, with points at index 0 and organizations at index 1.
        stringBuilder.append("\r\n").append("method=3023").append("&guid=").
                append(mActivity.getGUID());
        SFAccessQueue.getInstance().setOnTextCall("", mActivity,
                stringBuilder.toString(), null, true, true, new SFResonseListener() {
                    @Override
                    protected void onFailure(String message) {
                        mActivity.toast(message);
                    }

                    @Override
                    protected void onSuccess(Object entity) {
                        if(entity != null) {
                            JSONArray jsonArray = (JSONArray) entity;
                            try {
                                JSONObject pointsJSON = jsonArray.getJSONObject(0);
                                JSONObject organizesJSON = jsonArray.getJSONObject(1);
                                // Each result is checked on its own, so the points text updates
                                // even when the organization query reports failure, and the
                                // reverse.
                                if (pointsJSON.getBoolean("Result")){
                                    txtRemainingPoints.setText(pointsJSON.getString("Value"));
                                }
                                if (organizesJSON.getBoolean("Result")){
                                    // The list is emptied and the adapter told before parsing, so
                                    // an empty Value array leaves the popup with no rows rather
                                    // than stale ones.
                                    if(!list.isEmpty())
                                        list.clear();
                                    if(adapter != null)
                                        adapter.notifyDataSetChanged();
                                    JSONArray array = organizesJSON.getJSONArray("Value");
                                    // Returning here ends onSuccess with the list already cleared.
                                    if(array == null || array.length() <= 0) {
                                        return;
                                    }
                                    for(int i = 0; i < array.length(); i++) {
                                        OrganizeItem item = new OrganizeItem();
                                        JSONObject jsonObj = array.getJSONObject(i);
                                        // Missing fields fall back to DWBH 0, YXXS 1 and an empty
                                        // DWMC instead of throwing.
                                        item.setiDWBH(jsonObj.optInt("DWBH", 0));
                                        item.setiYXXS(jsonObj.optInt("YXXS",1));
                                        item.setsDWMC(jsonObj.optString("DWMC", ""));
                                        list.add(item);
                                    }
                                    if(adapter != null)
                                        adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                // A JSON error, such as a response with fewer than two results,
                                // stops parsing at that point and is only printed; whatever was
                                // set before it stays.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every branch except lWXMall and lMyMC goes through gotoActivityWithAuth.
            if(v.getId() == R.id.imgOpe) {
                mActivity.gotoActivityWithAuth(SysSetActivity.class,null);
            } else if(v.getId() == R.id.imgPhoto) {
                mActivity.gotoActivityWithAuth(PersonalInfoActivity.class,null);
            } else if(v.getId() == R.id.lHealthData) {
                mActivity.gotoActivityWithAuth(HealthDataActivity.class,null);
            } else if(v.getId() == R.id.lFriend) {
                mActivity.gotoActivityWithAuth(RelationActivity.class,null);
            } else if(v.getId() == R.id.lMessage) {
                mActivity.gotoActivityWithAuth(ConversationActivity.class,null);
            } else if(v.getId() == R.id.lMyPoint) {
                mActivity.gotoActivityWithAuth(PointsDetailActivity.class,null);
            } else if(v.getId() == R.id.lWXMall) {
                // The mall opens at once without the auth wrapper, passing Constant.WXMall as the
                // "url" extra.
                Intent intent = new Intent(mActivity,YouZhanWebViewActivity.class);
                intent.putExtra("url", Constant.WXMall);
                mActivity.startActivity(intent);
            } else if(v.getId() == R.id.lCZK){
                mActivity.gotoActivityWithAuth(CZKLstActivity.class,null);
            } else if(v.getId() == R.id.lDevice){
                mActivity.gotoActivityWithAuth(DeviceMyActivity.class,null);
            }else if(v.getId() == R.id.lMyMC){
                // A logged-in user gets the popup built and then shown. Otherwise LoginActivity
                // opens with auth 1 and request code 1, and because startActivityForResult is
                // called on the activity, the result goes to the activity rather than to this
                // fragment.
                if (mActivity.isLogin()){
                    showOrganizePopup();
                    DialogUtil.showFragment(organizePopuView);
                }else{
                    Intent intent = new Intent(mActivity,LoginActivity.class);
                    intent.putExtra("auth",1);
                    mActivity.startActivityForResult(intent,1);
                }

            }
        }
    };
}
