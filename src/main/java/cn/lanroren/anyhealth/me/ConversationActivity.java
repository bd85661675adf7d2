/*
 * Lists the user's message conversations and keeps them in step with the server. On each resume it
 * asks the server (method 2146) for conversations newer than the highest message ID saved so far
 * and writes them into the local store through DataHelper. It then either redraws the list from
 * that store or, when a new-message flag is set in the preferences, opens the flagged conversation
 * straight away. Rows are addressed by their position in the shared conversation list, which the
 * loader, the adapter and the click handlers all use.
 */
package cn.lanroren.anyhealth.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.ConversationAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.me.alarm.AlarmSettingActivity;
import cn.lanroren.anyhealth.me.message.ChatActivity;
import cn.lanroren.anyhealth.me.message.MessageListActivity;
import cn.lanroren.anyhealth.model.Conversation;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationActivity extends BaseActivity {

    private ImageView imgBack;

    private ImageView imgOpe;

    private TextView txtTitle;

    private ListView lvConversation;

    private TextView txtEmpty;

    /**
     * Backing list of the adapter; loadConversations refills it in place and the delete dialog
     * trims it, each followed by notifyDataSetChanged.
     */
    private List<Conversation> conversationList;

    private ConversationAdapter conversationAdapter;

    /**
     * UID of the conversation to open after a refresh; onResume reads it from the "uid" preference
     * only when the new-message flag is set, and otherwise it keeps its last value.
     */
    private String uid = "";  //前导界面uid

    /**
     * Preferences opened under "SFAnyhealth": the "newmessage" flag, the target "uid", the account
     * number "khbh" and the per-account highest message ID.
     */
    private ShareUtil shareUtil;

    /**
     * Created in onCreate, which runs on the UI thread, so runnables posted to it start activities
     * on that thread.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_conversation);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        handler = new Handler();
        shareUtil = new ShareUtil(this, "SFAnyhealth");
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.Message);

        imgOpe = (ImageView) findViewById(R.id.imgOpe);
        imgOpe.setBackgroundResource(R.drawable.bg_selector_alarm);
        imgOpe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoActivity(AlarmSettingActivity.class);
            }
        });

        txtEmpty = (TextView) findViewById(R.id.txtNoData);
        lvConversation = (ListView) findViewById(R.id.lvConversation);
        lvConversation.setEmptyView(txtEmpty);
        conversationList = new ArrayList<>();
        conversationAdapter = new ConversationAdapter(this, conversationList);
        lvConversation.setAdapter(conversationAdapter);

        lvConversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Clearing the flag here means the next onResume takes the plain refresh path
                // instead of reopening a flagged conversation.
                shareUtil.setStringValue("newmessage","");
                Intent intent;
                // UIDs with the "sa" prefix go to MessageListActivity, which gets no PHOTO extra;
                // every other UID opens ChatActivity with the photo. Both receive UID and KHNC.
                if(conversationList.get(position).getUID().startsWith("sa"))
                    intent = new Intent(ConversationActivity.this, MessageListActivity.class);
                else {
                    intent = new Intent(ConversationActivity.this, ChatActivity.class);
                    intent.putExtra("PHOTO", conversationList.get(position).getPHOTO());
                }
                intent.putExtra("UID", conversationList.get(position).getUID());
                intent.putExtra("KHNC", conversationList.get(position).getKHNC());
                startActivity(intent);
            }
        });

        lvConversation.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           final int pos, long arg3) {
                // pos is final so the dialog callback can still use it after this method returns;
                // it indexes conversationList as it stands when the user confirms.
                DialogUtil.showAlertDialog(ConversationActivity.this,R.mipmap.ic_launcher,getResources().getString(R.string.app_name),
                        getResources().getString(R.string.Delete_Confirm),false,true,true,new AlertDialogFragment.DialogOnClickListener(){

                            @Override
                            public void onPositiveClick() {
                                // The row leaves memory only when the local delete reports
                                // success, so the list and the store stay in step.
                                if (DataHelper.deleteConversation(ConversationActivity.this,conversationList.get(pos).getUID())) {
                                    conversationList.remove(pos);
                                    conversationAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
                // Returning true consumes the long press, so the item click listener does not also
                // open the conversation.
                return true;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        //有最新消息
        if (!TextUtils.isEmpty(shareUtil.getStringValue("newmessage", ""))){
            uid = shareUtil.getStringValue("uid", "");
            requestConversations(false);
        }else
            requestConversations(true);
    }

    /**
     * 网络获取会话数据
     * */
    private void requestConversations(final boolean islocal) {
        // islocal true means a visible refresh that ends in loadConversations; false means the
        // flagged conversation is opened after saving and the list is not redrawn here.
        if (islocal){
            DialogUtil.showProgressDialog(this, R.drawable.progress_circular,
                    getResources().getString(R.string.Loading));
        }
        String changeHttpPath = "method=2146&guid=";
        changeHttpPath = changeHttpPath + getGUID();
        //已保存的通知最大ID
        if (shareUtil.getIntValue(shareUtil.getIntValue("khbh",0)+"maxmsgid",0)!=0){
            changeHttpPath = changeHttpPath + "&iMAXID=" + shareUtil.getIntValue(shareUtil.getIntValue("khbh",0)+"maxmsgid",0);
        }
        SFAccessQueue.getInstance().setOnTextCall("2146", this,
                changeHttpPath, null, true, true, new SFResonseListener() {
                    @Override
                    protected void onFailure(String message) {
                        // On a network failure the list is still drawn from what was saved
                        // earlier.
                        DialogUtil.removeDialog(ConversationActivity.this);
                        loadConversations();
                    }

                    @Override
                    protected void onSuccess(Object entity) {
                        if(entity != null) {
                            final JSONObject jsonResult = (JSONObject) entity;
                            try {
                                boolean boolResult = jsonResult.getBoolean("Result");
                                // When Result is false nothing is loaded or opened; only the
                                // dialog is removed below.
                                if (boolResult) {
                                    JSONArray jsonArray = jsonResult.getJSONArray("Value");
                                    if (jsonArray!=null && jsonArray.length()>0) {
                                        // MAXID is saved only if every conversation was written
                                        // without a JSON error, so a batch that partly failed is
                                        // requested again next time.
                                        if (saveConversations(jsonResult)){
                                            shareUtil.setIntValue(shareUtil.getIntValue("khbh",0) + "maxmsgid",jsonResult.getInt("MAXID"));
                                        }
                                        if (!islocal){
                                            shareUtil.setStringValue("newmessage","");
                                            // The conversation is read back from the store after
                                            // saving, so KHNC and PHOTO come from the fresh data;
                                            // if the uid has no stored row, nothing is opened.
                                            final HashMap<String,String> map = DataHelper.getOneConversation(ConversationActivity.this,uid);
                                            if (map!=null){
                                                if (uid.startsWith("sa")){
                                                    final Intent intent = new Intent(ConversationActivity.this,MessageListActivity.class);
                                                    intent.putExtra("UID", uid);
                                                    intent.putExtra("KHNC", map.get("KHNC"));
                                                    // startActivity is posted through the Handler so
                                                    // that it runs on the UI thread.
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            startActivity(intent);
                                                        }
                                                    });
                                                }else{
                                                    final Intent intent = new Intent(ConversationActivity.this,ChatActivity.class);
                                                    intent.putExtra("PHOTO", map.get("PHOTO"));
                                                    intent.putExtra("UID", uid);
                                                    intent.putExtra("KHNC", map.get("KHNC"));
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            startActivity(intent);
                                                        }
                                                    });
                                                }
                                            }
                                        }else {
                                            // After a visible refresh the list is rebuilt from the
                                            // store, which now holds the newly saved
                                            // conversations.
                                            loadConversations();
                                        }
                                    }else
                                        loadConversations();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        DialogUtil.removeDialog(ConversationActivity.this);
                    }
                });
    }

    /**
     * 本地读取会话数据
     * */
    private void loadConversations(){
        // Rebuilds conversationList from every stored conversation, in the order DataHelper
        // returns them, and looks up each chat count by UID.
        List<HashMap<String,String>> hashMaps = DataHelper.getConversation(ConversationActivity.this);

        conversationList.clear();
        if(hashMaps != null) {
            for (int a = 0; a < hashMaps.size(); a++) {
                Conversation entity = new Conversation();

                entity.setUID(hashMaps.get(a).get("UID"));
                entity.setKHNC(hashMaps.get(a).get("KHNC"));
                entity.setPHOTO(hashMaps.get(a).get("PHOTO"));
                // KHXB and WDSL are stored as strings and parsed here; a null or non-numeric value
                // throws NumberFormatException.
                entity.setKHXB(Integer.parseInt(hashMaps.get(a).get("KHXB")));
                entity.setZHSJ(hashMaps.get(a).get("ZHSJ"));
                entity.setZHNR(hashMaps.get(a).get("ZHNR"));
                entity.setWDSL(Integer.parseInt(hashMaps.get(a).get("WDSL")));
                entity.setCHATCOUNT(DataHelper.getChatCount(ConversationActivity.this,hashMaps.get(a).get("UID")));

                conversationList.add(entity);
            }
            conversationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 保存最新的会话数据
     * */
    private boolean saveConversations(JSONObject jsonResult){
        // flag starts true and turns false on any JSON error; the caller advances the saved MAXID
        // only while it stays true.
        boolean flag = true;
        JSONArray jsonArray = null;

        try {
            jsonArray = jsonResult.getJSONArray("Value");
        } catch (JSONException e) {
            flag = false;
            e.printStackTrace();
        }

        if (flag){
            // Each conversation is saved on its own; a JSON error in one sets flag to false, and
            // the loop goes on with the next.
            for (int a=0; a<jsonArray.length(); a++){
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(a);
                    HashMap<String,String> map = new HashMap<>();

                    map.put("UID",jsonObject.getString("UID"));
                    // The server fields HYNC and HYXB are stored under the local names KHNC and
                    // KHXB.
                    map.put("KHNC",jsonObject.getString("HYNC"));
                    map.put("KHXB",jsonObject.getString("HYXB"));
                    map.put("PHOTO",jsonObject.getString("PHOTO"));

                    List<HashMap<String,String>> listMsg = new ArrayList<>();
                    JSONArray msgArray = jsonObject.getJSONArray("MSGLIST");
                    if (msgArray!=null){
                        int unRead = 0;
                        for (int b=0; b<msgArray.length(); b++){
                            JSONObject msgObject = msgArray.getJSONObject(b);
                            HashMap<String,String> hashMap = new HashMap<>();
                            hashMap.put("UID",map.get("UID"));
                            hashMap.put("MSGID", msgObject.getString("MSGID"));
                            // JSBZ is stored under SFBZ, and every message whose JSBZ is the
                            // string "true" counts toward WDSL.
                            hashMap.put("SFBZ", msgObject.getString("JSBZ"));
                            if (msgObject.getString("JSBZ").equals("true"))
                                unRead++;
                            hashMap.put("TZLX",msgObject.getString("TZLX"));
                            hashMap.put("TZCS",msgObject.getString("TZCS"));
                            hashMap.put("TZNR",msgObject.getString("TZNR"));
                            hashMap.put("TZSJ", msgObject.getString("TZSJ"));
                            listMsg.add(hashMap);

                            // The last message in MSGLIST supplies the summary. For three messages
                            // with JSBZ "true", "false", "true", ZHSJ and ZHNR come from the third
                            // and WDSL is "2".
                            if (b==msgArray.length()-1){
                                map.put("ZHSJ",msgObject.getString("TZSJ"));
                                map.put("ZHNR",msgObject.getString("TZNR"));
                                map.put("WDSL",String.valueOf(unRead));
                            }
                        }
                    }
                    // An empty MSGLIST leaves no summary, so a blank time, blank content and a
                    // WDSL of "0" are filled in, keeping the keys that loadConversations parses.
                    if (!map.containsKey("ZHSJ")){
                        map.put("ZHSJ","");
                        map.put("ZHNR","");
                        map.put("WDSL",String.valueOf(0));
                    }
                    DataHelper.synConversation(ConversationActivity.this,map,listMsg);
                } catch (JSONException e) {
                    flag = false;
                }
            }
        }
        return flag;
    }
}
