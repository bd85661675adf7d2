/*
 * Shows a paged conversation with one friend, read from local storage through DataHelper.getChat
 * into chatItems, which the ChatAdapter displays. onCreate reads the friend's UID, KHNC and PHOTO
 * extras, builds the list and loads the first page. Each pull on the header loads the next page
 * after a one-second delay and puts it above the rows already shown. Sending queues a request
 * through SFAccessQueue and closes the screen. A long press deletes a row locally after
 * confirmation. actOnClick is handed to the adapter and opens GamePalyActivity from a tapped
 * view's tag.
 */
package cn.lanroren.anyhealth.me.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.ChatAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.me.relation.FriendInfoActivity;
import cn.lanroren.anyhealth.model.ChatItem;
import cn.lanroren.anyhealth.modules.game.GamePalyActivity;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信沟通
 *
 */
public class ChatActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener{

	private ImageView backButton,operateButton;
	private TextView titleView;
	private PullToRefreshView refreshView;
	private ListView chatList;
	private EditText inputEdit;
	private Button sendButton;
	private String friendUid,friendPhoto,friendName;
	private ShareUtil shareUtil;
	/**
	 * This is the number of rows requested per loadChat call. The adapter's current count is the
	 * offset, so each call asks for the 20 rows after those already shown.
	 */
	private int pageSize = 20;
	
	private List<ChatItem> chatItems; // 数据源  
	protected ChatAdapter oChatAdp = null;
	
