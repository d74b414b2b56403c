/*
 * Fetches a URL's body as text on a background thread, cuts an inner JSON object out of it, and
 * passes that object to a JsonCallback on the main thread. doInBackground performs a GET through
 * downloadPage and readStream. onPostExecute keeps the text from the second opening brace up to,
 * but not including, the last closing brace, then parses it and calls the listener. When the
 * download or the parse fails, the listener is never called.
 */
package com.alroria.live.hindi.news.samachar.webjson;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/// Download the content of a page - AsyncTask
public class WebPageDownloader extends AsyncTask<String, Void, String> {

    JsonCallback listener;

    /**
     * The listener must be non-null because onPostExecute calls it directly.
     */
    public WebPageDownloader(JsonCallback listener) {
        Log.d("Dowload webPage","constrcutor");
        this.listener = listener;
    }

    /**
     * Reads the stream line by line, adding a newline after each line, and closes the stream when
     * done. On a read error it returns the text read up to that point.
     */
    private String readStream(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder builder = new StringBuilder();

        String line ;
        try {
            while ((line = reader.readLine()) != null){
                builder.append(line + "\n");
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        finally {
            try {
                inputStream.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }

        return builder.toString();
    }

    private String downloadPage(String myurl) throws IOException
    {
        InputStream inputStream = null;
        try {
            URL url = new URL(myurl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            // The 10 s read timeout and 15 s connect timeout turn a stalled server into an
            // IOException.
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();

            httpURLConnection.getResponseCode();
            // HttpURLConnection.getInputStream throws IOException for error status codes such as
            // 404, and doInBackground turns that into its fallback text.
            inputStream = httpURLConnection.getInputStream();
            return readStream(inputStream);
        }
        finally {
            if (inputStream != null){
                inputStream.close();
            }
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        Log.d("Dowload webPage","Do in Bg");
        try {
            // Only the first URL argument is used.
            return downloadPage(strings[0]);
        } catch (IOException e){
            // This text contains no '{', so both indexOf calls return -1. The substring call then
            // throws StringIndexOutOfBoundsException, which is caught, and the listener is
            // skipped.
            return "Unable to download the requested page.";
        }
    }

    @Override
    protected  void onPostExecute(String string){
        Log.d("Dowload webPage","on PostExecute");
        // start is the index of the second '{' and end is the index of the last '}', which
        // substring leaves out. E.g. x({"a":1,"t":{"rows":[]}}); yields {"rows":[]}.
        int start = string.indexOf("{", string.indexOf("{") + 1);
        int end = string.lastIndexOf("}");
        try {
            string=string.substring(start,end);
            JSONObject jsonObject = new JSONObject(string);

            listener.onResult(jsonObject);
        } catch (JSONException e){
            e.printStackTrace();
        }catch (StringIndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }
}
