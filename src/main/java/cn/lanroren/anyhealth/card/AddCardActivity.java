/*
 * Shows the cards that can still be added. loadCards requests list 1202 for the organisation. It
 * keeps each server entry that the app supports and that the local module table does not already
 * hold, and appends it to cardList behind a CardAddAdapter. Tapping a row opens ViewCardActivity
 * with that row's map and position under request code 1. When that screen returns data,
 * onActivityResult removes the row at the returned position. cardList and the adapter must exist
 * before loadCards runs, because the network callback fills that list and notifies that adapter.
 */
package cn.lanroren.anyhealth.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.CardAddAdapter;
import cn.lanroren.anyhealth.base.Authorize;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.modules.ModuleDefine;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加卡片
 */
public class AddCardActivity extends BaseActivity {

    private TextView titleText;
    private ImageView backButton;
    private ListView listView;
    private TextView emptyView;
    private CardAddAdapter adapter;

    /**
     * Rows shown by the adapter. This list is created once in onCreate, only appended to by
     * loadCards and only shrunk by onActivityResult, so the adapter keeps seeing the same list
     * object.
     */
    private List<HashMap<String, String>> cardList;

    /**
     * 加载可添加卡片列表
     */
    private void loadCards() {

        // Request code 1202 is passed both as the first argument of the call and inside the form
        // data, together with the organisation serial.
        String Method = "1202";
        String Data = "method=" + Method + "&sOrgSN=" + Authorize.FWSN;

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

                        // getBoolean throws JSONException when Result is missing or not a boolean,
                        // which lands in the catch and shows Load_Error.
                        if (jsonObject.getBoolean("Result")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("Value");
                            // An empty Value array adds nothing and leaves the empty view showing.
                            // getJSONArray throws rather than returning null when Value is absent.
                            if (jsonArray != null && jsonArray.length() > 0) {

                                // 返回APP支持的卡片
                                List<HashMap<String, String>> apps = ModuleDefine.getCards();
                                // 已添加的卡片
                                List<HashMap<String, String>> modules = DataHelper.queryModule(AddCardActivity.this, true);

                                int GNID;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    boolean b = false;

                                    // GNCS defaults to an empty string. For a supported card it
                                    // becomes GNCS + "&" + the app entry's APPCS, so "a=1" and
                                    // "b=2" give "a=1&b=2".
                                    String APPKEY = jsonArray.getJSONObject(i).optString("GNCS", "");
                                    // 查找APP是否支持此卡片
                                    for (int j = 0; j < apps.size(); j++) {
                                        // A server entry counts as supported only when some app
                                        // entry has GKEY "card" and the server entry's GKEY is
                                        // also "card". The first such match wins and stops the
                                        // search.
                                        if (apps.get(j).get("GKEY").equals("card")) {
                                            if (apps.get(j).get("GKEY").equals(jsonArray.getJSONObject(i).getString("GKEY"))) {
                                                // APP支持此卡片
                                                b = true;
                                                APPKEY = APPKEY + "&" + apps.get(j).get("APPCS");
                                                break;
                                            }
                                        }
                                    }

                                    if (b) {
                                        boolean c = false;
                                        // 查找此卡片是否已添加
                                        for (int j = 0; j < modules.size(); j++) {
                                            // Already added means a stored module with the same
                                            // GNID, compared as the decimal string of the server's
                                            // int, and the same GKEY. getInt and getString throw
                                            // if the server entry lacks these keys.
                                            if (modules.get(j).get("GNID").equals(String.valueOf(jsonArray.getJSONObject(i).getInt("GNID")))
                                                    && modules.get(j).get("GKEY").equals(jsonArray.getJSONObject(i).getString("GKEY"))) {
                                                // 此卡片已添加
                                                c = true;
                                                break;
                                            }
                                        }
                                        // 此卡片尚未添加
                                        if (!c) {
                                            HashMap<String, String> modulemap = new HashMap<>();
                                            // getInt here, and getBoolean for MRXS and XYYZ below,
                                            // throw on a missing or non-convertible value, which
                                            // aborts the whole loop into the catch. The optString
                                            // fields fall back to empty strings instead.
                                            GNID = jsonArray.getJSONObject(i).getInt("GNID");
                                            modulemap.put("GNID", String.valueOf(GNID));
                                            modulemap.put("GNFL", jsonArray.getJSONObject(i).optString("GNFL", ""));
                                            modulemap.put("GKEY", jsonArray.getJSONObject(i).optString("GKEY", ""));
                                            modulemap.put("GNMC", jsonArray.getJSONObject(i).optString("GNMC", ""));
                                            modulemap.put("GNMS", jsonArray.getJSONObject(i).optString("GNMS", ""));
                                            modulemap.put("ICON", jsonArray.getJSONObject(i).optString("ICON", ""));
                                            modulemap.put("YLTP", jsonArray.getJSONObject(i).optString("YLTP", ""));
                                            modulemap.put("GNCS", APPKEY);
                                            modulemap.put("GXCS", jsonArray.getJSONObject(i).optString("GXCS", ""));
                                            // Booleans are stored as "1" or "0" because the row
                                            // map holds only strings.
                                            modulemap.put("MRXS", jsonArray.getJSONObject(i).getBoolean("MRXS") ? "1" : "0");
                                            modulemap.put("XYYZ", jsonArray.getJSONObject(i).getBoolean("XYYZ") ? "1" : "0");
                                            // SORT is the entry's index in the server array, not
                                            // its position in cardList, so skipped entries leave
                                            // gaps: keeping entries 0 and 2 gives SORT values 0
                                            // and 2.
                                            modulemap.put("SORT", String.valueOf(i));
                                            // c is always false on this branch, so SELECT is
                                            // always "0".
                                            modulemap.put("SELECT", c ? "1" : "0");
                                            cardList.add(modulemap);
                                        }
                                    }
                                }

                                // The adapter is notified once after the whole loop, so the list
                                // redraws a single time.
                                adapter.notifyDataSetChanged();
                            } else {
                                listView.setEmptyView(emptyView);
                            }
                        } else {
                            toast(jsonObject.optString("Message"));
                        }
                    } catch (JSONException e) {
                        toast(R.string.Load_Error);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //加号界面 添加卡片
        if (requestCode == 1) {
            // Data is null when ViewCardActivity closes without setting a result, for example on
            // back, so nothing is removed then.
            if (data != null) {
                //删除掉点击添加的卡片
                cardList.remove(data.getIntExtra("position", 0));
                //刷新列表
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置主题
        ThemeUtil.onActivityCreateSetTheme(this);

        setContentView(R.layout.activity_addcard);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.Card_Add);

        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.lvCard);
        emptyView = (TextView)findViewById(R.id.txtEmpty);
        // The list and adapter are created before loadCards, so the asynchronous callback has both
        // to fill and notify.
        cardList = new ArrayList<>();
        adapter = new CardAddAdapter(this, cardList);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent1 = new Intent(AddCardActivity.this, ViewCardActivity.class);
                // The row map is sent as a Serializable HashMap, and ViewCardActivity reads it
                // back under "card".
                intent1.putExtra("card", (Serializable) cardList.get(position));
                // 返回时用于删除已添加的卡片
                intent1.putExtra("position", position);
                // Request code 1 is what onActivityResult checks before removing the row.
                startActivityForResult(intent1, 1);
            }
        });

        loadCards();
    }
}
