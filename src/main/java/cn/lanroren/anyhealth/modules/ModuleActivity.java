/*
 * Lets the user choose which feature modules are shown. The upper grid holds the selected modules
 * read through DataHelper.queryModule, and the lower grid holds the available modules of the
 * category picked in the left list. Available modules come from a method 1202 request; they are
 * kept only if their GKEY matches a ModuleDefine entry other than "card" and they are not already
 * selected, and they are bucketed by GNFL in modulesByType. Tapping a lower item moves its map
 * into the selected list, and confirming deletion of an upper item moves it back to its category's
 * bucket. Saving writes the selection locally with DataHelper.syncModule, posts it as JSON with
 * method 1204 and closes the screen.
 */
package cn.lanroren.anyhealth.modules;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.ModuleAdapter;
import cn.lanroren.anyhealth.adapter.ModuleChoseAdapter;
import cn.lanroren.anyhealth.adapter.ModuleTypeAdapter;
import cn.lanroren.anyhealth.base.Authorize;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义功能模块设置(ModuleActivity.java)
 */
public class ModuleActivity extends BaseActivity {
    private ImageView backButton; // 返回按钮
    private ImageView saveButton; // 保存按钮
    private TextView titleView; // 头部TextView

    private ListView typeListView; // 功能分类列表
    private GridView chooseGrid; // 下面供选择的服务
    private GridView selectedGrid; // 上面已选择的服务

    /**
     * Filled from R.array.gnfl; each name is a key of modulesByType, and a module's GNFL must
     * equal one of them to be bucketed.
     */
    private String[] typeNames; // 功能分类方案
    private ModuleTypeAdapter typeAdapter; // 功能分类适配器
    /**
     * Backs the lower grid and holds the contents of the current category's bucket; every move
     * updates both so they stay in step.
     */
    private List<HashMap<String, String>> chooseList; // 待选的功能
    private ModuleChoseAdapter chooseAdapter; // 待选的功能适配器

