/*
 * Shows a paged, auto-scrolling carousel of recommended apps, where each card has an icon, title,
 * rating, description and an INSTALLED or FREE badge, and a tap launches the app or opens its
 * store page. Cards come from one of three sources, in priority order: entries saved on the device
 * as preference records plus PNG files, entries parsed from a remote spreadsheet query, or
 * built-in arrays from RecommendedApps. When the device is online and the last fetch is stale,
 * onViewCreated starts WebPageDownloader. Its callback parses the rows, starts DownloadImagesTask
 * to save each record and image, and stamps the fetch time. When saving ends, the task calls
 * refreshGrid, which reloads the saved entries and rebuilds the adapter, but only while the
 * fragment is resumed. The data lists are static, so every instance shares them and they outlive
 * any one fragment.
 */
package com.alroria.live.hindi.news.samachar.recommendedapps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import com.alroria.live.hindi.news.samachar.R;
import com.alroria.live.hindi.news.samachar.webjson.JsonCallback;
import com.alroria.live.hindi.news.samachar.webjson.WebPageDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreAppsFragment extends Fragment {
    ViewPager viewPager;
    /**
     * A new task is created in each onResume and cancelled in onPause, because an AsyncTask can be
     * executed only once.
     */
    SliderTask sliderTask;

    /**
     * Set only in onViewCreated, from remote lists left by an earlier fetch. It picks the fetched
     * lists when no saved set is loaded.
     */
    boolean hasRemoteData=false;
    /**
     * Holds the result of the latest loadSavedApps call made by refreshGrid. When true, the
     * adapter and openAppAt read the missing lists, which take priority over both other sources.
     */
    boolean hasLocalData=false;
  /**
   * Static so that any instance can see a download that is still running and not start a second
   * one.
   */
  private static DownloadImagesTask downloadTask;


    /**
     * Filled by parseAppsJson from the latest response. These five remote lists stay
     * index-aligned, with one entry per accepted row.
     */
    private static ArrayList<String> playStoreUrls = new ArrayList<>();
    private static ArrayList<String> imageUrls = new ArrayList<>();
    private static ArrayList<String> appTitles = new ArrayList<>();
    private static ArrayList<String> appRatings = new ArrayList<>();
    private static ArrayList<String> appDescriptions = new ArrayList<>();
    /**
     * Rebuilt by loadSavedApps from preference records and image files. Index i in each local list
     * describes the same saved app.
     */
    private static ArrayList<String> localTitles = new ArrayList<>();
    private static ArrayList<String> localRatings= new ArrayList<>();
    private static ArrayList<String> localDescriptions= new ArrayList<>();
    private  static  ArrayList<String> localPlayUrls=new  ArrayList<>();
    private static ArrayList<String> localImagePaths = new ArrayList<>();
    /**
     * Public lists filled by splitInstalledAndMissing with the saved entries whose index is below
     * installedCount.
     */
    public static ArrayList<String> installedTitles = new ArrayList<>();
    public static ArrayList<String> installedRatings= new ArrayList<>();
    public static ArrayList<String> installedDescriptions= new ArrayList<>();
    public static ArrayList<String> installedPlayUrls=new  ArrayList<>();
    public static ArrayList<String> installedImagePaths = new ArrayList<>();
    /**
     * Saved entries from index installedCount onward. The pager shows these when hasLocalData is
     * true.
     */
    private static ArrayList<String> missingTitles = new ArrayList<>();
    private static ArrayList<String> missingRatings= new ArrayList<>();
    private static ArrayList<String> missingDescriptions= new ArrayList<>();
    private static ArrayList<String> missingPlayUrls=new  ArrayList<>();
    private static ArrayList<String> missingImagePaths = new ArrayList<>();

    /**
     * Nothing in this class assigns it, so it stays 0 and the split puts every saved entry in the
     * missing lists.
     */
    private static int installedCount=0;
    /**
     * Record count read from recAppsFilesLength in loadSavedApps.
     */
    private static int filesLength = 0;
    /**
     * Each image file is named with this prefix, then the index, then .png, in the app's files
     * directory, e.g. recAppImage0.png.
     */
    private static String imageFilePrefix = "recAppImage";
    /**
     * True between onResume and onPause. It gates refreshGrid, the slider loop and each slider
     * page change.
     */
    private boolean isResumed = false;

    /**
     * Built-in fallback data read at the same index as local_images. The length of local_images
     * sets the page count, so each of the other arrays must be at least that long.
     */
    final static int local_images[] = RecommendedApps.localAppIcons;
    final static String local_title[] = RecommendedApps.localAppNames;
    final static String local_info[] = RecommendedApps.localAppRatings;
    final static String local_devInfo[] = RecommendedApps.localAppDescriptions;
    final static String local_PlayStoreUrls[] = RecommendedApps.localAppUrls;

    /**
     * Direction of the slider's back-and-forth scroll. It flips when the pager reaches either end.
     */
    boolean scrollForward = true;

    /**
     * getPackageInfo throws NameNotFoundException when no package by that name is installed, and
     * that becomes false. It needs an attached fragment because it calls getActivity().
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getActivity().getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }




    /**
     * Treats the cache as stale when no fetch time is stored (0) or more than 1,440,000 ms (24
     * minutes) have passed. E.g. a fetch made 30 minutes ago gives a 1,800,000 ms gap, so the
     * method returns true.
     */
    private boolean isCacheExpired(Context context){
        long downloadedOn = getLastDownloadTime(context);
        long currentTime = System.currentTimeMillis();
        long diffTime = currentTime - downloadedOn;
        if (downloadedOn <= 0 || diffTime > 1440000L)
            return true;
        else
            return false;
    }

    /**
     * Blocking loop run on DownloadImagesTask's background thread, because Picasso's get() loads
     * each image synchronously. For each image that loads, it writes the record under
     * index-suffixed keys such as app_name0 and rating0, then writes recAppImage<i>.png. An image
     * that fails to load leaves that index's earlier record and file as they were.
     */
    private static void downloadAndSaveImages( Context context){
        for (int i = 0; i < imageUrls.size() ; i++) {
            Bitmap theBitmap;
            try {
                theBitmap = Picasso.with(context).load(imageUrls.get(i))
                        .get();
                if (theBitmap != null) {
                    FileOutputStream fout = null;
                    SharedPreferences pref = context.getSharedPreferences("DynamicRecApps", context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("recAppImage_playstore_url_"+i, playStoreUrls.get(i));
                    editor.putString("app_name"+i, appTitles.get(i));
                    editor.putString("rating"+i, appRatings.get(i));
                    editor.putString("desc"+i, appDescriptions.get(i));
                    // commit() writes the record synchronously before the image is written. This
                    // is done on the background thread, not the main one.
                    editor.commit();

                    try {
                        File mFile = new File(context.getFilesDir(), imageFilePrefix + i + ".png");
                        if(mFile.exists()){
                            mFile.delete();
                        }
                        fout = new FileOutputStream(mFile);
                        // PNG is lossless, so the quality value 100 has no effect.
                        theBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fout != null) {
                            try {
                                fout.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
        //save record count
        int length = imageUrls.size();
        // The stored count is the number of image URLs, not the number of images saved. E.g. with
        // five URLs where image 2 fails on a first run, 5 is stored and loadSavedApps returns
        // false at i=2 because recAppImage2.png does not exist.
        SharedPreferences pref = context.getSharedPreferences("DynamicRecApps", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        Log.d("MoreAppsFragment", "downloadAndSaveImageURLToFile:1234 "+length);
        editor.putInt("recAppsFilesLength",length);
        editor.commit();


    }


    /**
     * The callback runs on the main thread from WebPageDownloader.onPostExecute, and only when the
     * response parses as JSON. Parsing must come before startImageDownload because the download
     * task reads the lists that parseAppsJson fills. The time is stamped only after a successful
     * parse, so a failed fetch is retried on the next onViewCreated.
     */
    private void fetchRecommendedApps(Context context,MoreAppsFragment fragment, Fragment fragment2){
        WebPageDownloader webPageDownloader = new WebPageDownloader(new JsonCallback() {
            @Override
            public void onResult(JSONObject response) {
                parseAppsJson(context,response);
                startImageDownload(context, fragment, fragment2);
                saveDownloadTime(context);
            }
        });
        webPageDownloader.execute("https://spreadsheets.google.com/tq?key=YOUR_SPREADSHEET_KEY");
    }

    /**
     * Kept in More_apps_Pref, a different preferences file from the saved records. A return of 0
     * means no fetch has been recorded.
     */
    private long getLastDownloadTime(Context context){
        SharedPreferences preferences = context.getSharedPreferences("More_apps_Pref",Context.MODE_PRIVATE);
        return preferences.getLong("recommended_apps_downloaded_on", 0);
    }

    /**
     * Checks every network that getAllNetworkInfo reports. It returns true when any connected
     * network has the type name WIFI or MOBILE (case-insensitive); other network types do not
     * count.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean status=false;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netArray = cm.getAllNetworkInfo();
        boolean wifiConnected = false;
        boolean mobileConnected = false;
        for(NetworkInfo netInfo : netArray)
        {
            if(netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if(netInfo.isConnected())
                    wifiConnected = true;
            if(netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if(netInfo.isConnected())
                    mobileConnected = true;
        }

        if(wifiConnected || mobileConnected)
        {
            status = true;
        }
        else
            status = false;

        return status;

    }//end isNetworkAvailable


    /**
     * Rebuilds the local lists from saved records and returns true only when every index from 0 to
     * recAppsFilesLength - 1 has a Play URL and an existing image file. A zero count or the first
     * gap returns false and can leave the lists partly filled. Those lists go unused because
     * refreshGrid stores the false in hasLocalData.
     */
    public static boolean loadSavedApps(Context context){
        SharedPreferences pref = context.getSharedPreferences("DynamicRecApps", context.MODE_PRIVATE);
        filesLength = pref.getInt("recAppsFilesLength", 0);
        localPlayUrls.clear();
        localImagePaths.clear();
        localTitles.clear();
        localRatings.clear();
        localDescriptions.clear();

        if (filesLength==0) {
            return false;
        } else {
            for (int i = 0; i < filesLength ; i++) {
                String localPlayStoreUrl = pref.getString("recAppImage_playstore_url_"+i, null);
                String localTitle = pref.getString("app_name"+i, null);
                String localRating = pref.getString("rating"+i, null);
                String localDescription = pref.getString("desc"+i, null);

                if (localPlayStoreUrl==null) {return false;}
                File localFile = new File(context.getFilesDir(), imageFilePrefix + i + ".png");
                if (!localFile.exists()) {return false;}

                //add local preview data
                localTitles.add(localTitle);
                localRatings.add(localRating);
                localDescriptions.add(localDescription);
                localPlayUrls.add(localPlayStoreUrl);
                localImagePaths.add(localFile.toString());

            }
            // On success, the loaded count is also written to a separate preferences file under
            // more_apps_length_pref_key.
            SharedPreferences preferences = context.getSharedPreferences("more_apps_length_pref_file_name", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("more_apps_length_pref_key", localPlayUrls.size());
            editor.apply();

            // Must run after the loop, because it copies from the local lists just filled.
            splitInstalledAndMissing();

            return true;
        }

    }

    public void openAppAt(int position) {
        if (hasLocalData) {
            Intent intent;
            if (isPackageInstalled(missingPlayUrls.get(position).substring(missingPlayUrls.get(position).indexOf("=") + 1))) {
                intent = getActivity().getPackageManager().getLaunchIntentForPackage(missingPlayUrls.get(position).substring(missingPlayUrls.get(position).indexOf("=") + 1));
            } else {

                intent = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://" + missingPlayUrls.get(position)));

            }
            startActivity(intent);
            Log.d("MoreAppsFragment", "onItemClick: " + missingPlayUrls.get(position));



        } else if (hasRemoteData) {
            Intent intent;
            if (isPackageInstalled(playStoreUrls.get(position).substring(playStoreUrls.get(position).indexOf("=") + 1))) {
                intent = getActivity().getPackageManager().getLaunchIntentForPackage(playStoreUrls.get(position).substring(playStoreUrls.get(position).indexOf("=") + 1));
            } else {
                intent = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://" + playStoreUrls.get(position)));
            }
            startActivity(intent);
        } else {
            Intent intent;
            if (isPackageInstalled(local_PlayStoreUrls[position].substring(local_PlayStoreUrls[position].indexOf("=") + 1))) {
                intent = getActivity().getPackageManager().getLaunchIntentForPackage(local_PlayStoreUrls[position].substring(local_PlayStoreUrls[position].indexOf("=") + 1));
            } else {
                intent = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://"+local_PlayStoreUrls[position]));

            }
            startActivity(intent);
        }
    }

    /**
     * Reads cells 2 to 6 of each row's c array, each from its v field, as title, rating, Play URL,
     * image URL and description. Rows whose URL contains this app's own package name are dropped,
     * so the app never lists itself. A JSONException ends the whole loop: rows parsed before the
     * bad one are kept, and later rows are lost.
     */
    private static void parseAppsJson(Context context, JSONObject response) {
        try {
            JSONArray ja = response.getJSONArray("rows");
            // Clearing first keeps the five lists aligned with the latest response only.
            playStoreUrls.clear();
            imageUrls.clear();
            appTitles.clear();
            appRatings.clear();
            appDescriptions.clear();
            for (int i = 0; i < ja.length() ; i++) {
                JSONObject jo = ja.getJSONObject(i);
                JSONArray ga = jo.getJSONArray("c");
                JSONObject go = ga.getJSONObject(2);
                String appTitle = go.getString("v");
                go = ga.getJSONObject(3);
                String appRating = go.getString("v");
                go = ga.getJSONObject(4);
                String playStoreUrl = go.getString("v");
                go = ga.getJSONObject(5);
                String imageUrl = go.getString("v");
                go = ga.getJSONObject(6);
                String appDescription = go.getString("v");


                if (playStoreUrl!=null && imageUrl!=null&& appTitle!=null && appRating!=null) {
                    if (!playStoreUrl.contains(context.getPackageName())) {
                        appTitles.add(appTitle);
                        appRatings.add(appRating);
                        playStoreUrls.add(playStoreUrl);
                        imageUrls.add(imageUrl);
                        appDescriptions.add(appDescription);
                    }
                } else {
                    Log.d("MoreAppsFragment", "processJson: something went wrong");
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Called after parsing and after the image download starts, so the stamp marks a parsed
     * response even if some images later fail.
     */
    private void saveDownloadTime(Context context){
        SharedPreferences preferences = context.getSharedPreferences("More_apps_Pref",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("recommended_apps_downloaded_on",System.currentTimeMillis()).apply();
    }

    /**
     * All ten target lists are cleared first, so repeated calls do not duplicate entries. E.g.
     * with installedCount 0 and four saved entries, the loop below sends indices 0 to 3 to the
     * missing lists.
     */
    private static void splitInstalledAndMissing() {
        installedPlayUrls.clear();
        installedImagePaths.clear();
        installedTitles.clear();
        installedRatings.clear();
        installedDescriptions.clear();
        missingPlayUrls.clear();
        missingImagePaths.clear();
        missingTitles.clear();
        missingRatings.clear();
        missingDescriptions.clear();
        // the first installedCount entries go to the installed lists, the rest to the missing lists
        for (int i = 0; i < localPlayUrls.size(); i++) {
            if (i < installedCount) {
                installedPlayUrls.add(localPlayUrls.get(i));
                installedImagePaths.add(localImagePaths.get(i));
                installedTitles.add(localTitles.get(i));
                installedRatings.add(localRatings.get(i));
                installedDescriptions.add(localDescriptions.get(i));
            }
            if (i >= installedCount) {
                missingPlayUrls.add(localPlayUrls.get(i));
                missingImagePaths.add(localImagePaths.get(i));
                missingTitles.add(localTitles.get(i));
                missingRatings.add(localRatings.get(i));
                missingDescriptions.add(localDescriptions.get(i));
            }
        }
    }

    /**
     * Uses the static downloadTask, so a fetch from any fragment instance sees a download another
     * instance started.
     */
    private static void startImageDownload(Context context, MoreAppsFragment fragment, Fragment fragment2) {
        //if async is not running, execute new to download the images
        if (downloadTask == null || downloadTask.getStatus() != AsyncTask.Status.RUNNING) {
            downloadTask = new DownloadImagesTask(context,fragment, fragment2);
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Log.d("MoreAppsFragment", "startDownloadImagesAndSaveToFilesAsync: Async running");
        }//end if
    }

    /**
     * Builds a new adapter each time, so getCount and every card reflect the source that is active
     * now. The early return covers a DownloadImagesTask that finishes after onPause.
     */
    private void refreshGrid(){
        if (!isResumed) {
            return; //abort if fragment is not the current one
        }
        hasLocalData=loadSavedApps(getActivity());
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
    }

    private static void resetCache(){
    }



    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        // cancel(true) interrupts the slider's sleep. isResumed is already false at that point, so
        // the loop ends at its next check.
        if (sliderTask!=null && sliderTask.getStatus()==AsyncTask.Status.RUNNING) {
            sliderTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // refreshGrid needs isResumed set just above and viewPager set in onViewCreated, which
        // runs before onResume.
        refreshGrid();
        sliderTask = new SliderTask();
        sliderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



    /**
     * Clears the saved-data lists but keeps the remote ones. A fetch starts only when the device
     * is online and the last fetch is stale.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        localImagePaths.clear();
        localPlayUrls.clear();
        installedImagePaths.clear();
        installedPlayUrls.clear();
        missingImagePaths.clear();
        missingPlayUrls.clear();
        localTitles.clear();
        localRatings.clear();
        localDescriptions.clear();

        if (isNetworkAvailable(getActivity()) && isCacheExpired(getActivity())) {
            fetchRecommendedApps(getActivity(), this, null);
        }

        viewPager = view.findViewById(R.id.listView1);
        // This reflects only lists left by an earlier fetch. The fetch just started finishes later
        // and reaches the pager through DownloadImagesTask and refreshGrid.
        if (playStoreUrls!=null&&playStoreUrls.size()>0) {
            hasRemoteData=true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.m_fragment_more_apps, container, false);
    }



    /**
     * Clears the saved-entry lists. The remote lists and downloadTask are static and survive this
     * instance.
     */
    @Override
    public void onDestroy() {
        localImagePaths.clear();
        localPlayUrls.clear();
        installedImagePaths.clear();
        installedPlayUrls.clear();
        missingImagePaths.clear();
        missingPlayUrls.clear();
        localTitles.clear();
        localRatings.clear();
        localDescriptions.clear();
        resetCache();
        super.onDestroy();
    }

    /**
     * A static nested class, so it holds no hidden reference to an outer fragment. The fragment to
     * refresh is passed in and may be null.
     */
    static class DownloadImagesTask extends AsyncTask<Object,Object,Object> {

        Context context;
        MoreAppsFragment fragment;
        Fragment fragment2;

        DownloadImagesTask(Context context,MoreAppsFragment fragment, Fragment fragment2) {

            this.context=context;
            this.fragment = fragment;
            this.fragment2 = fragment2;
        }

        @Override
        protected Object doInBackground(Object[] objects) {

        downloadAndSaveImages(context);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (fragment != null) {
                Log.d("MoreAppsFragment","onPostExecute:1234 updateGridView");
                fragment.refreshGrid();
            }
        }
    }

    /**
     * Builds one card per page from the source that hasLocalData and hasRemoteData select.
     * refreshGrid sets a new instance each time.
     */
    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // When saved data loaded, the count is the size of the missing list; with fetched data
            // only, the number of fetched apps. Otherwise it is the length of the built-in array.
            if (hasLocalData) {
                return missingImagePaths.size();
            } else if (hasRemoteData) {
                return imageUrls.size();
            } else
                {return  local_images.length;}
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
            View itemView = layoutInflater.inflate(R.layout.m_fragment_list_sub_layout, null);
            LinearLayout layout_siri = itemView.findViewById(R.id.layout_siri);
            TextView title_textView = itemView.findViewById(R.id.title_textView);
            TextView rating_textView = itemView.findViewById(R.id.ratingTV);
            TextView devAcc_textView = itemView.findViewById(R.id.dev_account_TV);
            TextView statusTV = itemView.findViewById(R.id.statusTV);
            ImageView menuIV = itemView.findViewById(R.id.menuIV);
            ImageView imageView_rec = itemView.findViewById(R.id.imageView_rec);
            String pkgName = local_PlayStoreUrls[0];
            if (hasLocalData) {
                Picasso.with(getActivity())
                        .load(new File(missingImagePaths.get(position)))
                        .error(R.drawable.error)
                        .fit()
                        .placeholder(R.drawable.loading)
                        .into(imageView_rec);
                title_textView.setText(missingTitles.get(position));
                rating_textView.setText(missingRatings.get(position));
                devAcc_textView.setText(localDescriptions.get(position));
                pkgName = localPlayUrls.get(position);
            } else if (!hasRemoteData) {
                imageView_rec.setImageResource(local_images[position]);
                title_textView.setText(local_title[position]);
                rating_textView.setText(local_info[position]);
                devAcc_textView.setText(local_devInfo[position]);
                pkgName = local_PlayStoreUrls[position];
            } else {
                Picasso.with(getActivity())
                        .load(imageUrls.get(position))
                        .error(R.drawable.error)
                        .placeholder(R.drawable.loading)
                        .into(imageView_rec);
                title_textView.setText(appTitles.get(position));
                rating_textView.setText(appRatings.get(position));
                devAcc_textView.setText(appDescriptions.get(position));
                pkgName = playStoreUrls.get(position);
            }

            LinearLayout layout_temp = itemView.findViewById(R.id.dummy_top_layoutLL);
            // The click reads the pager's current item rather than position, because ViewPager
            // also builds neighbouring pages off screen; the tap opens the app on the visible
            // card.
            layout_temp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   openAppAt(viewPager.getCurrentItem());
                    }
            });

            // If the URL has no '=', indexOf gives -1, so the start index is 0 and the whole
            // string is used.
            pkgName = pkgName.substring(pkgName.indexOf("=") + 1);
            boolean isInstalled = isPackageInstalled(pkgName);
            Log.d("MoreAppsFragment", pkgName + " pkgName instantiateItem: installed " + isInstalled);

            if (isInstalled) {
                statusTV.setText("INSTALLED");
            } else {
                statusTV.setText("FREE");
            }



            container.addView(itemView);
            return itemView;
        }
    }

    /**
     * Advances the pager every 5 seconds while the fragment is resumed. The background loop only
     * signals; the page change happens on the main thread in onProgressUpdate.
     */
    class SliderTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... objects) {

            // isResumed is checked on each pass, so after onPause the loop ends once the current
            // sleep finishes or is interrupted.
            while (isResumed && viewPager != null) {
                publishProgress();
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
            // Checked again because an update queued before onPause can arrive after it.
            if (!isResumed) {return;}
            if (viewPager!=null && viewPager.getAdapter()!=null) {
                int pageCount = viewPager.getAdapter().getCount();
                int currPos = viewPager.getCurrentItem();
                // With 3 pages the sequence is 0,1,2,1,0,1 and so on: the last page turns the
                // direction backward and page 0 turns it forward. The page-0 check comes second,
                // so a single-page pager asks for page 1, which ViewPager clamps back to 0.
                if (currPos==pageCount-1) {scrollForward=false;}
                    if (currPos==0) {scrollForward=true;}
                int scrollPos = (scrollForward) ? currPos + 1 : currPos - 1;

                viewPager.setCurrentItem(scrollPos);
            }
        }
    }


}