	/**
	 * These are written only by actOnClick, which resets both to 0 on every tap before parsing.
	 */
	private int groupId,bsId;
    private String selectedTag;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_chat);
		setImmerseLayout(findViewById(R.id.relTitleLay));

		//键盘挡着EditText    WindowManager这里有一个属性，专门控制窗口和软键盘交互：android:windowSoftInputMode 
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Intent intent = getIntent();
		friendUid = intent.getStringExtra("UID");
		friendName = intent.getStringExtra("KHNC");
		friendPhoto = intent.getStringExtra("PHOTO");
		DataHelper.resetWDSL(this,friendUid);
		shareUtil = new ShareUtil(this, "SFAnyhealth");
		
		backButton = (ImageView) findViewById(R.id.imgBack);
		backButton.setOnClickListener(clickListener);
		titleView = (TextView)findViewById(R.id.txtTitle);
		titleView.setText(friendName);
		operateButton = (ImageView) findViewById(R.id.imgOpe);
		operateButton.setBackgroundResource(R.drawable.bg_selector_friend);
		operateButton.setOnClickListener(clickListener);
		refreshView = (PullToRefreshView)findViewById(R.id.refreshView);
		refreshView.setOnHeaderRefreshListener(ChatActivity.this);
		refreshView.setOnFooterRefreshListener(ChatActivity.this);
		sendButton = (Button)findViewById(R.id.btnSend);
		sendButton.setOnClickListener(clickListener);
		inputEdit = (EditText)findViewById(R.id.edtNR);
		chatList = (ListView) findViewById(R.id.lvChat_list);
		chatList.setDividerHeight(0);
		
		
		chatItems = new ArrayList<ChatItem>();   
		//设置adapter
		oChatAdp = new ChatAdapter(this, chatItems,actOnClick);
		chatList.setAdapter(oChatAdp);  
		chatList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				DialogUtil.showAlertDialog(ChatActivity.this, R.mipmap.ic_launcher, getResources().getString(R.string.app_name),
						getResources().getString(R.string.Delete_Confirm), false, true, true, new AlertDialogFragment.DialogOnClickListener() {

						@Override
						public void onPositiveClick() {
							// position is fixed when the dialog opens. The row leaves the list
							// only if deleteChat returns true, so a failed delete leaves the
							// screen unchanged.
							boolean result = DataHelper.deleteChat(ChatActivity.this,chatItems.get(position).getUID(),
									chatItems.get(position).getMSGID());
		
							if(result){
								chatItems.remove(position);
								oChatAdp.notifyDataSetChanged();
							}
						}
						@Override
						public void onNegativeClick() {
						}
					});
				return true;
			}
		});
		// 加载会话列表
		loadChat();  

	}
	
	
	private void loadChat() {
		// The offset is the adapter's count, so repeated calls walk forward through the stored
		// conversation page by page.
		List<HashMap<String,String>> list = DataHelper.getChat(ChatActivity.this,friendUid, oChatAdp.getCount(), pageSize);
		if (list!=null&&list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				final ChatItem chatItem = new ChatItem();
				chatItem.setUID(list.get(i).get("UID"));
				// MSGID and TZLX must be numeric strings, or parseInt throws and the load stops.
				chatItem.setMSGID(Integer.parseInt(list.get(i).get("MSGID")));
				// parseBoolean gives false for null or for anything other than "true" in any case.
				// Such rows get the user's own photo from the "photo" preference, with an empty
				// default.
				chatItem.setSFBZ(Boolean.parseBoolean(list.get(i).get("SFBZ")));
				if(chatItem.isSFBZ()){
					chatItem.setPHOTO(friendPhoto);
				}else{
					chatItem.setPHOTO(shareUtil.getStringValue("photo", ""));
				}
				chatItem.setTZLX(Integer.parseInt(list.get(i).get("TZLX")));
				chatItem.setTZNR(list.get(i).get("TZNR"));
				chatItem.setTZCS(list.get(i).get("TZCS"));
				chatItem.setTZSJ(list.get(i).get("TZSJ"));
				// Each row is inserted at index 0. A page returned as A, B, C ends up as C, B, A
				// ahead of the earlier rows.
				chatItems.add(0, chatItem);
			}

		} else {
			if (oChatAdp.getCount() > 0) {   
			}
		}

		// 更新列表。
		oChatAdp.notifyDataSetChanged();
		// 设置列表位置   
		chatList.setSelection(oChatAdp.getCount());    
	}


	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// A footer pull loads nothing. It only ends the refresh animation.
		refreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The runnable is posted to the view and runs on the UI thread after 1000 ms. It loads a
		// page, then ends the header animation.
		refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
            	loadChat();  
        		refreshView.onHeaderRefreshComplete();
            }
        }, 1000);
		
		
	}
	View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	if (v.getId() == R.id.imgBack) {
				finish();
        	}else if(v.getId() == R.id.btnSend){
        		// 点击发送，将内容提交到服务器
				if(!TextUtils.isEmpty(inputEdit.getText().toString())){
					final String methodName = "2143";
					// The typed text is percent-encoded before it is appended to params.
					String params = "method=" + methodName + "&guid=" + getGUID() + "&sUID=" + friendUid+ "&sTZNR=" + Uri.encode(inputEdit.getText().toString());
					SFAccessQueue.getInstance().setOnTextCall(methodName, ChatActivity.this,params, null, true, true, new SFResonseListener() {
						@Override
						protected void onSuccess(Object oResonse) {
							// Only a Result of false is shown, as the server's Message. A null
							// response or malformed JSON is dropped without notice.
							if (oResonse != null) {
								JSONObject jsonObject = (JSONObject) oResonse;
								try {
									boolean bResult = jsonObject.getBoolean("Result");
									if (!bResult) {
		                        		toast(jsonObject.getString("Message")); 
		                            } 
								} catch (JSONException e) {
								}

							}
						}

						@Override
						protected void onFailure(String sMsg) {
							toast(sMsg); 
						}
					});

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(sendButton.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					// The activity finishes right after the request is queued, so the response
					// callbacks may run while the screen is closing.
					finish();
					inputEdit.setText("");
				}
        	}else if(v.getId() == R.id.imgOpe){
        		Intent intent = new Intent(ChatActivity.this, FriendInfoActivity.class);
    			intent.putExtra("UID", friendUid);
    			startActivity(intent);
        	}
        }
    };
    
    
	public View.OnClickListener actOnClick = new View.OnClickListener() {  
        @Override  
        public void onClick(View v) {  
        	 // The tag is split on "=". For "a=b=12&gpid=5" the parts are a, b, 12&gpid and 5,
        	 // which gives groupId 5 and bsId 12. For "a=b=12" only bsId is read, as 12. A tag
        	 // with too few parts or non-numeric ids throws.
        	 selectedTag = (String) v.getTag();
			 groupId = 0;
             bsId = 0;  
        	
             if(selectedTag.contains("gpid")){  
            	 groupId= Integer.parseInt(selectedTag.split("=")[3].toString());
            	 bsId= Integer.parseInt(selectedTag.split("=")[2].toString().split("&")[0].toString());
            	 
             }else{  
            	 bsId= Integer.parseInt(selectedTag.split("=")[2].toString());  
             }  

             Intent intent = new Intent(ChatActivity.this, GamePalyActivity.class);
 			intent.putExtra("iBSID", bsId);
 			// iGPID is added only for a positive group id. bInvite is always true.
 			if (groupId > 0) {
 				intent.putExtra("iGPID", groupId);
 			}
 			intent.putExtra("bInvite", true);
 			startActivity(intent);	
        }  
    }; 
	
}
