/*
 * Saves a device token string into a private SharedPreferences file, opening the file and an
 * editor afresh on each call.
 */
package com.alroria.live.hindi.news.samachar.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class TokenStore {

    private static SharedPreferences getPreferences(Context context){
        return context.getSharedPreferences("utils_restaurant_wat_to_eat_file_name",Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context){
        return getPreferences(context).edit();
    }

    public static void saveToken(Context context, String token){
        // apply() writes in the background and returns at once; a null token removes the key.
        getEditor(context).putString("utils_restaurant_key_fcm_device_token",token).apply();

    }
}
