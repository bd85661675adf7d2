/*
 * Lists stored messages for the UID passed in the intent, reading them from DataHelper.getChat ten
 * at a time into messages, which the MessageAdapter displays. A tap opens MessageActivity with the
 * tapped ChatItem. A long press deletes a message after confirmation. A pull on the header loads
 * the next page after one second. When that returns nothing while rows are already shown, a toast
 * reports that everything is loaded.
 */
package cn.lanroren.anyhealth.me.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.MessageAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.model.ChatItem;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息列表
 *
 */
public class MessageListActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener{

	private ImageView backButton;
	private TextView titleView,emptyView;
	private PullToRefreshView refreshView;
	private ListView listView;
	private List<ChatItem> messages;
	private MessageAdapter adapter;
	private String friendUid;
	/**
	 * Rows per loadMessages call. The adapter's count is the offset, so each pull asks for the
	 * next ten.
	 */
	private int pageSize =10;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_messagelist);
        setImmerseLayout(findViewById(R.id.relTitleLay));
		backButton = (ImageView) findViewById(R.id.imgBack);
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView=(TextView)findViewById(R.id.txtTitle);
		titleView.setText("系统消息");
		emptyView=(TextView)findViewById(R.id.txtNoData);
		refreshView = (PullToRefreshView)findViewById(R.id.refreshView);
		refreshView.setOnHeaderRefreshListener(MessageListActivity.this);
		refreshView.setOnFooterRefreshListener(MessageListActivity.this);
		listView=(ListView)findViewById(R.id.lvMessage);
		// The empty view appears whenever the adapter has no rows, including after an empty first
		// load.
		listView.setEmptyView(emptyView);
		
		messages = new ArrayList<ChatItem>();
		adapter = new MessageAdapter(this, messages);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(MessageListActivity.this, MessageActivity.class);
				Bundle  bundle=new Bundle();
				// ChatItem must implement Serializable, or this cast fails. MessageActivity reads
				// it back under the same "ChatItem" key.
				bundle.putSerializable("ChatItem", (Serializable)messages.get(arg2));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				DialogUtil.showAlertDialog(MessageListActivity.this, R.mipmap.ic_launcher, getResources().getString(R.string.app_name),
						getResources().getString(R.string.Delete_Confirm), false, true, true, new AlertDialogFragment.DialogOnClickListener() {

						@Override
						public void onPositiveClick() {
							// arg2 is fixed when the dialog opens. The row leaves the list only if
							// the stored delete returns true.
							boolean result = DataHelper.deleteChat(MessageListActivity.this,messages.get(arg2).getUID(),
									messages.get(arg2).getMSGID());
		
							if(result){
								messages.remove(arg2);
								adapter.notifyDataSetChanged();
							}
						}
						@Override
						public void onNegativeClick() {
						}
					});
				return true;
			}
		});
		Intent intent = getIntent();
		friendUid = intent.getStringExtra("UID");
		DataHelper.resetWDSL(this,friendUid);
		// 加载消息列表
		loadMessages();  
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
    	// A footer pull only ends the animation. No page is loaded.
    	refreshView.onFooterRefreshComplete();
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After 1000 ms on the UI thread the next page is loaded and the header animation ends.
		refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
            	loadMessages();  
        		refreshView.onHeaderRefreshComplete();
            }
        }, 1000);
	}
	
	private void loadMessages(){
		// The offset equals the rows already shown, so repeated pulls walk forward through the
		// stored messages.
		List<HashMap<String,String>> list = DataHelper.getChat(MessageListActivity.this,friendUid, adapter.getCount(), pageSize);
		if (list!=null&&list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				final ChatItem chatItem = new ChatItem();
				chatItem.setUID(list.get(i).get("UID"));
				// MSGID and TZLX must be numeric strings, or parseInt throws. SFBZ and PHOTO are
				// not filled for this list.
				chatItem.setMSGID(Integer.parseInt(list.get(i).get("MSGID")));
				chatItem.setTZLX(Integer.parseInt(list.get(i).get("TZLX")));
				chatItem.setTZNR(list.get(i).get("TZNR"));
				chatItem.setTZCS(list.get(i).get("TZCS"));
				chatItem.setTZSJ(list.get(i).get("TZSJ"));
				// Rows are appended in the order returned, unlike loadChat in ChatActivity, which
				// inserts each row at the front.
				messages.add(chatItem);
			}

		} else {
			// The toast appears only when earlier rows exist. An empty first load relies on the
			// empty view instead.
			if (adapter.getCount() > 0) {
				toast(R.string.AllLoad);
			}
		}

		// 更新列表。
		adapter.notifyDataSetChanged();
	}
}
