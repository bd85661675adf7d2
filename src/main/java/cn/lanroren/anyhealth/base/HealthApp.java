/*
 * Application object that installs the crash handler, tracks open activities through lifecycle
 * callbacks, and starts the image loader and the other libraries before any screen opens. It owns
 * AnyhealthCache, an in-memory map of the latest health values per data type. That map is loaded
 * from preferences at start, refetched through method 2012 when stale, and written back only when
 * saveCacheData is called. BaseActivity.exit and closeActivity finish pages taken from the
 * activity list.
 */
package cn.lanroren.anyhealth.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.lanroren.anyhealth.BuildConfig;
import cn.lanroren.anyhealth.model.CacheDataItem;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.commonsdk.UMConfigure;
import com.youzan.sdk.YouzanSDK;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import io.rong.imkit.RongIM;

public class HealthApp extends Application {
    /** 最近一次各类健康数据 (体重、血压、腰臀围 ...) */
    public AnyhealthCache anyhealthCache;
    /** 打开着的页面, 先开的在前 */
    final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Installed first so that a crash during the library set-up below also reaches
        // SFExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new SFExceptionHandler(this));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // Each activity is added when it is created and removed when it is destroyed, so the
            // list holds the live activities in the order they were created.
            public void onActivityCreated(Activity activity, Bundle state) { activities.add(activity); }
            public void onActivityDestroyed(Activity activity) { activities.remove(activity); }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        });
        DialogUtil.watch(this);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        // Sets memory and disk caching as the defaults; ImageLoader has to be initialised here,
        // before any screen asks it to show a picture.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options).build());
        RongIM.init(this);
        YouzanSDK.init(this, BuildConfig.APPLICATION_ID);
        // app key and channel come from the manifest (UMENG_APPKEY, UMENG_CHANNEL)
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        anyhealthCache = new AnyhealthCache(this);
    }

    /** 关闭指定页面 (类名) */
    public void closeActivity(String name) {
        // Matches by simple class name, so each open instance of that screen is finished; the loop
        // runs over a copy so that removals from the list cannot disturb it.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().getSimpleName().equals(name)) {
                activity.finish();
            }
        }
    }

    /**
     * Latest values per data type (SJLX), one CacheDataItem per value name with the time it was
     * set. Kept in the preferences "anyhealthCache" by saveCacheData, so it lasts across starts.
     */
    public static class AnyhealthCache {
        private final Context context;
        private final ShareUtil store;
        private HashMap<Integer, HashMap<String, CacheDataItem>> data;

        AnyhealthCache(Context context) {
            this.context = context;
            store = new ShareUtil(context, "anyhealthCache");
            // Stored data that is missing reads as "{}", an empty map. The type numbers are stored
            // as JSON text keys, which Gson turns back into Integer keys.
            data = new Gson().fromJson(store.getStringValue("data", "{}"),
                    new TypeToken<HashMap<Integer, HashMap<String, CacheDataItem>>>() { }.getType());
        }

        /**
         * Hands the listener the values of type sjlx. When there are none, or one of them is older
         * than maxAge seconds, they are fetched first (2012, latest record): true with the values
         * (those held when the user has no record), false with what is held when the fetch fails.
         * item is "" or null in every caller.
         */
        public void getCacheData(String guid, final int sjlx, String item, long maxAge, final CacheListener listener) {
            HashMap<String, CacheDataItem> items = data.get(sjlx);
            // oldest becomes the earliest set time among the type's values; when there are none it
            // stays Long.MAX_VALUE, and the isEmpty check below keeps that case from counting as
            // fresh.
            long oldest = Long.MAX_VALUE;
            if (items != null) {
                for (CacheDataItem it : items.values()) {
                    oldest = Math.min(oldest, it.getGXSJ());
                }
            }
            // The values count as fresh only while every one is younger than maxAge seconds. With
            // maxAge 600, a value set 8 minutes ago is 480000 ms old, under 600000, so the held
            // values are returned with no request.
            if (items != null && !items.isEmpty() && System.currentTimeMillis() - oldest <= maxAge * 1000) {
                listener.onReceive(true, values(sjlx));
                return;
            }
            // Without a logged-in guid nothing is fetched, and the listener gets false with
            // whatever is held.
            if (TextUtils.isEmpty(guid)) {
                listener.onReceive(false, values(sjlx));
                return;
            }
            String param = "method=2012&guid=" + guid + "&iSJLX=" + sjlx + "&iXM=1&iGetType=6";
            SFAccessQueue.getInstance().setOnTextCall("2012", context, param, null, false, true, new SFResonseListener() {
                @Override
                protected void onFailure(String error) {
                    listener.onReceive(false, values(sjlx));
                }

                @Override
                protected void onSuccess(Object object) {
                    JSONObject json = (JSONObject) object;
                    if (json == null) {
                        onFailure(null);
                        return;
                    }
                    JSONObject value = json.optJSONObject("Value");
                    if (json.optBoolean("Result") && value != null) {
                        HashMap<String, String> latest = new HashMap<>();
                        for (Iterator<String> keys = value.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            latest.put(key, value.optString(key));
                        }
                        // Each key of Value replaces the held value of that name, stamped with the
                        // current time; the result stays in memory until saveCacheData stores it.
                        setCacheData(sjlx, latest);
                    }
                    // true is reported even when Result is false, together with the values held
                    // before the call.
                    listener.onReceive(true, values(sjlx));
                }
            });
        }

        /** Sets the given values of type sjlx as of now; the type's other values stay. */
        public void setCacheData(int sjlx, HashMap<String, String> values) {
            HashMap<String, CacheDataItem> items = data.get(sjlx);
            if (items == null) {
                items = new HashMap<>();
                data.put(sjlx, items);
            }
            // All values passed in share one time. Values of the type not in this call keep their
            // older time, and because getCacheData judges freshness by the oldest, such a value
            // keeps the whole type stale.
            long now = System.currentTimeMillis();
            for (String key : values.keySet()) {
                CacheDataItem item = new CacheDataItem();
                item.setSJXM(key);
                item.setValue(values.get(key));
                item.setGXSJ(now);
                items.put(key, item);
            }
        }

        public void saveCacheData() {
            // Writes the whole map as one JSON string; without this call, nothing set since the
            // last save survives a restart.
            store.setStringValue("data", new Gson().toJson(data));
        }

        public void clearCacheData() {
            // Empties the held map and every key of the anyhealthCache preferences.
            data.clear();
            store.clearAllShare();
        }

        private HashMap<String, String> values(int sjlx) {
            // Builds a new map from value name to value on each call, empty for an unknown type,
            // so a listener can change it without touching the cache.
            HashMap<String, String> values = new HashMap<>();
            HashMap<String, CacheDataItem> items = data.get(sjlx);
            if (items != null) {
                for (CacheDataItem item : items.values()) {
                    values.put(item.getSJXM(), item.getValue());
                }
            }
            return values;
        }
    }
}
