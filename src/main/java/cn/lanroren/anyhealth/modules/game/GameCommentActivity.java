/*
 * Shows the paged comment list for one game, whose id comes from the "iBSID" intent extra, and
 * lets the user post a new comment. onCreate reads the id and calls initViews, which wires the
 * views and requests the first ten rows with method 3115. loadComments sends a request, and on a
 * true "Result" updateList parses "Value" into the shared comments list. Pull-up asks for the next
 * ten rows starting at the current list size. Pull-down and a successful post (method 3116) set
 * clearBeforeUpdate, so the next page to arrive replaces the list; the response and
 * clearBeforeUpdate fields are shared by all these callbacks.
 */
package cn.lanroren.anyhealth.modules.game;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.GameCommentAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.model.GameCommentItem;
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

/**
 * 游戏评论列表
 */
public class GameCommentActivity extends BaseActivity implements
        PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener
{
    /**
     * 标题栏返回按钮
     */
    private ImageView backImage;
    /**
     * 标题标签
     */
    private TextView titleText;
    /**
     * 评论信息输入框
     */
    private EditText contentInput;
    /**
     * 评论信息发送按钮
     */
    private Button submitButton;
    /**
     * 评论列表为空时显示
     */
    private TextView emptyView;
    /**
     * 下拉刷新控件
     */
    private PullToRefreshView refreshView;
    /**
     * 游戏评论信息列表
     */
    private ListView commentList;

    /**
     * String型请求参数
     */
    private String requestParams;
    /**
     * 页面点击事件监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Dispatches on view id; only the back image and the send button are given this
            // listener in initViews.
            switch (v.getId())
            {
                case R.id.imgBack:
                    // The result is recorded through onSetResult before finishing, so the starting
                    // activity receives it.
                    onSetResult();
                    finish();
                    break;
                case R.id.btnConsult:
                    // TextUtils.isEmpty treats null or zero-length text as empty, so an empty
                    // field only shows a toast and sends nothing; text made only of spaces has a
                    // length and is still sent.
                    if (!TextUtils.isEmpty(contentInput.getText()))
                    {
                        // Only text of up to 140 characters is posted, so the longest comment
                        // sent has 140 characters.
                        if(contentInput.getText().length() <= 140)
                        {
                            // Uri.encode percent-encodes the comment so characters such as & or =
                            // typed by the user cannot split the form-style query; gameId is 0
                            // when the intent had no iBSID extra.
                            String query = "method=3116&guid=" + getGUID() + "&iBSID=" + gameId + "&sPLNR=" + Uri.encode(contentInput.getText().toString());
                            postComment("3116",query);
                            // The keyboard is hidden as soon as the post is queued, not when the
                            // reply arrives; the manager is kept in the field.
                            inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
                        }
                        else
                            toast("评论最多140个字");
                    }
                    else
                        toast("信息不能为空");
                    break;
            }
        }
    };
    /**
     * 返回的json数据
     */
    private JSONObject response;
    /**
     * 评论信息列表适配器
     */
    private GameCommentAdapter adapter;
    /**
     * 评论信息列表数据源
     */
    private List<GameCommentItem> comments = new ArrayList<>();
    /**
     * 游戏ID
     */
    private int gameId;
    /**
     * 页面初次加载标识符
     */
    private boolean isFirstLoad = true;
    /**
     * 下次加载成功时先清空已加载的评论
     */
    private boolean clearBeforeUpdate = false;
    /**
     * 输入法管理器
     */
    private InputMethodManager inputMethodManager = null;
    /**
     * 页面控件初始化
     */
    private void initViews()
    {
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        titleText = (TextView)findViewById(R.id.txtTitle);
        contentInput = (EditText)findViewById(R.id.etContent);
        submitButton = (Button)findViewById(R.id.btnConsult);
        submitButton.setOnClickListener(clickListener);
        emptyView = (TextView)findViewById(R.id.tvEmpty);
        titleText.setText(getResources().getString(R.string.Comment));
        commentList = (ListView)findViewById(R.id.lvRFGame);
        refreshView = (PullToRefreshView)findViewById(R.id.pullSports);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        // The first page asks for rows 0 to 9; gameId must already be read from the intent, which
        // onCreate does before calling initViews.
        requestParams = "method=3115&guid=" + getGUID() + "&iBSID=" + gameId + "&startRowIndex=0&maximumRows=10";
        loadComments("3115",requestParams);
    }

    /**
     * 加载评论信息列表
     * @param method 函数名称
     * @param json 请求参数
     */
    private void loadComments(String method, String json)
    {
        // The dialog is removed in both callbacks; a success with a null object removes it but
        // changes nothing else.
        DialogUtil.showProgressDialog(this,R.drawable.progress_circular,getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnTextCall(method,this,json,null,true,true,new SFResonseListener()
        {
            @Override
            protected void onFailure(String error)
            {
                DialogUtil.removeDialog(GameCommentActivity.this);
                toast(error);
            }

            @Override
            protected void onSuccess(Object o)
            {
                DialogUtil.removeDialog(GameCommentActivity.this);
                if (o != null)
                {
                    // The reply goes into the shared response field because updateList reads it
                    // from there; postComment writes the same field.
                    response = (JSONObject) o;
                    try
                    {
                        // getBoolean throws when Result is missing or cannot be read as a boolean,
                        // which lands in the catch and shows Load_Error.
                        Boolean result = response.getBoolean("Result");
                        if (result)
                        {
                            updateList();
                        }
                        else
                        {
                            toast(response.optString("Message"));
                        }
                    }
                    catch (JSONException e)
                    {
                        toast(R.string.Load_Error);
                    }
                }
            }
        });
    }

    /**
     * 更新评论信息列表
     */
    private void updateList()
    {
        try
        {
            // getJSONArray throws if Value is missing or not an array; that happens before the
            // clear below, so clearBeforeUpdate stays set for the next reply.
            JSONArray array = response.getJSONArray("Value");
            // Clearing only once a reply is in hand keeps the old rows on screen until the new
            // page arrives.
            if (clearBeforeUpdate)
            {
                comments.clear();
                clearBeforeUpdate = false;
            }
            if (array != null && array.length() > 0)
            {
                for (int i = 0; i < array.length(); i++)
                {
                    GameCommentItem comment = new GameCommentItem();
                    JSONObject json = array.getJSONObject(i);
                    // Missing fields fall back to defaults: empty strings, 0 for PLID and 1 for
                    // KHXB.
                    comment.setsPHOTO(json.optString("PHOTO", ""));
                    comment.setsKHNC(json.optString("KHNC", ""));
                    comment.setsPLNR(json.optString("PLNR", ""));
                    comment.setiPLID(json.optInt("PLID", 0));
                    comment.setiKHXB(json.optInt("KHXB", 1));
                    comment.setsPLSJ(json.optString("PLSJ",""));
                    comments.add(comment);
                }
            }
            else
            {
                // An empty page after earlier rows means paging has run past the end, so AllLoad
                // is shown; an empty first page shows no toast and leaves the empty view.
                if (comments.size() > 0)
                    toast(R.string.AllLoad);
            }

            // The adapter is built on the first successful parse and given the comments list
            // itself; later loads change that list and only notify. If every reply so far has
            // failed before this point, isFirstLoad stays true and the next successful one builds
            // it.
            if (isFirstLoad)
            {
                adapter = new GameCommentAdapter(GameCommentActivity.this, comments);
                commentList.setEmptyView(emptyView);
                emptyView.setVisibility(View.VISIBLE);
                commentList.setAdapter(adapter);
                isFirstLoad = false;
            }
            else
            {
                adapter.notifyDataSetChanged();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 发送评论
     * @param method 请求方法名称
     * @param json 请求参数
     */
    private void postComment(String method, String json)
    {
        // No progress dialog is shown while the post is in flight, unlike loadComments.
        SFAccessQueue.getInstance().setOnTextCall(method, this, json, null, true, true, new SFResonseListener()
        {
            @Override
            protected void onFailure(String error)
            {
                toast(error);
            }

            @Override
            protected void onSuccess(Object o)
            {
                if (o != null)
                {
                    response = (JSONObject) o;
                    try
                    {
                        Boolean result = response.getBoolean("Result");
                        if (result)
                        {
                            // A successful post drops every loaded page and reloads from row 0, so
                            // the new comment appears in server order. The list is emptied when the
                            // reload arrives because updateList otherwise appends.
                            contentInput.setText("");
                            clearBeforeUpdate = true;
                            requestParams = "method=3115&guid=" + getGUID() + "&iBSID=" + gameId + "&startRowIndex=0&maximumRows=10";
                            loadComments("3115",requestParams);
                        }
                        else
                        {
                            toast(response.optString("Message"));
                        }
                    }
                    catch (JSONException e)
                    {
                        toast(R.string.Load_Error);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        // The keyboard starts hidden and the window resizes when it opens, keeping the input row
        // above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_gamecomment);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        // Must be read before initViews, whose first request embeds gameId; defaults to 0.
        gameId = getIntent().getIntExtra("iBSID",0);
        initViews();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view)
    {
        // Both refresh handlers wait 1000 ms before sending their request.
        refreshView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Set false so the arriving page is appended: with 20 comments loaded, the request
                // below asks for up to 10 rows starting at row 20.
                clearBeforeUpdate = false;
                requestParams = "method=3115&guid=" + getGUID() + "&iBSID=" + gameId
                        + "&startRowIndex=" + comments.size() + "&maximumRows=10";
                loadComments("3115",requestParams);
                // The footer indicator is stopped as soon as the request is queued, not when the
                // reply arrives; the same holds for the header below.
                refreshView.onFooterRefreshComplete();
            }
        },1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view)
    {
        refreshView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Pull-down discards every loaded page when the reload from row 0 arrives, because
                // updateList otherwise appends.
                clearBeforeUpdate = true;
                requestParams = "method=3115&guid=" + getGUID() + "&iBSID=" + gameId + "&startRowIndex=0&maximumRows=10";
                loadComments("3115",requestParams);
                refreshView.onHeaderRefreshComplete();
            }
        },1000);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Runs for every key, not only Back, so the result is already set before default handling
        // may finish the activity.
        onSetResult();
        return super.onKeyDown(keyCode,event);
    }
    /**
     * Hands result code 1 with isUpdateData false to the activity that started this one.
     */
    public void onSetResult(){
        Intent data = new Intent();
        data.putExtra("isUpdateData", false);
        setResult(1, data);
    }
}
