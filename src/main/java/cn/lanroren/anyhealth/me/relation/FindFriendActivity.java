/*
 * Searches for users by free text and lets the user open a result's detail page. Each search calls
 * service method 3132 for 10 rows from startIndex; the reply is stored in response, appendResults
 * turns each returned element into a FriendsItem in friends, and the first page creates the
 * adapter while later pages only refresh it. Pulling down restarts the search from row 0, and
 * pulling up asks for the next page, starting at the number of rows already held. A follow made on
 * the detail page is passed back to this screen's caller.
 */
package cn.lanroren.anyhealth.me.relation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.FriendsAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.model.FriendsItem;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFriendActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener{
    //声明控件
    private ImageView backImage;// 返回键
    private ImageView searchImage;// 搜索键
    private TextView titleText;// 标题
    private EditText searchEdit;// 搜索编辑框
    private PullToRefreshView refreshView;// 刷新视图
    private ListView resultList;// 搜索结果列表
    private FriendsAdapter adapter;// 列表适配器
    private TextView noDataView;//无数据提示
    private Intent detailIntent;//好友详细信息页面传递信息的Intent
    private List<FriendsItem> friends = new ArrayList<FriendsItem>();//好友数据
    /**
     * Holds the latest successful reply; appendResults reads its "Value" array.
     */
    private JSONObject response = null;
    //查询的起始行下标
    private int startIndex = 0;
    private final int offset = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置样式
        ThemeUtil.onActivityCreateSetTheme(this);
        // 加载视图
        setContentView(R.layout.activity_findfriend);
        // 沉浸式状态栏
        setImmerseLayout(findViewById(R.id.relTitleLay));
        //隐藏软键盘，键盘弹起时调整布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //初始化控件
        initViews();
    }
    // 初始化控件
    private void initViews() {
        // 标题
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.Friend_Manual);
        // 返回键
        backImage = (ImageView)findViewById(R.id.imgBack);
        // clickListener is assigned as a field initializer, which runs before onCreate, so it is
        // already set when initViews wires it up here.
        backImage.setOnClickListener(clickListener);
        // 搜索键
        searchImage = (ImageView)findViewById(R.id.imgSearch);
        searchImage.setOnClickListener(clickListener);
        // 搜索框
        searchEdit = (EditText)findViewById(R.id.edtNR);
        // 刷新视图
        refreshView = (PullToRefreshView)findViewById(R.id.FindFriendRV);
        // This screen is both the footer and the header refresh listener; the callbacks are
        // defined at the end of the class.
        refreshView.setOnFooterRefreshListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        // 搜索结果列表
        resultList = (ListView)findViewById(R.id.lvFindFriend);
        noDataView = (TextView)findViewById(R.id.noData);
        // listview item点击事件
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getItemAtPosition(position);
                FriendsItem f = (FriendsItem)obj;
                detailIntent = new Intent(FindFriendActivity.this,FriendInfoActivity.class);
                // The detail page receives only the user's UID and is started for a result, so a
                // follow made there comes back through onActivityResult.
                detailIntent.putExtra("UID", f.getsUID());
                startActivityForResult(detailIntent, 0);
            }
        });
    }
    /**
     * 添加一个联系人到list下面
     * @param index json数组的下标
     * @param jsonItem 要解析的json数组
     */
    private void addFriend(int index, JSONArray jsonItem){
        // Fields missing from the element fall back to empty strings, and KHXB falls back to 1.
        FriendsItem friend = new FriendsItem();
        try {
            JSONObject j = jsonItem.getJSONObject(index);
            friend.setsUID(j.optString("UID", "").toString());
            friend.setiKHXB(j.optInt("KHXB", 1));
            friend.setsPHOTO(j.optString("PHOTO", "").toString());
            friend.setsKHNC(j.optString("KHNC", "").toString());
            friend.setsKHBZ(j.optString("KHBZ", "").toString());
            friend.setsTJSJ(j.optString("TJSJ", "").toString());
            String QY1 = j.optString("QY1","").toString();
            String QY2 = j.optString("QY2","").toString();
            // Joins the two QY parts with a space, so values "A" and "B" give "A B".
            friend.setsQY(QY1 + " " + QY2);
            friends.add(friend);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 查询好友信息
     * @param method 查询好友信息的方法号
     * @param cond 查询的参数
     */
    private void queryFriends(String method,String cond){
        // 显示等待
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular,
                getResources().getString(R.string.Loading));

        SFAccessQueue q = SFAccessQueue.getInstance();
        // The reply comes back through the listener; the progress dialog is removed in every
        // branch.
        q.setOnTextCall(method, this, cond,null, true, true, new SFResonseListener() {
            @Override
            protected void onSuccess(Object result) {
                if(result != null){
                    DialogUtil.removeDialog(FindFriendActivity.this);
                    JSONObject jRet = (JSONObject)result;
                    try {
                        if(jRet != null && jRet.getBoolean("Result")) {
                            // Stored before appending because appendResults reads the field, not
                            // the local.
                            FindFriendActivity.this.response = jRet;
                            // 追加查询结果
                            FindFriendActivity.this.appendResults();
                            //第一次显示结果进行初始化适配器，否则显示刷新结果
                            if(startIndex == 0){
                                showResults();
                            }
                            else{
                                // Later pages were appended to the same list that the adapter
                                // already holds, so a refresh is enough.
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            if(jRet != null)
                            {
                                toast(getResources().getString(R.string.Seach_Error) + ":" + jRet.optString("Message"));
                            }
                            else
                            {
                                toast(getResources().getString(R.string.Seach_Error));
                            }
                        }
                    } catch (JSONException e) {
                        toast(R.string.Seach_Error);
                    }
                }else{
                    DialogUtil.removeDialog(FindFriendActivity.this);
                    toast(R.string.Seach_Error);
                }
            }
            @Override
            protected void onFailure(String msg) {
                DialogUtil.removeDialog(FindFriendActivity.this);
                toast(msg);
            }
        });
    }

    // 点击事件
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.imgBack){//返回键
                FindFriendActivity.this.finish();
            }
            else if(v.getId() == R.id.imgSearch){//搜索键
                // An empty query is refused with a hint and no request is sent.
                if(TextUtils.isEmpty(searchEdit.getText())){
                    toast(R.string.Find_Friend_Cond);
                }
                else {
                    search();
                }
            }
        }
    };
    // 搜索
    private void search(){
        // Resetting startIndex also makes the reply handler call showResults, which builds a new
        // adapter.
        startIndex = 0;//第一次进行搜索的时候清零
        // Clearing and refreshing at once removes old rows from view before the new reply arrives.
        if(!friends.isEmpty()){
            friends.clear();
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
        //请求数据
        queryFriends("3132","method=3132&guid=" + getGUID() +
                "&sQuery=" + Uri.encode(searchEdit.getText().toString()) +
                "&startRowIndex=" + startIndex + "&maximumRows=10");
    }

    // 追加查询结果
    private void appendResults(){
        if (response != null) {
            // 将当前返回的结果都添加到 friends 中去，每页最多10条
            JSONArray jsonItem = response.optJSONArray("Value");
            // A full page of 10 means more rows may follow; a shorter page, or an empty one, is
            // taken as the end and shows the "all loaded" message.
            if(jsonItem.length() == 10){
                //新增加显示条数
                for(int i = 0;i < 10;i++){
                    addFriend(i,jsonItem);
                }
            }
            /*返回不足10条，说明已全部加载，将数据添加并提示*/
            else if(jsonItem.length() > 0 && jsonItem.length() < 10){
                //新增加显示条数
                for(int i = 0;i < jsonItem.length();i++){
                    addFriend(i,jsonItem);
                }
                toast(R.string.AllLoad);
            }
            else if(jsonItem.length() == 0){
                toast(R.string.AllLoad);
            }
        }
    }

    /**
     * 显示结果,初始化适配器
     */
    private void showResults(){
        //当前显示的条数不为空时，设置适配器，否则提示无数据
        if(!friends.isEmpty()){
            // The adapter is rebuilt on each fresh search, and resultList is shown again after an
            // earlier empty result hid it.
            adapter = new FriendsAdapter(this,friends, null);
            resultList.setAdapter(adapter);
            //无数据提示视图
            noDataView.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
        }
        else{
            // With no results the list is hidden inside refreshView, so only the empty view is
            // visible.
            resultList.setEmptyView(noDataView);
            noDataView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a follow made on the friend page reloads RelationActivity's lists too
        if (resultCode == RESULT_OK && data.getIntExtra("IsRefresh", 0) == 1) {
            // Passes the detail page's result on unchanged, so the caller sees IsRefresh as well.
            setResult(RESULT_OK, data);
        }
    }

    /**
     * 滑到最底部时触发加载更多
     * @param view
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The request starts after a 1000 ms delay, and the footer spinner is closed right after
        // queuing, not when the reply arrives.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The next page starts where the held rows end; after two full pages friends holds
                // 20, so startRowIndex=20.
                startIndex = friends.size();//获得最后一条记录在容器中的位置
                // 搜索
                String param = "method=3132&guid=" + getGUID() + "&sQuery=" +
                        Uri.encode(searchEdit.getText().toString()) +
                        "&startRowIndex=" + startIndex +
                        "&maximumRows=10";
                queryFriends("3132", param);
                refreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }
    /**
     * 下拉刷新数据
     * @param view
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Pulling down repeats the current query from row 0, replacing the list rather
                // than adding to it.
                search();
                refreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }
}
