/*
 * Supplies the app's default display entries by parsing two fixed JSON arrays, one for cards and
 * one for modules, into lists of maps keyed by GKEY and APPCS. Both getters use the same parse
 * loop and build a fresh list on each call, so a caller can change the result without affecting
 * the constants.
 */
package cn.lanroren.anyhealth.modules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleDefine {

    //这二个字符串是程序默认的展示功能数据
    public final static String CardContent ="[{\"GKEY\":\"card\",\"APPCS\":\"\"}]";
    /**
     * The list from getModules keeps the array order, so the eleven entries come back in the order
     * written here.
     */
    public final static String ModuleContent ="[{\"GKEY\":\"web\",\"APPCS\":\"\"},{\"GKEY\":\"bodycheck\",\"APPCS\":\"\"},{\"GKEY\":\"bioage\",\"APPCS\":\"\"},{\"GKEY\":\"pedometer\",\"APPCS\":\"\"}," +
            "{\"GKEY\":\"walkgame\",\"APPCS\":\"\"},{\"GKEY\":\"weight\",\"APPCS\":\"\"},{\"GKEY\":\"bp\",\"APPCS\":\"\"},{\"GKEY\":\"tcm\",\"APPCS\":\"\"},{\"GKEY\":\"dre\",\"APPCS\":\"\"},{\"GKEY\":\"family\",\"APPCS\":\"\"}," +
            "{\"GKEY\":\"ms\",\"APPCS\":\"\"}]";

    //获取卡片存储信息
    public static List<HashMap<String, String>> getCards(){
        List<HashMap<String, String>> list = new ArrayList<>();

        try {

            JSONArray jsonArray = new JSONArray(CardContent);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                HashMap<String, String> modulemap = new HashMap<>();
                // optString yields an empty string for a missing key, so each map holds both keys.
                modulemap.put("GKEY", obj.optString("GKEY"));
                modulemap.put("APPCS", obj.optString("APPCS"));
                list.add(modulemap);
            }

        } catch (JSONException ignored) {
        }
        // A JSONException is swallowed, and the list then holds only the entries parsed before the
        // failure.
        return list;
    }

    //获取模块存储信息
    public static List<HashMap<String, String>> getModules(){
        List<HashMap<String, String>> list = new ArrayList<>();

        try {

            JSONArray jsonArray = new JSONArray(ModuleContent);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                HashMap<String, String> modulemap = new HashMap<>();
                modulemap.put("GKEY", obj.optString("GKEY"));
                modulemap.put("APPCS", obj.optString("APPCS"));
                list.add(modulemap);
            }

        } catch (JSONException ignored) {
        }
        return list;
    }

}
