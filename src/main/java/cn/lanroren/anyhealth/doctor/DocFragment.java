/*
 * Shows the doctor tab: a list of rooms loaded from the server, a shortcut into HQASActivity, a
 * web page opened in WebViewActivity, and a phone-call button. The views and the shared roomList
 * and roomAdapter are created in onCreateView, and each onResume reloads the rooms for a logged-in
 * user. loadRooms clears roomList, asks the server with method 2300 and refills the list from the
 * JSON reply. A tapped row passes its room id and name on to DocListActivity.
 */
package cn.lanroren.anyhealth.doctor;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.RoomAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.web.WebViewActivity;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.SFListView;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocFragment extends Fragment {
    private BaseActivity activity;
    private TextView titleText;
    private LinearLayout hqaLayout;
    private LinearLayout znwzLayout;
    private SFListView roomListView;
    private TextView commandText;
    private RelativeLayout commandLayout;
    private ImageView leftImage;

    private RoomAdapter roomAdapter;
    /**
     * Each row is a map with keys FJMC, ROOMID and GKBZ; the same list object is shared with
     * roomAdapter, so changes here only appear after notifyDataSetChanged.
     */
    private List<HashMap<String, String>> roomList;


    /**
     * One listener serves three views and picks the action from the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.lineHQA) {
                // The auth-checking helper on BaseActivity is used here, while the other two
                // actions start their activities directly.
                activity.gotoActivityWithAuth(HQASActivity.class, null);
            } else if (v.getId() == R.id.lineZNWZ) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", Constant.ZNWZ);
                activity.startActivity(intent);
            } else if (v.getId() == R.id.relCommand) {
                // Asks for confirmation first; only the positive button places the call.
                DialogUtil.showAlertDialog(DocFragment.this.getActivity(), R.mipmap.ic_launcher, getString(R.string.app_name),
                        getString(R.string.DHZY_Confirm), false, true, true, new AlertDialogFragment.DialogOnClickListener() {

                            @Override
                            public void onPositiveClick() {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                                // If CALL_PHONE has not been granted, the positive click does
                                // nothing: no request, no message.
                                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                    activity.startActivity(intent);
                                }

                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(activity, DocListActivity.class);
            // ROOMID is stored as a string by loadRooms, so it is parsed back to int here;
            // DocListActivity reads it with getIntExtra under the same key, together with FJMC as
            // its title.
            intent.putExtra("ROOMID", Integer.parseInt(roomList.get(position).get("ROOMID")));
            intent.putExtra("FJMC", roomList.get(position).get("FJMC"));
            activity.startActivity(intent);
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The host activity must be a BaseActivity; immersive layout, login, GUID and auth
        // navigation all come from it.
        activity = (BaseActivity) getActivity();

        View view = inflater.inflate(R.layout.fragment_doc, container, false);
        activity.setImmerseLayout(view.findViewById(R.id.relTitleLay));

        titleText = (TextView) view.findViewById(R.id.txtTitle);
        titleText.setText(R.string.Doctor);


        hqaLayout = (LinearLayout) view.findViewById(R.id.lineHQA);
        hqaLayout.setOnClickListener(clickListener);

        znwzLayout = (LinearLayout) view.findViewById(R.id.lineZNWZ);
        znwzLayout.setOnClickListener(clickListener);

        roomListView = (SFListView) view.findViewById(R.id.lvRoom);
        roomListView.setOnItemClickListener(itemClickListener);

        commandLayout = (RelativeLayout) view.findViewById(R.id.relCommand);
        commandLayout.setOnClickListener(clickListener);
        commandLayout.setBackgroundResource(R.drawable.btn_selector_zxdh);

        leftImage = (ImageView) view.findViewById(R.id.imgLeft);

        commandText = (TextView) view.findViewById(R.id.txtComand);
        commandText.setText(R.string.DHZY);

        leftImage = (ImageView) view.findViewById(R.id.imgLeft);
        leftImage.setImageResource(R.mipmap.icon_doctel);

        ImageView rightImage = (ImageView) view.findViewById(R.id.imgRight);
        rightImage.setVisibility(View.GONE);

        // List and adapter are created only here, so loadRooms (called from onResume) depends on
        // onCreateView having run first.
        roomList = new ArrayList<HashMap<String, String>>();
        roomAdapter = new RoomAdapter(activity, roomList);
        roomListView.setAdapter(roomAdapter);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rooms are loaded again on every resume, and only when a user is logged in; otherwise the
        // list keeps whatever it already held.
        if (activity.isLogin()) {
            loadRooms();
        }
    }


    private void loadRooms() {
        // Clearing and notifying first empties the screen at once, so old rooms are not shown
        // while the new request is pending.
        roomList.clear();
        roomAdapter.notifyDataSetChanged();
        DialogUtil.showProgressDialog(activity, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        String url = "method=2300&guid=" + activity.getGUID();
        // Request code 2300 with the session GUID; the reply arrives in one of the two listener
        // methods below.
        SFAccessQueue.getInstance().setOnTextCall("2300", activity, url, null, true, true, new SFResonseListener() {

            @Override
            protected void onSuccess(Object json) {
                if (json != null) {
                    JSONObject jsonObject = (JSONObject) json;
                    try {
                        // The reply is expected as {"Result": bool, "Value": [...]} on success or
                        // with "Message" on failure; a missing Result throws JSONException and is
                        // handled below.
                        if (jsonObject.getBoolean("Result")) {
                            JSONArray jsons = jsonObject.getJSONArray("Value");
                            if (jsons != null && jsons.length() > 0) {
                                HashMap<String, String> hashMap;
                                for (int i = 0; i < jsons.length(); i++) {
                                    hashMap = new HashMap<String, String>();
                                    // FJMC falls back to an empty string when missing, but getInt
                                    // on ROOMID throws, so a row without a numeric ROOMID stops
                                    // the loop.
                                    hashMap.put("FJMC", jsons.getJSONObject(i).optString("FJMC", ""));
                                    hashMap.put("ROOMID", "" + jsons.getJSONObject(i).getInt("ROOMID"));
                                    // GKBZ is always set to the same fixed literal for every room;
                                    // it is not read from the reply.
                                    hashMap.put("GKBZ", "公开");
                                    roomList.add(hashMap);
                                }
                                roomAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // Rows parsed before the failing one are already in roomList, so this
                        // refresh shows that partial list together with the error toast.
                        roomAdapter.notifyDataSetChanged();
                        Toast.makeText(activity, R.string.Load_Error, Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(activity, R.string.Load_Error, Toast.LENGTH_LONG).show();
                }
                // Reached on every branch of onSuccess, since the JSONException is caught, so the
                // progress dialog is always dismissed.
                DialogUtil.removeDialog(activity);
            }

            @Override
            protected void onFailure(String errorMessage) {
                // Unlike onSuccess, the server's error text is shown directly to the user here.
                super.onFailure(errorMessage);
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                DialogUtil.removeDialog(activity);

            }
        });
    }
}
