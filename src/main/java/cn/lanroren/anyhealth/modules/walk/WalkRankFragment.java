/*
 * Shows a walking or running leaderboard, fetched with server call "3124" and redrawn from the
 * JSON rows it returns. onCreate reads the fragment arguments, then onCreateView runs initViews
 * before reloadRank, since initViews creates rankItems and the adapter that every later step
 * fills. requestRank passes each response to bindSelfRank or bindFriendRank, which add rows to the
 * shared rankItems list. Tab clicks, pull-to-refresh and footer paging all go back through
 * reloadRank or requestRank. The good (like) listener sends call "3129" and updates like counts in
 * place, without reloading.
 */
package cn.lanroren.anyhealth.modules.walk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.WalkRankAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.me.relation.FriendInfoActivity;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFMathUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for its own pull-to-refresh header and footer events, so refreshView calls back into
 * this fragment to reload or to fetch the next page.
 */
public class WalkRankFragment extends Fragment implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    private ListView walkRankList, friendRankList;
    private TextView rankText, valueText, unitText, noDataText, noFriendRankText;
    private ImageView photoImage, selfGoodImage;
    private BaseActivity activity;
    private View separatorView;
    private PullToRefreshView refreshView;


    /**
     * Group id from the "GPID" argument; a nonzero value switches rankScope to 3, and it is then
     * sent as iGPID.
     */
    private int groupId = 0;
    /**
     * statType is sent as iTJXM and picks the value format, unit text and like code. rankScope
     * picks the layout and query: 1 and 3 use the paged friend list, 2 uses the all-rank list with
     * its self panel.
     */
    private int statType = 4, rankScope = 2;
    private LinearLayout selfLayout, selfGoodLayout, friendRankLayout, allRankLayout;
    private RelativeLayout titleLayout;
    private Button typeButton3, typeButton4, typeButton2, typeButton13, rangeAllButton, rangeFriendButton;
    private ImageLoader imageLoader;
    /**
     * Backing rows for both list views through the one adapter; every key and value is a String,
     * including counts.
     */
    private List<HashMap<String, String>> rankItems;
    private TextView selfGoodCountText;
    /**
     * Arguments that set whether the first load shows a progress dialog and whether an empty first
     * page may toast "all loaded".
     */
    private boolean showFlag = false, allLoadFlag = false;
    private WalkRankAdapter adapter;
    /**
     * Value sent as startRowIndex; reset to 0 on a reload and set to the current row count before
     * each footer page.
     */
    private int rowOffset = 0;

    /**
     * Turns the PMSJ field of row index into display text by statType: 1 passes it through, 2 and
     * 4 divide by 60, and any other type, including 0 when TJXM is absent, divides by 1000. A
     * non-integer PMSJ throws NumberFormatException outside the JSON path.
     */
    private String formatRankValue(JSONArray jsonArray, int index) throws JSONException {
        String val = "";
        if (statType == 1) {
            val = jsonArray.getJSONObject(index).getString("PMSJ");
        } else if (statType == 2 || statType == 4) {
            // Integer division drops the remainder, so "150" gives "2" and "59" gives "0".
            val = String.valueOf(Integer.parseInt(jsonArray.getJSONObject(index).getString("PMSJ")) / 60);
        } else {
            // Floating division first, e.g. "12345" gives 12.345, which SFMathUtil.round then
            // rounds to two places before it is turned back into text.
            val = String.valueOf(Integer.parseInt(jsonArray.getJSONObject(index).getString("PMSJ")) / 1000.0);
            val = String.valueOf(SFMathUtil.round(Double.valueOf(val), 2));
        }
        return val;
    }

    /**
     * Binds every view and sets up the click and refresh listeners; it must run before any reload,
     * because reloadRank and the bind methods use these fields without null checks.
     */
    private void initViews(View rootView) {
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.relTitleLay);
        separatorView = (View) rootView.findViewById(R.id.linesep);
        rangeAllButton = (Button) rootView.findViewById(R.id.btnRangAll);
        rangeAllButton.setOnClickListener(tabClickListener);
        rangeFriendButton = (Button) rootView.findViewById(R.id.btnRangFriend);
        rangeFriendButton.setOnClickListener(tabClickListener);
        typeButton3 = (Button) rootView.findViewById(R.id.btnTJXM3);
        typeButton3.setOnClickListener(tabClickListener);
        typeButton4 = (Button) rootView.findViewById(R.id.btnTJXM4);
        typeButton4.setOnClickListener(tabClickListener);
        typeButton2 = (Button) rootView.findViewById(R.id.btnTJXM2);
        typeButton2.setOnClickListener(tabClickListener);
        typeButton13 = (Button) rootView.findViewById(R.id.btnTJXM13);
        typeButton13.setOnClickListener(tabClickListener);


        // A statType of 13 shows only its own type button; any other statType shows the three walk
        // type buttons instead.
        if (statType == 13) {
            typeButton3.setVisibility(View.GONE);
            typeButton4.setVisibility(View.GONE);
            typeButton2.setVisibility(View.GONE);
            typeButton13.setVisibility(View.VISIBLE);
        } else {
            typeButton3.setVisibility(View.VISIBLE);
            typeButton4.setVisibility(View.VISIBLE);
            typeButton2.setVisibility(View.VISIBLE);
            typeButton13.setVisibility(View.GONE);
        }
        allRankLayout = (LinearLayout) rootView.findViewById(R.id.lAllRank);
        walkRankList = (ListView) rootView.findViewById(R.id.lvWalkRank);
        // Creates the list once; later loads clear and refill this same instance, so the adapter
        // never needs to be replaced.
        rankItems = new ArrayList<HashMap<String, String>>();
        adapter = new WalkRankAdapter(this.activity, rankItems, goodClickListener);
        noDataText = (TextView) rootView.findViewById(R.id.txtNoData);
        noFriendRankText = (TextView) rootView.findViewById(R.id.txtNoFriendRank);
        walkRankList.setAdapter(adapter);
        // Opens the tapped user's profile, using the UID at that position; this assumes list
        // positions match rankItems indices one to one.
        walkRankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(activity, FriendInfoActivity.class);
                intent.putExtra("UID", rankItems.get(position).get("UID"));
                activity.startActivity(intent);
            }
        });

        rankText = (TextView) rootView.findViewById(R.id.txtRank);
        photoImage = (ImageView) rootView.findViewById(R.id.imgPhoto);
        valueText = (TextView) rootView.findViewById(R.id.txtPMSJ);
        unitText = (TextView) rootView.findViewById(R.id.txtUnit);
        // Run distance (13) is in km, the walk tab's default type 4 in minutes. Tab clicks change it later.
        unitText.setText(statType == 13 ? R.string.Distance_Unit : R.string.Minutes);
        selfLayout = (LinearLayout) rootView.findViewById(R.id.lineme);
        selfGoodLayout = (LinearLayout) rootView.findViewById(R.id.lineMeGood);
        selfGoodImage = (ImageView) rootView.findViewById(R.id.imgMeGood);
        selfGoodCountText = (TextView) rootView.findViewById(R.id.txtGoodMeCount);

        friendRankList = (ListView) rootView.findViewById(R.id.lvFriendRank);
        // Both list views share one adapter and one list, so switching scope must clear rankItems,
        // which reloadRank does.
        friendRankList.setAdapter(adapter);
        friendRankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(activity, FriendInfoActivity.class);
                intent.putExtra("UID", rankItems.get(position).get("UID"));
                startActivity(intent);
            }
        });
        // The layout's refresh view gets both callbacks; each callback waits one second before it
        // acts.
        refreshView = (PullToRefreshView) rootView.findViewById(R.id.TaskHistoryRefreshView);
        refreshView.setOnFooterRefreshListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        friendRankLayout = (LinearLayout) rootView.findViewById(R.id.llFriendRank);
    }

    /**
     * Handles both tab rows. Each button's tag holds its numeric value, and Integer.parseInt
     * throws if a tag is not an integer. Any click ends with a full reload.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btnRangAll || view.getId() == R.id.btnRangFriend) {
                // Sets the scope from the tag, then greys both scope buttons and highlights only
                // the clicked one, so exactly one looks selected.
                rankScope = Integer.parseInt(view.getTag().toString());
                rangeAllButton.setBackgroundResource(R.drawable.bg_solid_radius16_darkgray);
                rangeAllButton.setTextColor(ContextCompat.getColor(activity, R.color.font_DimGray));

                rangeFriendButton.setBackgroundResource(R.drawable.bg_solid_radius16_darkgray);
                rangeFriendButton.setTextColor(ContextCompat.getColor(activity, R.color.font_DimGray));
                if (view.getId() == R.id.btnRangAll) {
                    rangeAllButton.setBackgroundResource(R.drawable.bg_solid_radius16_limegreen);
                    rangeAllButton.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
                } else {
                    rangeFriendButton.setBackgroundResource(R.drawable.bg_solid_radius16_limegreen);
                    rangeFriendButton.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
                }
            } else if (view.getId() == R.id.btnTJXM3 || view.getId() == R.id.btnTJXM4 || view.getId() == R.id.btnTJXM2) {
                // Copies the clicked type tag into statType, then repaints the three type buttons
                // so only the clicked one is green.
                statType = Integer.parseInt(view.getTag().toString());
                typeButton3.setBackgroundResource(R.drawable.bg_solid_radius16_darkgray);
                typeButton3.setTextColor(ContextCompat.getColor(activity, R.color.font_DimGray));

                typeButton4.setBackgroundResource(R.drawable.bg_solid_radius16_darkgray);
                typeButton4.setTextColor(ContextCompat.getColor(activity, R.color.font_DimGray));


                typeButton2.setBackgroundResource(R.drawable.bg_solid_radius16_darkgray);
                typeButton2.setTextColor(ContextCompat.getColor(activity, R.color.font_DimGray));

                if (view.getId() == R.id.btnTJXM3) {
                    typeButton3.setBackgroundResource(R.drawable.bg_solid_radius16_limegreen);
                    typeButton3.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
                } else if (view.getId() == R.id.btnTJXM4) {
                    typeButton4.setBackgroundResource(R.drawable.bg_solid_radius16_limegreen);
                    typeButton4.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
                } else if (view.getId() == R.id.btnTJXM2) {
                    typeButton2.setBackgroundResource(R.drawable.bg_solid_radius16_limegreen);
                    typeButton2.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
                } else if (view.getId() == R.id.btnTJXM13) {
                    statType = Integer.parseInt(view.getTag().toString());
                }
                // The unit follows the tag text: "1" gives steps, "3" or "13" gives distance, and
                // "2" or any other value gives minutes, matching the scaling in formatRankValue.
                if (view.getTag().toString().equals("1")) {
                    unitText.setText(R.string.Step);
                } else if (view.getTag().toString().equals("2")) {
                    unitText.setText(R.string.Minutes);
                } else if (view.getTag().toString().equals("3") || view.getTag().toString().equals("13")) {
                    unitText.setText(R.string.Distance_Unit);
                } else {
                    unitText.setText(R.string.Minutes);
                }
            }
            // Reloads with a dialog and with the empty-page toast enabled; a click on any other
            // view id skips both branches and only reloads with the current settings.
            reloadRank(true, true);
        }
    };

    /**
     * Toggles a like for the user whose UID is in the clicked view's tag, using the tag set by
     * bindSelfRank or by the adapter; the server's Value says whether the like is now on.
     */
    View.OnClickListener goodClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //点赞
            final StringBuilder builder = new StringBuilder();
            // The target UID comes from the view tag, so a view without a tag throws a
            // NullPointerException here.
            builder.append("method=3129").append("&guid=").append(activity.getGUID()).append("&sUID=").append(v.getTag().toString());

            // Adds a like-type code that depends on statType; a statType outside 1, 2, 3, 4 and 13
            // sends no iGGLX at all.
            if (statType == 3) {
                builder.append("&iGGLX=").append("21");
            } else if (statType == 1) {
                builder.append("&iGGLX=").append("22");
            } else if (statType == 4) {
                builder.append("&iGGLX=").append("23");
            } else if (statType == 2) {
                builder.append("&iGGLX=").append("24");
            } else if (statType == 13) {
                builder.append("&iGGLX=").append("31");
            }
            // A list row (lineGood) updates its rankItems entry, while the self panel (lineMeGood)
            // updates its own views; any other view id builds the request but sends nothing.
            if (v.getId() == R.id.lineGood) {
                SFAccessQueue.getInstance().setOnTextCall("3129", activity, builder.toString(), null, true, true, new SFResonseListener() {
                    @Override
                    protected void onSuccess(Object json) {
                        if (json != null) {
                            JSONObject jsonResult = (JSONObject) json;
                            try {
                                if (jsonResult.getBoolean("Result")) {
                                    HashMap<String, String> leader = null;
                                    // Finds the first row whose UID equals the tag; rows are
                                    // matched by UID, not by position, so a list reload in the
                                    // meantime does not misplace the update.
                                    for (int i = 0; i < rankItems.size(); i++) {
                                        if (v.getTag().toString().equals(rankItems.get(i).get("UID"))) {
                                            leader = rankItems.get(i);
                                            break;
                                        }
                                    }
                                    // If the row has gone, for example after a reload cleared the
                                    // list, it returns before notifying the adapter.
                                    if (leader == null) {
                                        return;
                                    }
                                    // Adjusts the stored count by one in the direction the server
                                    // reports, e.g. "4" becomes "5" when Value is true.
                                    int count = Integer.parseInt(leader.get("GOOD_COUNT"));
                                    if (jsonResult.getBoolean("Value")) {
                                        count++;
                                        leader.put("GOOD_SELF", "true");
                                    } else {
                                        count--;
                                        leader.put("GOOD_SELF", "false");
                                    }
                                    leader.put("GOOD_COUNT", String.valueOf(count));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Redraws even when the JSON parse failed, so the list always reflects
                            // rankItems.
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        activity.toast(msg);
                    }
                });

            } else if (v.getId() == R.id.lineMeGood) {
                SFAccessQueue.getInstance().setOnTextCall("3129", activity, builder.toString(), null, true, true, new SFResonseListener() {
                    @Override
                    protected void onSuccess(Object json) {
                        if (json != null) {
                            JSONObject jsonResult = (JSONObject) json;
                            try {
                                if (jsonResult.getBoolean("Result")) {
                                    // The current count is read back from the self panel's text,
                                    // which bindSelfRank filled with an integer.
                                    int count = Integer.parseInt(selfGoodCountText.getText().toString());
                                    if (jsonResult.getBoolean("Value")) {
                                        selfGoodImage.setImageResource(R.mipmap.good_f);
                                        count++;
                                    } else {
                                        selfGoodImage.setImageResource(R.mipmap.good_n);
                                        count--;
                                    }
                                    selfGoodCountText.setText(String.valueOf(count));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        activity.toast(msg);
                    }
                });
            }
        }
    };

    /**
     * Sends a ranking request and binds the reply. isShow controls the progress dialog, and
     * isLoadAll is passed on so an empty page can toast "all loaded".
     */
    private void requestRank(String action, String parms, boolean isShow, final boolean isLoadAll) {
        if (isShow) {
            DialogUtil.showProgressDialog(activity, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        }
        SFAccessQueue.getInstance().setOnTextCall(action, activity, parms, null, true, true, new SFResonseListener() {
            @Override
            protected void onSuccess(Object json) {
                // The dialog is removed on every response, even when this call never showed one.
                DialogUtil.removeDialog(activity);
                if (json != null) {
                    JSONObject jsonResult = (JSONObject) json;
                    try {
                        if (jsonResult.getBoolean("Result")) {
                            JSONArray jsonArray = jsonResult.getJSONArray("Value");
                            if (jsonArray != null) {
                                // Scope 2 rows go to bindSelfRank, which can split off the user's
                                // own row; scope 1, 3 and any other value go to the friend binder.
                                if (rankScope == 1) {
                                    bindFriendRank(jsonArray, isLoadAll);
                                } else if (rankScope == 2) {
                                    bindSelfRank(jsonArray);
                                } else {
                                    bindFriendRank(jsonArray, isLoadAll);
                                }
                            }
                            // Runs after any successful Result, whether or not rows were added, so
                            // the list matches rankItems.
                            adapter.notifyDataSetChanged();
                        } else {
                            // A false Result shows the server's Message; a JSON problem or a null
                            // body shows the generic load error instead.
                            activity.toast(jsonResult.getString("Message"));
                        }

                    } catch (JSONException e) {
                        activity.toast(R.string.Load_Error);
                    }

                } else {
                    activity.toast(R.string.Load_Error);
                }
            }

            @Override
            protected void onFailure(String msg) {
                DialogUtil.removeDialog(activity);
                activity.toast(msg);
            }
        });
    }

    /**
     * Binds the all-scope reply: a row marked SELF with a rank (PM) above 10 fills the separate
     * self panel, and every other row becomes a list item.
     */
    private void bindSelfRank(JSONArray jsonArray) throws JSONException {
        JSONObject jsonLeader;
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonLeader = jsonArray.getJSONObject(i);
            String val = formatRankValue(jsonArray, i);
            // e.g. a SELF row with PM "15" goes to the panel, while one with PM "7" is kept in the
            // list like any other row.
            if (Boolean.parseBoolean(jsonLeader.getString("SELF")) && Integer.parseInt(jsonLeader.getString("PM")) > 10) {
                selfLayout.setVisibility(View.VISIBLE);
                rankText.setText(jsonLeader.getString("PM"));

                valueText.setText(val);
                selfGoodLayout.setOnClickListener(goodClickListener);
                selfGoodLayout.setTag(jsonLeader.getString("UID"));

                if (jsonLeader.optBoolean("GOOD_SELF", false)) {
                    selfGoodImage.setImageResource(R.mipmap.good_f);
                } else {
                    selfGoodImage.setImageResource(R.mipmap.good_n);
                }
                selfGoodCountText.setText(String.valueOf(jsonLeader.optInt("GOOD_COUNT", 0)));

                // The photo id is tagged on the view and used to build the Constant.Photo_URL
                // query that the image loader fetches.
                imageLoader = ImageLoader.getInstance();
                photoImage.setTag(jsonArray.getJSONObject(i).getString("PHOTO") + ".image");
                imageLoader.displayImage(Constant.Photo_URL + "?id=" + jsonArray.getJSONObject(i).getString("PHOTO"), photoImage);
            } else {
                addRankItem(jsonArray, i, val);
            }
        }
        // With no list rows, the no-data text is set as the empty view and shown; otherwise it is
        // hidden.
        if (rankItems.size() == 0) {
            walkRankList.setEmptyView(noDataText);
            noDataText.setVisibility(View.VISIBLE);
        } else {
            noDataText.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the fields of row i into a new String map and appends it to rankItems. It stores the
     * preformatted value under PMSJ and the current statType as RANKTYPE.
     */
    private void addRankItem(JSONArray jsonArray, int i, String val) throws JSONException {
        // Every added row also hides the self panel, so the panel stays visible only if no list
        // row is added after the self row.
        selfLayout.setVisibility(View.GONE);
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("PM", jsonArray.getJSONObject(i).getString("PM"));
        item.put("UID", jsonArray.getJSONObject(i).getString("UID"));
        item.put("PHOTO", jsonArray.getJSONObject(i).getString("PHOTO"));
        item.put("KHNC", jsonArray.getJSONObject(i).getString("KHNC"));
        item.put("PMSJ", val);
        item.put("RANKTYPE", String.valueOf(statType));
        item.put("SELF", jsonArray.getJSONObject(i).getString("SELF"));
        // Missing like fields default to a count of 0 and "false", so the like handler can always
        // parse GOOD_COUNT as an integer.
        item.put("GOOD_COUNT", String.valueOf(jsonArray.getJSONObject(i).optInt("GOOD_COUNT", 0)));
        item.put("GOOD_SELF", jsonArray.getJSONObject(i).optString("GOOD_SELF", "false"));
        rankItems.add(item);
    }

    /**
     * Appends one page of rows: 1 to 10 rows are added, and a longer array adds none. An empty
     * page while rows already exist and loadAll is set toasts "all loaded".
     */
    private void bindFriendRank(JSONArray jsonArray, boolean loadAll) throws JSONException {
        if (jsonArray.length() == 10) {
            for (int i = 0; i < 10; i++) {
                addRankItem(jsonArray, i, formatRankValue(jsonArray, i));
            }
        } else if (jsonArray.length() > 0 && jsonArray.length() < 10) {
            for (int i = 0; i < jsonArray.length(); i++) {
                addRankItem(jsonArray, i, formatRankValue(jsonArray, i));
            }
        } else if (rankItems.size() > 0 && jsonArray.length() == 0 && loadAll) {
            activity.toast(R.string.AllLoad);
        }
        // Shows the no-friend text as the empty view only when nothing has been loaded at all.
        if (rankItems.size() == 0) {
            friendRankList.setEmptyView(noFriendRankText);
            noFriendRankText.setVisibility(View.VISIBLE);
        } else {
            noFriendRankText.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a fresh load for the current scope and statType: it clears the list, picks the
     * visible layout, resets paging where the scope is paged, and requests the first page.
     */
    private void reloadRank(boolean isShow, boolean loadAll) {
        // Clearing before the request keeps old rows of another scope or type from mixing with the
        // new reply in the shared list.
        if (!rankItems.isEmpty()) {
            rankItems.clear();
            adapter.notifyDataSetChanged();
        }
        if (rankScope == 1) {
            //好友
            friendRankLayout.setVisibility(View.VISIBLE);
            allRankLayout.setVisibility(View.GONE);
            rowOffset = 0;
            // Friend scope sends bOnlyGZKH=true and bIncludeMe=false, and asks for 10 rows from
            // index 0.
            String param = "method=3124&guid=" + activity.getGUID() + "&iTJXM=" + statType + "&bOnlyGZKH=" +
                    (rankScope == 1) + "&bIncludeMe=" + (false) + "&bShowGood=true&startRowIndex=" + rowOffset + "&maximumRows=10";
            requestRank("3124", param, isShow, loadAll);
        } else if (rankScope == 2) {
            //全部
            friendRankLayout.setVisibility(View.GONE);
            allRankLayout.setVisibility(View.VISIBLE);
            // The all scope sends no paging or bIncludeMe fields, and its reply goes to
            // bindSelfRank.
            String param = "method=3124&guid=" + activity.getGUID() + "&iTJXM=" + statType + "&bOnlyGZKH=" +
                    (rankScope == 1) + "&bShowGood=true";
            requestRank("3124", param, isShow, loadAll);
        } else {
            friendRankLayout.setVisibility(View.VISIBLE);
            allRankLayout.setVisibility(View.GONE);
            rowOffset = 0;
            // Group scope filters by iGPID with bOnlyGZKH=false, in pages of 10 starting from
            // index 0.
            String param = "method=3124&guid=" + activity.getGUID() + "&iTJXM=" + statType + "&bOnlyGZKH=" +
                    (false) + "&bIncludeMe=" + (false) + "&bShowGood=true&iGPID=" + groupId + "&startRowIndex=" + rowOffset + "&maximumRows=10";
            requestRank("3124", param, isShow, loadAll);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host context must be a BaseActivity, otherwise this cast throws ClassCastException.
        this.activity = (BaseActivity) this.getContext();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            groupId = bundle.getInt("GPID", 0);
            if (groupId != 0) {
                rankScope = 3;
            }
            // Overrides the default statType, and an absent TJXM key yields 0.
            statType = bundle.getInt("TJXM", 0);
            showFlag = bundle.getBoolean("IsShow");
            allLoadFlag = bundle.getBoolean("IsAllLoad");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_walkrank, container, false);
        initViews(rootView);
        reloadRank(showFlag, allLoadFlag);
        return rootView;
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The next page starts after the rows already shown, e.g. with 10 rows
                // startRowIndex=10; for scope 2 the same paged query is sent with bOnlyGZKH=false.
                rowOffset = rankItems.size();
                if (rankScope == 1 || rankScope == 2) {
                    String param = "method=3124&guid=" + activity.getGUID() + "&iTJXM=" + statType + "&bOnlyGZKH=" +
                            (rankScope == 1) + "&bIncludeMe=" + (false) + "&bShowGood=true&startRowIndex=" + rowOffset + "&maximumRows=10";
                    requestRank("3124", param, false, true);
                } else {
                    String param = "method=3124&guid=" + activity.getGUID() + "&iTJXM=" + statType + "&bOnlyGZKH=" + (false) + "&bIncludeMe=" +
                            (false) + "&bShowGood=true&iGPID=" + groupId + "&startRowIndex=" + rowOffset + "&maximumRows=10";
                    requestRank("3124", param, false, true);
                }
                // The footer indicator is closed right after the request is queued, not when the
                // reply arrives.
                refreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadRank(true, true);
                refreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }
}
