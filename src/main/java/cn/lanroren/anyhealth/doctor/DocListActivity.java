/*
 * Lists the doctors of one room, whose id and name come in the ROOMID and FJMC intent extras from
 * DocFragment. onCreate sets up the views, sends the server request with method 2301 for that
 * room, then attaches the adapter to the docList that loadDocs created. When the reply arrives,
 * each JSON element becomes a map row in docList and the adapter is refreshed. Tapping a row opens
 * DocViewActivity with the doctor's PID.
 */
package cn.lanroren.anyhealth.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.DocAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocListActivity extends BaseActivity {
    private ImageView backImage;
    private TextView titleText;

    private ListView docListView;
    private DocAdapter docAdapter;
    /**
     * Created inside loadDocs, not here; rows use keys PID, YHXM, YHZP, SJ and QueueCount.
     */
    private List<HashMap<String, String>> docList;
    private int roomId;

    private TextView emptyText;

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.txtTitle);

        docListView = (ListView) findViewById(R.id.lvDocList);
        docListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                Intent intent = new Intent(DocListActivity.this, DocViewActivity.class);
                // PID is kept as a string in the row map and parsed back to int for the extra;
                // loadDocs writes 0 when the server omits it, so such a row passes 0.
                intent.putExtra("PID", Integer.parseInt(docList.get(position).get("PID")));
                startActivity(intent);

            }
        });

        emptyText = (TextView) findViewById(R.id.txtDoc_Empty);

        // The empty text is shown automatically whenever the adapter has no rows, including while
        // the request is still pending.
        docListView.setEmptyView(emptyText);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_doclist);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        initViews();

        Intent intent = getIntent();
        titleText.setText(intent.getStringExtra("FJMC"));
        // Defaults to 0 if the extra is missing, and that 0 is then sent as iROOMID in the
        // request.
        roomId = intent.getIntExtra("ROOMID", 0);

        // loadDocs must come before the adapter is built, because it is what creates the docList
        // instance the adapter is given.
        loadDocs();
        docAdapter = new DocAdapter(this, docList);
        docListView.setAdapter(docAdapter);


    }

    private void loadDocs() {
        docList = new ArrayList<HashMap<String, String>>();
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        // Request code 2301 with the session GUID and the room id from the intent.
        String url = "method=2301&guid=" + getGUID() + "&iROOMID=" + roomId;
        SFAccessQueue.getInstance().setOnTextCall("2301", this, url, null, true, true, new SFResonseListener() {

            @Override
            protected void onSuccess(Object json) {
                if (json != null) {
                    JSONObject jsonObject = (JSONObject) json;
                    try {
                        if (jsonObject.getBoolean("Result")) {
                            JSONArray jsons = jsonObject.getJSONArray("Value");
                            if (jsons != null && jsons.length() > 0) {
                                HashMap<String, String> hashMap;
                                for (int i = 0; i < jsons.length(); i++) {
                                    hashMap = new HashMap<String, String>();
                                    // Missing numeric fields become "0" and missing text fields
                                    // become empty strings, so only a bad Result, Value or element
                                    // shape reaches the JSONException handler.
                                    hashMap.put("PID", String.valueOf(jsons.getJSONObject(i).optInt("PID", 0)));
                                    hashMap.put("YHXM", jsons.getJSONObject(i).optString("YHXM", ""));
                                    hashMap.put("YHZP", jsons.getJSONObject(i).optString("YHZP", ""));
                                    // SJ joins two time strings with a hyphen, e.g. "08:00" and
                                    // "12:00" give "08:00-12:00"; if both are missing it is just
                                    // "-".
                                    hashMap.put("SJ", jsons.getJSONObject(i).optString("SXSJ", "") + "-" + jsons.getJSONObject(i).optString("XXSJ", ""));
                                    hashMap.put("QueueCount", String.valueOf(jsons.getJSONObject(i).optInt("QueueCount", 0)));
                                    docList.add(hashMap);
                                }
                                docAdapter.notifyDataSetChanged();
                            }
                        } else {
                            toast(jsonObject.getString("Message"));
                        }
                    } catch (JSONException e) {
                        // Rows added before the exception stay in docList, but the adapter is not
                        // notified on this path.
                        toast(R.string.Load_Error);
                    }

                } else {
                    toast(R.string.Load_Error);
                }
                DialogUtil.removeDialog(DocListActivity.this);
            }

            @Override
            protected void onFailure(String errorMessage) {
                super.onFailure(errorMessage);
                // On a transport failure only the dialog is removed; no message is shown here
                // apart from whatever super.onFailure does.
                DialogUtil.removeDialog(DocListActivity.this);
            }
        });
    }


}
