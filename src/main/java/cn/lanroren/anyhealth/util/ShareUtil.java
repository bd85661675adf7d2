/*
 * Wraps one private SharedPreferences file whose name comes from the constructor, and exposes
 * typed getters and setters. Each setter and each clear opens a fresh editor and commits it
 * synchronously before returning. As a result, a value written here can be read back immediately
 * by any ShareUtil opened on the same file name. Getters return defValue when the key is absent.
 */
package cn.lanroren.anyhealth.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareUtil {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Instances created with the same packName share one stored file. The web activity uses
     * "SFAnyhealth" for its login data.
     */
    public ShareUtil(Context context, String packName) {
        preferences = context.getSharedPreferences(packName, Context.MODE_PRIVATE);
    }
    public void clearAllShare() {
        // Clear uses a local editor and leaves the editor field untouched.
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }
    public void clearShareAtKey(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }
    public boolean getBooleanValue(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public float getFloatValue(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    public int getIntValue(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLongValue(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    /**
     * As with SharedPreferences itself, reading a key stored under a different type throws a
     * ClassCastException rather than returning defValue.
     */
    public String getStringValue(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean hasValue(String key) {
        return preferences.contains(key);
    }

    public void setBooleanValue(String key, boolean value) {
        // Each setter replaces the editor field with a new editor, so no edit carries over from
        // one call to the next.
        editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void setFloatValue(String key, float value) {
        editor = preferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public void setIntValue(String key, int value) {
        editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void setLongValue(String key, long value) {
        editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void setStringValue(String key, String value) {
        editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
