/*
 * Lets the user pick phone contacts who are already registered users and follow them in one
 * request. After the user confirms the opening dialog, LoadContactsTask reads the device contacts
 * on a background thread into loadedContacts, giving each one a 16-byte code hashed from its
 * formatted number. On the UI thread those contacts are copied into the adapter's list, and all
 * their codes go to service method 3136. Contacts whose code is not among the codes the service
 * returns are then removed from the list. Tapped or select-all rows set each item's SELECT flag,
 * and the follow button sends the selected codes and names to method 3137, ending with RESULT_OK
 * and IsRefresh=1.
 */
package cn.lanroren.anyhealth.me.relation;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.ContactsFriendAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.model.ContactItem;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsFriendActivity extends BaseActivity {
    private ImageView backImage;// 返回键
    private TextView titleText;// 标题
    private ListView contactsList;// 列表
    private ContactsFriendAdapter adapter;//列表适配器
    private Button addFriendButton;// 添加好友
    private Button selectButton;// 全选
    private TextView noDataView;//无数据显示
    /**
     * Backing list shared with the adapter; it is only changed on the UI thread, so calls to
     * notifyDataSetChanged always follow a change the ListView can see.
     */
    private List<ContactItem> contacts;//联系人列表
    /**
     * Filled by loadContacts on the background thread and copied into contacts in onPostExecute,
     * so the adapter's list is never touched off the UI thread.
     */
    private final List<ContactItem> loadedContacts = new ArrayList<ContactItem>();//后台载入的联系人

    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.imgBack){// 返回键
                    ContactsFriendActivity.this.finish();
            }
            else if(v.getId() == R.id.btnAddFriend){// 添加好友
                    addSelectedFriends();
            }
            else if(v.getId() == R.id.btnSelect){// 全选
                // The tag holds the toggle state: "0" (set in onCreate) means the next press
                // selects all, and "1" means it clears all.
                if(v.getTag().equals("0")){
                    selectButton.setTag("1");
                    for(int i = 0;i < contacts.size();i++){
                        contacts.get(i).setSELECT(true);
                    }
                    addFriendButton.setEnabled(true);
                    // Selecting all makes the count equal the list size, so with 5 matched
                    // contacts the label ends in "(5)".
                    addFriendButton.setText(getResources().getString(R.string.Attention_Friend) + "(" + String.valueOf(contacts.size()) + ")");
                    selectButton.setText(R.string.Select_Cancel);
                }
                else{
                    selectButton.setTag("0");
                    for(int i = 0;i < contacts.size();i++){
                        contacts.get(i).setSELECT(false);
                    }
                    addFriendButton.setEnabled(false);
                    addFriendButton.setText(getResources().getString(R.string.Attention_Friend) + "(0)");
                    selectButton.setText(R.string.Select_All);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置样式
        ThemeUtil.onActivityCreateSetTheme(this);
        // 加载视图
        setContentView(R.layout.activity_contactsfriend);
        // 沉浸式状态栏
        setImmerseLayout(findViewById(R.id.relTitleLay));

        // 初始化界面
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.Friend_Contact);
        backImage = (ImageView)findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        contactsList = (ListView)findViewById(R.id.lvContacts);
        contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's checkbox is toggled first and its new state is copied into the item,
                // so the view and the model stay in step; updateSelectedCount then recounts from
                // the model.
                ContactsFriendAdapter.ViewHolder holder = (ContactsFriendAdapter.ViewHolder) view.getTag();
                ContactItem item = (ContactItem) parent.getItemAtPosition(position);
                holder.cbSelItem.toggle();
                if (holder.cbSelItem.isChecked()) {
                    item.setSELECT(true);
                } else {
                    item.setSELECT(false);
                }
                updateSelectedCount();
            }
        });
        contacts = new ArrayList<ContactItem>();
        // The adapter keeps this same list instance, which is why later code clears and refills
        // contacts rather than replacing it.
        adapter = new ContactsFriendAdapter(ContactsFriendActivity.this,contacts);
        contactsList.setAdapter(adapter);
        noDataView = (TextView) findViewById(R.id.noData);
        contactsList.setEmptyView(noDataView);
        // The empty view stays hidden until matching has finished, so "no data" does not flash
        // while contacts are still loading.
        noDataView.setVisibility(View.GONE);
        addFriendButton = (Button)findViewById(R.id.btnAddFriend);
        addFriendButton.setOnClickListener(clickListener);
        addFriendButton.setText(getResources().getString(R.string.Attention_Friend) + "(" + String.valueOf(contacts.size()) + ")");
        selectButton = (Button)findViewById(R.id.btnSelect);
        // Start in the "not all selected" state that the select button's click handler reads.
        selectButton.setTag("0");
        selectButton.setOnClickListener(clickListener);

        // Contacts are read only after the user agrees; declining closes the screen without
        // touching the address book.
        DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, getResources().getString(R.string.app_name),
                getResources().getString(R.string.Contact_Info), false,
                true, true, new AlertDialogFragment.DialogOnClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The string argument is not read by doInBackground.
                        new LoadContactsTask().execute("");
                    }
                    @Override
                    public void onNegativeClick() {
                        ContactsFriendActivity.this.finish();
                    }
                });
    }

    /**
     * 载入联系人到<code>contacts</code>队列中
     */
    private void loadContacts(){
        // Cleared first so that a repeated load does not duplicate entries.
        loadedContacts.clear();
        List<HashMap<String,String>> items = DataHelper.getContacts(ContactsFriendActivity.this);
        if(items.size() > 0){
            for(int i = 0;i < items.size();i++){
                HashMap<String,String> map = items.get(i);
                ContactItem item = new ContactItem();
                String sLxsj = "";
                try {
                    //若号码格式正确，且不为空，则加入联系人容器中
                    sLxsj = SFStringUtil.formatPhone(map.get("LXSJ"));
                    if(!TextUtils.isEmpty(sLxsj)) {
                        item.setLXXM(map.get("LXXM"));
                        // The code comes from the formatted number, while LSSJ keeps the raw
                        // number as read from the contact.
                        item.setPCODE(SFEncryptionUtil.getMD5Byte(sLxsj));
                        item.setLSSJ(map.get("LXSJ"));
                        loadedContacts.add(item);
                    }
                }catch (Exception e){
                    continue;
                }
            }
        }
    }

    /**
     * 上传联系人号码md5串，匹配手机通讯录中已注册的有效联系人
     * @param abHashCodes 联系人号码md5串
     */
    private void uploadContacts(byte[] abHashCodes){
        // A null array means no usable contacts were found; no request is sent, and the block
        // after the try shows the empty state.
        if(abHashCodes != null){
            byte[] encodeB = null;
            try {
                // The hash bytes go out as Base64 text, which is then URL-encoded because it sits
                // inside a form-style query string.
                encodeB = Base64.encode(abHashCodes, Base64.DEFAULT);
                String UrlEncode = URLEncoder.encode(new String(encodeB), "UTF-8");
                SFAccessQueue q = SFAccessQueue.getInstance();
                // The request is queued and answered through the listener later, so the code after
                // this call runs before any response arrives.
                q.setOnTextCall("3136",
                        ContactsFriendActivity.this,
                        "method=3136&" + "guid=" + getGUID() + "&sCode=base64&aData=" + UrlEncode,
                        null,
                        true,true,new SFResonseListener() {
                    @Override
                    protected void onFailure(String msg) {
                        toast(msg);
                    }

                    @Override
                    protected void onSuccess(Object result) {
                        if(result != null){
                            JSONObject jsonObject = (JSONObject)result;
                            try {
                                if(jsonObject.getBoolean("Result")){
                                    // The service replies with the matching codes, concatenated as
                                    // 16-byte blocks in Base64.
                                    byte[] abHashCodes = Base64.decode(jsonObject.getString("Value"), Base64.DEFAULT);
                                    // 去除联系人列表中没在上述列表中的联系人
                                    removeUnmatchedContacts(abHashCodes);
                                    adapter.notifyDataSetChanged();
                                    // The title shows the count after filtering; for example, 12
                                    // contacts of which 3 are registered gives a title ending in
                                    // "（3）".
                                    titleText.setText(getResources().getString(R.string.Friend_Contact)
                                            + "（"
                                            + String.valueOf(contacts.size())
                                            + "）");
                                    if(contacts.size() > 0){
                                        noDataView.setVisibility(View.GONE);
                                        selectButton.setEnabled(true);
                                    }
                                    else{
                                        noDataView.setVisibility(View.VISIBLE);
                                        selectButton.setEnabled(false);
                                    }
                                }
                                else{
                                    // A reply with Result false carries its reason in Message,
                                    // which is appended to the error text.
                                    toast(getResources().getString(R.string.Match_Error) + ":" + jsonObject.optString("Message"));
                                }
                            } catch (Exception e) {
                                toast(R.string.Match_Error);
                            }
                        }
                        else{
                            toast(R.string.Match_Error);
                        }
                    }
                });

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // This runs at once, before the reply, so it reflects the unfiltered list; onSuccess sets
        // the button and empty view again for the filtered list.
        if(contacts.size() > 0) {
            selectButton.setEnabled(true);

        }
        else{
            selectButton.setEnabled(false);
            noDataView.setVisibility(View.VISIBLE);
            titleText.setText(getResources().getString(R.string.Friend_Contact) + "（0）");
        }
        // Closes the progress dialog shown while contacts were loading.
        DialogUtil.removeDialog(this);
    }

    /**
     * Compares only the first arr1.length bytes; callers pass a 16-byte block as arr1, so it
     * checks whether two 16-byte codes are equal.
     */
    private boolean arrayEquals(byte[] arr1,byte[] arr2){
        boolean res = false;
        int count = arr1.length;
        for (int i = 0; i < count; i++) {
            if(arr1[i] != arr2[i]){
                return res;
            }
        }
        res = true;
        return res;
    }

    /**
     * 更新选中列表项
     */
    private void updateSelectedCount(){
        int selectNum = 0;
        for(int i = 0;i < contacts.size();i++){
            // Counts the rows whose SELECT flag is set; for example, flags true,false,true give 2,
            // which enables the button and labels it "(2)".
            selectNum = contacts.get(i).isSELECT() ? ++selectNum : selectNum;
        }
        if(selectNum > 0) {
            addFriendButton.setEnabled(true);
            addFriendButton.setText(getResources().getString(R.string.Attention_Friend) + "(" + String.valueOf(selectNum) + ")");
        }
        else{
            addFriendButton.setEnabled(false);
            addFriendButton.setText(getResources().getString(R.string.Attention_Friend) + "(0)");
        }
    }

    /**
     * 根据服务器返回的PCODE数组去除不在数组中的PCODE联系人
     * @param abHashCodes 服务器返回的PCODE数组
     */
    private void removeUnmatchedContacts(byte[] abHashCodes) {
        boolean bMatch;
        // 临时装载联系人PCODE的字节数组
        byte[] bItem = new byte[16];
        int i = 0;
        while (i < contacts.size()) {
            bMatch = false;
            // Each contact is checked against every returned block; for example, a 32-byte reply
            // holds two codes, so a contact matching neither is removed.
            for (int j = 0; j < abHashCodes.length; j+=16) {
                System.arraycopy(abHashCodes, j, bItem, 0, 16);
                if (arrayEquals(bItem, contacts.get(i).getPCODE())) {
                    bMatch = true;
                    break;
                }
            }
            // 没在返回的数组中的联系人直接从本联系人列表中去除
            if (!bMatch) {
                // 删除第i个之后，原来的第i+1个联系人占用了第i个，所以下一次循环仍检查第i个
                contacts.remove(i);
            } else {
                // 当前第i个联系人有效，所以判断下一个联系人
                i++;
            }
        }
    }

    /**
     * 添加通讯录中选中的好友
     */
    private void addSelectedFriends(){
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Attention_ing));
        // The request body is assembled by hand: method and guid first, then the contact names and
        // the selected codes appended below.
        String sPCODEList = "method=3137&guid=" + getGUID();
        List<Byte> asPCODE = new ArrayList<Byte>();
        // Names of the selected contacts joined by commas, for example "A,B" when two rows are
        // selected.
        String KHBZ = "";
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).isSELECT()) {
                if(TextUtils.isEmpty(KHBZ)){
                    KHBZ += contacts.get(i).getLXXM();
                }
                else{
                    KHBZ += "," + contacts.get(i).getLXXM();
                }
                // Selected codes are flattened into one byte list in row order, so 2 selected
                // contacts give 32 bytes.
                byte[] bItem = contacts.get(i).getPCODE();
                for (int j = 0; j < bItem.length; j++) {
                    asPCODE.add(bItem[j]);
                }
            }
        }
        byte[] bItems = new byte[asPCODE.size()];
        for (int i = 0; i < bItems.length; i++) {
            bItems[i] = asPCODE.get(i);
        }

        // Encoded the same way as in uploadContacts: Base64, then URL-encoded.
        byte[] encodeB = Base64.encode(bItems, Base64.DEFAULT);

        try {
            String UrlEncode = URLEncoder.encode(new String(encodeB), "UTF-8");
            sPCODEList += "&asKHBZ=" + URLEncoder.encode(KHBZ, "UTF-8") + "&aData=" + UrlEncode;
            SFAccessQueue q2 = SFAccessQueue.getInstance();
            // Follows every selected contact in a single call to method 3137.
            q2.setOnTextCall("3137",
                    this,
                    sPCODEList,
                    null,
                    true,true,new SFResonseListener() {
                @Override
                protected void onFailure(String msg) {
                    DialogUtil.removeDialog(ContactsFriendActivity.this);
                    toast(msg);
                }

                @Override
                protected void onSuccess(Object result) {
                    // The progress dialog is closed before the reply is handled, on both success
                    // and failure.
                    DialogUtil.removeDialog(ContactsFriendActivity.this);
                    if (result != null) {
                        JSONObject jRet = (JSONObject) result;
                        try {
                            if (jRet != null && jRet.getBoolean("Result")) {
                                toast(R.string.Attention_Success);
                                // 添加成功，返回并通知刷新
                                Intent intent = new Intent(ContactsFriendActivity.this,RelationActivity.class);
                                // The caller reads IsRefresh=1 with RESULT_OK as the signal to
                                // reload its relation lists.
                                intent.putExtra("IsRefresh",1);
                                ContactsFriendActivity.this.setResult(RESULT_OK, intent);
                                ContactsFriendActivity.this.finish();
                            } else {
                                if(jRet != null){
                                    toast(getResources().getString(R.string.Attention_Error) + ":" + jRet.optString("Message"));
                                }
                                else{
                                    toast(getResources().getString(R.string.Attention_Error));
                                }
                            }
                        } catch (JSONException e) {
                            toast(R.string.Attention_Error);
                        }
                    } else {
                        toast(R.string.Attention_Error);
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从手机获取联系人
     */
    class LoadContactsTask extends AsyncTask<String,Void,byte[]>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //显示进度条
            DialogUtil.showProgressDialog(ContactsFriendActivity.this, R.drawable.progress_circular, getResources().getString(R.string.Dealing));
        }

        @Override
        protected byte[] doInBackground(String... params) {
            // 将联系人载入到容器中
            loadContacts();
            // 拼接所有联系人的PCODE
            if (loadedContacts.size() > 0) {
                // Each code takes 16 bytes, so 4 contacts give a 64-byte array with contact i
                // starting at offset i*16.
                byte[] bItems = new byte[loadedContacts.size() * 16];
                for (int i = 0; i < loadedContacts.size(); i++) {
                    byte[] bItem = loadedContacts.get(i).getPCODE();
                    System.arraycopy(bItem, 0, bItems, i * bItem.length, bItem.length);
                }
                return  bItems;
            }
            // Returning null tells uploadContacts that there is nothing to match.
            return null;
        }

        @Override
        protected void onPostExecute(byte[] result) {
            // Runs on the UI thread: the adapter's list is swapped to the freshly loaded contacts
            // before matching filters it.
            contacts.clear();
            contacts.addAll(loadedContacts);
            adapter.notifyDataSetChanged();
            // Starts the matching request, or shows the empty state when result is null.
            uploadContacts(result);
            super.onPostExecute(result);
            // uploadContacts has already closed the dialog; this removal repeats that.
            DialogUtil.removeDialog(ContactsFriendActivity.this);
        }
    }
}
