/*
 * Wraps the app's default SharedPreferences to store strings and string lists, writing with apply
 * so saves happen asynchronously.
 */
package com.alroria.live.hindi.news.samachar;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class PreferenceHelper {

    private SharedPreferences prefs;
    private String defaultValue="";

    public PreferenceHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Rejects a null key with a NullPointerException through getClass before any write.
     */
    public void checkKey(String key) {
        key.getClass(); // throws NPE
    }

    public void checkValue(String value) {
        value.getClass(); // throws NPE
    }

    /**
     * Items are joined with a fixed delimiter; an item that contains it comes back split into
     * several items from getList.
     */
    public void putList(String key, ArrayList<String> array) {
        checkKey(key);
        // join the list into a single delimited string
        String[] stringArray = array.toArray(new String[array.size()]);
        prefs.edit().putString(key, TextUtils.join("\u201a\u2017\u201a", stringArray)).apply();
    }

    public ArrayList<String> getList(String key) {
        // An absent key reads as an empty string, which yields an empty list.
        return new ArrayList<String>(Arrays.asList(TextUtils.split(prefs.getString(key, ""), "\u201a\u2017\u201a")));
    }


    /**
     * Returns an empty string when the key is absent.
     */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        checkKey(key);
        checkValue(value);
        prefs.edit().putString(key, value).apply();
    }
}