    /**
     * Backs the upper grid; newly chosen modules are appended at the end.
     */
    private List<HashMap<String, String>> selectedModules; // 已经选择功能
    private ModuleAdapter selectedAdapter; // 已经选择功能适配器
    /**
     * The category whose modules chooseList shows; starts at typeNames[0].
     */
    private String currentType;
    /**
     * Maps each category name to its modules that are not yet selected; module maps move between
     * these lists, chooseList and selectedModules.
     */
    private HashMap<String, List<HashMap<String, String>>> modulesByType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_module);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setBackgroundResource(R.drawable.bg_selector_back);
        backButton.setOnClickListener(clickListener);

        saveButton = (ImageView) findViewById(R.id.imgOpe);
        saveButton.setBackgroundResource(R.drawable.bg_selector_save);
        saveButton.setOnClickListener(clickListener);

        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(R.string.Customized);

        typeListView = (ListView) findViewById(R.id.lvGNFL);
        typeListView.setDividerHeight(0);
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position indexes typeNames because typeAdapter is built from the same array.
                currentType = typeNames[position];
                chooseList.clear();
                chooseList.addAll(modulesByType.get(currentType));
                chooseAdapter.notifyDataSetChanged();
                typeAdapter.setSelectedPosition(position);
                typeAdapter.notifyDataSetInvalidated();
            }
        });

        // 已经选择的功能
        selectedGrid = (GridView) findViewById(R.id.gvSelModule);
        selectedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                DialogUtil.showAlertDialog(ModuleActivity.this, R.mipmap.ic_launcher, getResources().getString(R.string.app_name),
                        getResources().getString(R.string.Delete_Service_Confirm), false, true, true, new AlertDialogFragment.DialogOnClickListener() {
                            @Override
                            public void onPositiveClick() {
                                // If the module belongs to the category on screen, it is also
                                // added to chooseList so it shows at once; otherwise it appears
                                // when that category is opened. It goes to the end of the bucket,
                                // not back to its SORT place.
                                HashMap<String, String> tag = selectedModules.get(position);
                                if (currentType.equals(tag.get("GNFL"))) {
                                    modulesByType.get(currentType).add(tag);
                                    chooseList.add(tag);
                                    chooseAdapter.notifyDataSetChanged();
                                } else {
                                    modulesByType.get(tag.get("GNFL")).add(tag);
                                }

                                // Removed only after it has been put back, while position still
                                // points at the same entry.
                                selectedModules.remove(position);
                                selectedAdapter.notifyDataSetInvalidated();
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
            }
        });
        // 供选择的功能
        chooseGrid = (GridView) findViewById(R.id.gvChooseGN);
        chooseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> tag = chooseList.get(position);
                selectedModules.add(tag); // 将选中的功能民目添加到 上面已选择的服务中
                // List.remove(Object) removes the first map whose entries are equal, because
                // HashMap equality compares contents.
                chooseList.remove(tag); // 将当前选中的功能民目从下面待售中剔除
                modulesByType.get(tag.get("GNFL")).remove(tag);
                chooseAdapter.notifyDataSetChanged();
                selectedAdapter.notifyDataSetChanged();
            }
        });
        loadSelectedModules(); // 加载上面已经选择的功能模块
        loadAvailableModules(); // 加载下面供选择的功能模块
    }

    /**
     * 功能：加载已选的功能模块
     *
     * @return void
     */
    private void loadSelectedModules() {
        // Runs before loadAvailableModules so the 1202 callback can skip modules that are already
        // selected.
        selectedModules = DataHelper.queryModule(this, false);
        selectedAdapter = new ModuleAdapter(this, selectedModules, null);
        selectedGrid.setAdapter(selectedAdapter);
    }

    /**
     * 功能：加载待选的功能模块
     *
     * @return void
     */
    private void loadAvailableModules() {
        // The empty list and its adapter exist before the request, so the grid can be filled in
        // place later.
        chooseList = new ArrayList<>();
        chooseAdapter = new ModuleChoseAdapter(this, chooseList);
        chooseGrid.setAdapter(chooseAdapter);

        typeNames = getResources().getStringArray(R.array.gnfl);
        // The first category is shown and highlighted by default.
        currentType = typeNames[0];
        typeAdapter = new ModuleTypeAdapter(this, typeNames);
        typeAdapter.setSelectedPosition(0);
        typeListView.setAdapter(typeAdapter);

        // One empty bucket per category lets the response add modules by their GNFL.
        modulesByType = new HashMap<>();
        for (int i = 0; i < typeNames.length; i++) {
            List<HashMap<String, String>> moduleList = new ArrayList<>();
            modulesByType.put(typeNames[i], moduleList);
        }

        // Sends Authorize.FWSN as sOrgSN; the reply lists the modules available to that value.
        SFAccessQueue.getInstance().setOnTextCall("1202"
                , this, "method=1202" + "&sOrgSN=" + Authorize.FWSN
                , null, true, true, new SFResonseListener() {
                    @Override
                    protected void onFailure(String throwable) {
                        super.onFailure(throwable);
                        toast(throwable);
                    }

                    @Override
                    protected void onSuccess(Object value) {
                        if (value != null) {
                            JSONObject obj = (JSONObject) value;
                            try {
                                if (obj.getBoolean("Result")) {
                                    JSONArray ja = obj.getJSONArray("Value");
                                    // An empty or missing Value still reaches the chooseList
                                    // refresh below, which then shows an empty category.
                                    if (ja != null && ja.length() > 0) {// 可用的功能模块
                                        // 所有模块中，保留可用模块
                                        List<HashMap<String, String>> modules = ModuleDefine.getModules();
                                        for (int i = 0; i < ja.length(); i++) {
                                            // cs starts as the server GNCS; the local APPCS is
                                            // appended after "&" when non-empty, e.g. "a=1" and
                                            // "b=2" give "a=1&b=2", and an empty GNCS gives
                                            // "&b=2".
                                            String cs = ja.getJSONObject(i).optString("GNCS", "");// 获取默认参数
                                            boolean available = false;
                                            for (int b = 0; b < modules.size(); b++) {
                                                if (!modules.get(b).get("GKEY").equals("card")
                                                        && modules.get(b).get("GKEY").equals(ja.getJSONObject(i).getString("GKEY"))) {// 匹配到服务端返回可用功能
                                                    if (!TextUtils.isEmpty(modules.get(b).get("APPCS"))) {
                                                        cs = cs + "&" + modules.get(b).get("APPCS");
                                                    }
                                                    available = true;
                                                    break;
                                                }
                                            }

                                            if (available) {// 可用功能模块
                                                boolean selected = false;
                                                // A module counts as already selected only when both
                                                // its GNID (the server int as a string) and its GKEY
                                                // match a selected entry.
                                                for (int k = 0; k < selectedModules.size(); k++) {
                                                    if (selectedModules.get(k).get("GNID").equals(String.valueOf(ja.getJSONObject(i).getInt("GNID")))
                                                            && selectedModules.get(k).get("GKEY").equals(ja.getJSONObject(i).getString("GKEY"))) {
                                                        selected = true;
                                                        break;
                                                    }
                                                }

                                                if (!selected) {// 可用的自定义功能模块
                                                    List<HashMap<String, String>> group = modulesByType.get(ja.getJSONObject(i).getString("GNFL"));
                                                    HashMap<String, String> tag = new HashMap<String, String>();
                                                    tag.put("GNID", String.valueOf(ja.getJSONObject(i).getInt("GNID")));
                                                    tag.put("GNFL", ja.getJSONObject(i).optString("GNFL", ""));
                                                    tag.put("GKEY", ja.getJSONObject(i).optString("GKEY", ""));
                                                    tag.put("GNMC", ja.getJSONObject(i).optString("GNMC", ""));
                                                    tag.put("GNMS", ja.getJSONObject(i).optString("GNMS", ""));
                                                    tag.put("ICON", ja.getJSONObject(i).optString("ICON", ""));
                                                    tag.put("YLTP", ja.getJSONObject(i).optString("YLTP", ""));
                                                    tag.put("GNCS", cs);
                                                    tag.put("GXCS", ja.getJSONObject(i).optString("GXCS", ""));
                                                    // getInt and getBoolean throw when GNID, MRXS or
                                                    // XYYZ is missing, which ends the loop and shows
                                                    // Load_Error below.
                                                    tag.put("MRXS", ja.getJSONObject(i).getBoolean("MRXS") ? "1" : "0");
                                                    tag.put("XYYZ", ja.getJSONObject(i).getBoolean("XYYZ") ? "1" : "0");
                                                    // SORT records the module's index in the server
                                                    // array.
                                                    tag.put("SORT", String.valueOf(i));
                                                    // Only unselected modules reach this branch, so
                                                    // SELECT is always "0" here.
                                                    tag.put("SELECT", selected ? "1" : "0");
                                                    group.add(tag);
                                                }

                                            }

                                        }

                                    }

                                    // Fills the lower grid from whichever category is current when
                                    // the reply arrives.
                                    chooseList.addAll(modulesByType.get(currentType));
                                    chooseAdapter.notifyDataSetChanged();
                                } else {
                                    toast(obj.optString("Message"));
                                }
                            } catch (JSONException e) {
                                // Modules bucketed before the error stay in their buckets, but
                                // chooseList is not filled.
                                toast(R.string.Load_Error);
                            }
                        }
                    }

                });

    }

    private void saveModules() {
        // Builds "guid=...&method=1204&iPZLX=...&sJson=..."; URL-encoding the JSON stops its own
        // "&" and "=" from splitting the form fields.
        StringBuilder params = new StringBuilder("guid=");
        try {
            params.append(getGUID()).append("&method=1204")
                    .append("&iPZLX=").append(Constant.PZLX_1).append("&sJson=")
                    .append(URLEncoder.encode(SFStringUtil.hashMapLstToJson(selectedModules),
                            "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // Java platforms must support UTF-8, so this catch is not reached in practice.
            e.printStackTrace();
        }
        SFAccessQueue.getInstance().setOnTextCall("1204", ModuleActivity.this,
                params.toString(), null, true, true,
                new SFResonseListener() {

                    @Override
                    protected void onFailure(String throwable) {
                        super.onFailure(throwable);
                    }

                    @Override
                    protected void onSuccess(Object value) {
                        // A null reply shows no message.
                        if (value != null) {
                            try {
                                JSONObject jo = (JSONObject) value;
                                if (jo.getBoolean("Result")) {
                                    toast(R.string.Customer_Module_Success);
                                } else {
                                    toast(jo.getString("Message"));
                                }
                            } catch (Exception e) {
                                // Any exception while reading the reply, including a missing
                                // Result, shows the failure text.
                                toast(R.string.Customer_Module_Failed);
                            }
                        }
                    }

                });
    }

    /**
     * 功能：监听头部的按钮
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.imgBack) {
                finish();
            } else if (id == R.id.imgOpe) {
                // 同步到本地
                DataHelper.syncModule(ModuleActivity.this, selectedModules, false);
                ModuleActivity.this.saveModules();
                ModuleActivity.this.finish();
            }
        }
    };

}
