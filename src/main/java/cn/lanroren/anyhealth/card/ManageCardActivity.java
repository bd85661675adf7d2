/*
 * Lets the user reorder and remove the cards already stored locally, then uploads the result.
 * Cards are read from DataHelper into cardList on each resume and shown in a DragSortListView.
 * CardDragController decides where a drag may start, while dropListener and removeListener edit
 * the data through the adapter. Saving renumbers SORT from 1 in cardList order and posts the list
 * as JSON with request 1204. Only after the server reports success does it write the same list
 * back to the local store and close.
 */
package cn.lanroren.anyhealth.card;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.CardManageAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.control.dslv.DragSortController;
import cn.lanroren.control.dslv.DragSortListView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的卡片管理
 */
public class ManageCardActivity extends BaseActivity {

    private DragSortListView listView;
    private DragSortController dragController;

    private ImageView backButton;
    private ImageView saveButton;
    private TextView titleText;

    private List<HashMap<String, String>> cardList;

    private CardManageAdapter adapter;

    /**
     * dragStartMode, sortEnabled and removeMode are read by buildController, and dragEnabled is
     * applied to the list in onCreate.
     */
    public int dragStartMode = 0;
    public boolean removeEnabled = false;
    public boolean sortEnabled = true;
    public boolean dragEnabled = true;
    public int removeMode = 0;

    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Dropping an item on its own slot is ignored. Otherwise the item is taken out at from
            // and reinserted at to, so moving from 0 to 2 on A,B,C gives B,C,A.
            if (from != to) {
                HashMap<String, String> item = adapter.getItem(from);
                adapter.remove(item);
                adapter.insert(item, to);
            }
        }
    };

    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            // Removal only changes the adapter. The stored modules change only when a save
            // succeeds.
            adapter.remove(adapter.getItem(which));
        }
    };

    /**
     * Decides how the dragged row is drawn and where a drag may begin.
     */
    private class CardDragController extends DragSortController {

        DragSortListView listView;

        public CardDragController(DragSortListView dslv) {
            super(dslv);
            listView = dslv;
        }

        @Override
        public View onCreateFloatView(int position) {
            // The dragged image is a freshly built row view for that position, because convertView
            // is null. Level 10000 is the highest level a Drawable accepts.
            View v = adapter.getView(position, null, listView);
            v.getBackground().setLevel(10000);
            return v;
        }

        /**
         * Nothing needs releasing, because each float view is newly built.
         */
        @Override
        public void onDestroyFloatView(View floatView) {
        }

        @Override
        public int startDragPosition(MotionEvent ev) {
            // Starts from the base class's drag-handle hit test, then rejects any touch at or
            // right of one third of the list width. With a 900 px list only x below 300 can start
            // a drag; -1 means no drag.
            int pos = super.dragHandleHitPosition(ev);
            int cb = listView.getWidth();
            if ((int) ev.getX() >= cb / 3) {
                pos = -1; // 只有在左侧1/3范围内按下才开始拖拽
            }
            return pos;
        }
    }

    /**
     * Builds the touch controller with the row's drag-handle and click-remove view ids and the
     * mode fields above.
     */
    public DragSortController buildController(DragSortListView dslv) {

        DragSortController controller = new CardDragController(dslv);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setClickRemoveId(R.id.click_remove);
        controller.setRemoveEnabled(true);
        controller.setSortEnabled(sortEnabled);
        controller.setDragInitMode(dragStartMode);
        controller.setRemoveMode(removeMode);
        return controller;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.imgOpe) {

                // SORT is rewritten 1-based from the current order before saving, so three cards
                // get 1, 2, 3. The save sends cardList, so drag edits reach it only through the
                // adapter's changes to this same list.
                for (int i = 0; i < cardList.size(); i++) {
                    cardList.get(i).put("SORT", String.valueOf(i + 1));
                }
                saveCards();
            }
        }
    };

    /**
     * 加载卡片
     */
    private void loadCards() {
        // Reloads from the local store on each resume with a new list and adapter, so order
        // changes not yet saved are dropped whenever the screen resumes.
        cardList = DataHelper.queryModule(this, true);
        adapter = new CardManageAdapter(ManageCardActivity.this, R.layout.item_card_manage, cardList);
        listView.setAdapter(adapter);
    }

    /**
     * 保存卡片配置
     */
    private void saveCards() {

        try {
            String guid = getGUID();
            int PZLX = Constant.PZLX_2;
            // The list is turned into JSON and URL-encoded as UTF-8 so it travels as one form
            // field. An encoding failure lands in the outer catch.
            String Json = URLEncoder.encode(SFStringUtil.hashMapLstToJson(cardList), "utf-8");

            String Method = "1204";
            String Data = "guid=" + guid + "&method=" + Method + "&iPZLX=" + PZLX + "&sJson=" + Json;

            SFAccessQueue.getInstance().setOnTextCall(Method, this, Data, null, true, true, new SFResonseListener() {
                @Override
                protected void onFailure(String error_str) {
                    super.onFailure(error_str);
                    toast(error_str);
                }

                @Override
                protected void onSuccess(Object jsonObj) {
                    if (jsonObj != null) {
                        JSONObject jsonObject = (JSONObject) jsonObj;
                        try {

                            // Local data is synced only after the server accepts, so a rejected or
                            // failed upload leaves the stored modules as they were.
                            if (jsonObject.getBoolean("Result")) {
                                // 上传成功，刷新本地数据
                                DataHelper.syncModule(ManageCardActivity.this, cardList, true);
                                // 关闭当前页
                                finish();
                            } else {
                                toast(jsonObject.getString("Message"));
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only printed, and the screen stays open.
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (Exception e) {
            toast(R.string.Card_Save_Failed);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置主题
        ThemeUtil.onActivityCreateSetTheme(this);

        setContentView(R.layout.activity_managecard);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.Card_Manage);

        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);

        saveButton = (ImageView) findViewById(R.id.imgOpe);
        saveButton.setBackgroundResource(R.drawable.bg_selector_save);
        saveButton.setOnClickListener(clickListener);

        // The controller serves as both float-view manager and touch listener. The adapter is
        // attached later, in onResume.
        listView = (DragSortListView) findViewById(android.R.id.list);
        dragController = buildController(listView);
        listView.setFloatViewManager(dragController);
        listView.setOnTouchListener(dragController);
        listView.setDragEnabled(dragEnabled);
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadCards();
    }
}
