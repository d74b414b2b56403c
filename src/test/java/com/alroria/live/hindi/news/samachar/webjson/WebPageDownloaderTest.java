/*
 * Tests WebPageDownloader by calling its AsyncTask steps directly instead of executing it.
 * onPostExecute must strip the wrapper around a visualization query response and pass on the inner
 * table object, and it must skip error text and broken JSON.
 */
package com.alroria.live.hindi.news.samachar.webjson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.SheetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebPageDownloaderTest {

    private final List<JSONObject> results = new ArrayList<>();
    private final WebPageDownloader downloader = new WebPageDownloader(results::add);

    @Test
    public void cutsTheInnerObjectOutOfTheResponseAndPassesOnlyWhatParses() {
        downloader.onPostExecute("/*O_o*/\ngoogle.visualization.Query.setResponse("
                + "{\"status\":\"ok\",\"table\":{\"rows\":[{\"c\":[{\"v\":\"x\"}]}]}});");
        assertEquals(1, results.size());
        // The callback gets the "table" object itself, so "rows" is read at its top level.
        assertEquals("x", results.get(0).optJSONArray("rows").optJSONObject(0)
                .optJSONArray("c").optJSONObject(0).optString("v"));

        downloader.onPostExecute("Unable to download the requested page.");
        downloader.onPostExecute("{\"a\":{\"b\": broken");
        assertEquals(1, results.size());
    }

    @Test
    public void aPageThatCannotBeFetchedNeverReachesTheCallback() throws Exception {
        SheetServer.start();
        // Fetching a missing path on the sheet host returns text that onPostExecute rejects, so
        // the callback is never reached.
        String page = downloader.doInBackground("https://" + SheetServer.SHEET_HOST + "/no-such-page");
        downloader.onPostExecute(page);
        assertTrue(results.isEmpty());
    }
}
