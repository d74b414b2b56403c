/*
 * Receives the parsed JSON object once a download completes.
 */
package com.alroria.live.hindi.news.samachar.webjson;

import org.json.JSONObject;

public interface JsonCallback
{
    public void onResult(JSONObject response);
}
