package cn.lanroren.anyhealth.base;

import java.util.HashMap;

/**
 * Answer of HealthApp.anyhealthCache.getCacheData: whether values were found, and the values.
 */
public interface CacheListener {

    void onReceive(boolean isSuccess, HashMap<String, String> values);
}
