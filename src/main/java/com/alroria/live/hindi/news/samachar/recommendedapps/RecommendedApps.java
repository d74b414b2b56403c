/*
 * Shows a grid of promoted apps and opens each one directly when it is installed, or on its Play
 * Store page when it is not. updateGridView picks the grid's source: if isDynamicAppsDownloaded
 * finds a complete cache in SharedPreferences plus matching image files, the second group of
 * cached apps is shown; otherwise the built-in arrays are used, or the shared lists when they are
 * non-empty. The adapter and the click handler read the same static lists and flags, so both must
 * branch the same way for a position to map to the same app. The activity also loads a banner and
 * an interstitial ad, and clears the static lists on create and on destroy.
 */
package com.alroria.live.hindi.news.samachar.recommendedapps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import com.alroria.live.hindi.news.samachar.R;
import com.alroria.live.hindi.news.samachar.ui.Activities.VideosActivity;

import java.io.File;
import java.util.ArrayList;

public class RecommendedApps extends androidx.appcompat.app.AppCompatActivity implements
AdapterView.OnItemClickListener{

	/**
	 * Built-in fallback catalogue: the five arrays are parallel, indexed by grid position, and
	 * each holds four entries, so adding an app means adding to every array.
	 */
	static final int[] localAppIcons = new int[] { R.drawable.a_1_newyear,
		R.drawable.a_2_currency,
		R.drawable.a_3_christmas,
		R.drawable.a_4_diwali};
	static final String[] localAppNames = new String[] { "New Year Greetings and Frames",
		"Indian Currency",
		"Christmas Eve",
		"Diwali Wishes and Frames"};

	static final String[] localAppRatings = new String[] { "5.0",
		"4.9",
		"4.9",
		"5.0"};
	static final String[] localAppDescriptions = new String[] { "Create your own greeting cards to make your wishes more attractive.",
		"Introduction of the scheme and It also gives the guidance regarding the transactions which are extracted from the RBI website.",
		"Create greeting cards to be sent to your loved ones. Let’s celebrate this Christmas more creatively.",
		"Creating your greeting card more beautiful.You can surprise your friends & relatives by sending customized Diwali wishes."};
	/**
	 * Each entry ends in "id=" followed by a package name; callers take everything after the first
	 * "=" as the package to check or open.
	 */
	static final String[] localAppUrls = new String[] { "details?id=com.example.recapps.happynewyear.greetings.wishes.frames.wallpapers.livewallpapers",
		"details?id=com.example.recapps.indiancurrency",
		"details?id=com.example.recapps.christmas.wishes.and.frames.including.wallpapers.livewallpapers",
		"details?id=com.example.recapps.diwaliwishesandframes"};

	/**
	 * Static lists for a third source; when sharedAppUrls is non-empty, onCreate sets
	 * hasSharedApps, and getView and onItemClick then read these lists by position.
	 */
	private static ArrayList<String> sharedAppUrls = new ArrayList<>();
	private static ArrayList<String> sharedAppImages = new ArrayList<>();
	private static ArrayList<String> sharedAppNames = new ArrayList<>();
	private static ArrayList<String> sharedAppRatings = new ArrayList<>();

	/**
	 * Filled by isDynamicAppsDownloaded from the preference cache, one entry per index, in the
	 * same order across all four lists.
	 */
	private static ArrayList<String> dynamicAppNames = new ArrayList<>();
	private static ArrayList<String> dynamicAppRatings = new ArrayList<>();
	private static ArrayList<String> dynamicAppUrls = new ArrayList<>();
	private static ArrayList<String> dynamicAppImagePaths = new ArrayList<>();

	/**
	 * Public so other classes can read them; with firstGroupCount at its starting value of 0,
	 * splitAppLists leaves these empty and puts every cached app into the second group.
	 */
	public static ArrayList<String> firstGroupNames = new ArrayList<>();
	public static ArrayList<String> firstGroupRatings = new ArrayList<>();
	public static ArrayList<String> firstGroupUrls = new ArrayList<>();
	public static ArrayList<String> firstGroupImagePaths = new ArrayList<>();

	private static ArrayList<String> secondGroupNames = new ArrayList<>();
	private static ArrayList<String> secondGroupRatings = new ArrayList<>();
	private static ArrayList<String> secondGroupUrls = new ArrayList<>();
	private static ArrayList<String> secondGroupImagePaths = new ArrayList<>();

	private static int firstGroupCount = 0;
	private static int downloadedCount = 0;
	/**
	 * Cached images are expected at filesDir/recAppImage<i>.png, e.g. recAppImage2.png for index
	 * 2.
	 */
	private static String imageFilePrefix = "recAppImage";

    GridView gridView;

	RelativeLayout bannerContainer;
	com.facebook.ads.AdView bannerAdView;
	private com.facebook.ads.InterstitialAd interstitialAd;

	/**
	 * Instance flags read lazily by the adapter and onItemClick: showingDynamicApps takes
	 * precedence, then hasSharedApps, then the built-in arrays.
	 */
	boolean hasSharedApps = false;
	boolean showingDynamicApps = false;

	/**
	 * Asks PackageManager for the package, which throws NameNotFoundException when the package is
	 * not installed; this method turns that into false.
	 */
	private boolean isAppInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return false;
	}

	// Loads the cached promoted apps; false if the count is zero or any URL or image file is missing.
	public static boolean isDynamicAppsDownloaded(Context context)
	{
		Log.d("RecommendedApps", "isDynamicPromotionalAppImagesAndURLsDownloaded: "+context);
		final String SHARED_PREF_FILE_NAME = "DynamicRecApps";
		final String URL_FILES_COUNT = "recAppsFilesLength";

		final String URL_ID = "recAppImage_playstore_url_";
		final String NAME_ID = "app_name";
		final String RATING_ID = "rating";

		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE);
		// The stored count bounds the loop; a missing key yields 0, which returns false right
		// after the lists are cleared.
		downloadedCount = prefs.getInt(URL_FILES_COUNT, 0);

		dynamicAppUrls.clear();
		dynamicAppImagePaths.clear();
		dynamicAppNames.clear();
		dynamicAppRatings.clear();

		Log.d("RecommendedApps", "isDynamicPromotionalAppImagesAndURLsDownloaded:1234 " + downloadedCount);
		if (downloadedCount == 0)
		{
			return false;
		}

		for (int i = 0; i < downloadedCount; i++)
		{
			Log.d("RecommendedApps", "isDynamicPromotionalAppImagesAndURLsDownloaded: " + "-------------------" + " " + i);
			// Keys are the prefix plus the index, e.g. index 1 reads recAppImage_playstore_url_1,
			// app_name1 and rating1; name and rating may be null and are added as they are.
			String url = prefs.getString(URL_ID + i, null);
			String name = prefs.getString(NAME_ID + i, null);
			String rating = prefs.getString(RATING_ID + i, null);

			Log.d("RecommendedApps", "isDynamicPromotionalAppImagesAndURLsDownloaded: " + "url " + url);

			// Returning here leaves the dynamic lists holding only the entries read before the
			// miss, and leaves the group lists as an earlier call set them.
			if (url == null)
			{
				return false;
			}

			File file = new File(context.getFilesDir(), imageFilePrefix + i + ".png");
			Log.d("RecommendedApps", "isDynamicPromotionalAppImagesAndURLsDownloaded: " + "file " + file + " " + file.exists());

			if (!file.exists())
			{
				return false;
			}

			dynamicAppNames.add(name);
			dynamicAppRatings.add(rating);
			dynamicAppUrls.add(url);
			dynamicAppImagePaths.add(file.toString());
		}

		// Only a fully read cache reaches the split, so the group lists are rebuilt only from a
		// complete set.
		splitAppLists();
		return true;
	}

	// The first firstGroupCount apps go to the first group, the rest to the second group.
	private static void splitAppLists()
	{
		firstGroupUrls.clear();
		firstGroupImagePaths.clear();
		firstGroupNames.clear();
		firstGroupRatings.clear();
		secondGroupUrls.clear();
		secondGroupImagePaths.clear();
		secondGroupNames.clear();
		secondGroupRatings.clear();
		for (int i = 0; i < dynamicAppUrls.size(); i++)
		{
			// The two tests are complementary, so each index lands in exactly one group; e.g. with
			// firstGroupCount 2 and five apps, indices 0 and 1 go first and 2 to 4 go second.
			if (i < firstGroupCount)
			{
				firstGroupUrls.add(dynamicAppUrls.get(i));
				firstGroupImagePaths.add(dynamicAppImagePaths.get(i));
				firstGroupNames.add(dynamicAppNames.get(i));
				firstGroupRatings.add(dynamicAppRatings.get(i));
			}
			if (i >= firstGroupCount)
			{
				secondGroupUrls.add(dynamicAppUrls.get(i));
				secondGroupImagePaths.add(dynamicAppImagePaths.get(i));
				secondGroupNames.add(dynamicAppNames.get(i));
				secondGroupRatings.add(dynamicAppRatings.get(i));
			}
		}
	}

	/**
	 * Builds a cell for each position from one of three sources, chosen by the same flags
	 * onItemClick checks.
	 */
	class RecommendedAppsAdapter extends BaseAdapter
	{
		/**
		 * In dynamic mode the grid size is the second group's size; otherwise it is the four
		 * built-in apps.
		 */
		public int getCount()
		{
			if (showingDynamicApps)
			{
				return secondGroupImagePaths.size();
			}
			else
			{
				return localAppIcons.length;
			}
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{

			// A new cell is inflated on every call, so convertView is not reused.
			View view = getLayoutInflater().inflate(R.layout.m_activity_more_apps_sub_layout, null);

			LinearLayout layout_siri = view.findViewById(R.id.layout_siri);
			TextView title_textView = view.findViewById(R.id.title_textView);
			TextView ratingTV = view.findViewById(R.id.ratingTV);
			TextView statusTV = view.findViewById(R.id.statusTV);
			ImageView menuIV = view.findViewById(R.id.menuIV);
			ImageView coverIV = view.findViewById(R.id.imageView_rec);

			// Default entry, overwritten in each of the three branches below.
			String entry = localAppUrls[0];
			if (showingDynamicApps)
			{
				// Loads the cached PNG from disk; fit() scales it to the ImageView's size, with
				// the loading drawable shown meanwhile and the error drawable on failure.
				Picasso.with(RecommendedApps.this)
					.load(new File(secondGroupImagePaths.get(position)))
					.error(R.drawable.error)
					.fit()
					.placeholder(R.drawable.loading)
					.into(coverIV);
				title_textView.setText(secondGroupNames.get(position));
				ratingTV.setText(secondGroupRatings.get(position));
				entry = dynamicAppUrls.get(position);
			}
			else if (!hasSharedApps)
			{
				coverIV.setImageResource(localAppIcons[position]);
				title_textView.setText(localAppNames[position]);
				ratingTV.setText(localAppRatings[position]);
				entry = localAppUrls[position];
			}
			else
			{
				// Shared images are loaded from whatever string the list holds, without fit().
				Picasso.with(RecommendedApps.this)
					.load(sharedAppImages.get(position))
					.error(R.drawable.error)
					.placeholder(R.drawable.loading)
					.into(coverIV);
				title_textView.setText(sharedAppNames.get(position));
				ratingTV.setText(sharedAppRatings.get(position));
				entry = sharedAppUrls.get(position);
			}

			// Takes the text after the first "=", e.g.
			// details?id=com.example.recapps.indiancurrency gives
			// com.example.recapps.indiancurrency; with no "=", indexOf returns -1 and the whole
			// string is used.
			String pkgName = entry.substring(entry.indexOf("=") + 1);
			boolean isInstalled = isAppInstalled(pkgName);
			Log.d("RecommendedApps", pkgName + " " + "pkgName" + " " + "instantiateItem: " + "installed" + " " + isInstalled);
			// The label reflects install state at the moment the cell is built.
			statusTV.setText(isInstalled ? "INSTALLED" : "FREE");

			return view;
		}
	}

	/**
	 * Only onAdLoaded acts: the interstitial is shown as soon as it finishes loading, with no user
	 * trigger.
	 */
	private com.facebook.ads.InterstitialAdListener interstitialAdListener = new com.facebook.ads.InterstitialAdListener() {
		@Override
		public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
			// Interstitial ad displayed callback
		}

		@Override
		public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
			// Interstitial dismissed callback
		}

		@Override
		public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
			// Ad error callback
		}

		@Override
		public void onAdLoaded(com.facebook.ads.Ad ad) {
			// Interstitial ad is loaded and ready to be displayed
			showInterstitialAd();
		}

		@Override
		public void onAdClicked(com.facebook.ads.Ad ad) {
			// Ad clicked callback
		}

		@Override
		public void onLoggingImpression(com.facebook.ads.Ad ad) {
			// Ad impression logged callback
		}
	};
	private void loadInterstitialAd()
	{
		// Instantiate an InterstitialAd object.
		interstitialAd = new com.facebook.ads.InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");

		// Set listeners for the Interstitial Ad
		interstitialAd.setAdListener(this.interstitialAdListener);

		// Initiate a request to load an ad.
		interstitialAd.loadAd();
	}
	private void loadBannerAd()
	{
		// Needs setContentView to have run first, since the container comes from the activity
		// layout.
		bannerContainer = findViewById(R.id.adView);
		// Instantiate an AdView object.
		bannerAdView = new com.facebook.ads.AdView(this, "YOUR_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_50);
		bannerContainer.addView(bannerAdView);
		// Request an ad
		bannerAdView.loadAd();

		// The container's visibility follows the result: shown on load, and GONE (taking no space)
		// on error.
		bannerAdView.setAdListener(new com.facebook.ads.AdListener() {
			@Override
			public void onAdLoaded(com.facebook.ads.Ad ad) {
				bannerContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdClicked(com.facebook.ads.Ad ad) {

			}

			@Override
			public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
				bannerContainer.setVisibility(View.GONE);
			}

			@Override
			public void onLoggingImpression(com.facebook.ads.Ad ad) {

			}
		});
	}
	private void showInterstitialAd() {
		// Guards against a call before loadInterstitialAd has created the ad or before its load
		// has finished.
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		} else {
			Log.d("TAG", "The interstitial wasn't loaded yet.");
		}
	}
	private static void clearAppLists() {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.m_activity_more_apps);
		loadBannerAd();
		loadInterstitialAd();
		// The lists are static and survive the previous instance, so they are cleared before the
		// grid reads them.
		dynamicAppUrls.clear();
		dynamicAppImagePaths.clear();
		firstGroupUrls.clear();
		firstGroupImagePaths.clear();
		secondGroupUrls.clear();
		secondGroupImagePaths.clear();
        gridView = findViewById(R.id.listView1);
        // Must follow the gridView lookup, since it attaches the adapter to that view.
        updateGridView();
        gridView.setOnItemClickListener(this);
		// Set after the adapter is attached; the adapter reads the flag only when it builds cells.
		if (sharedAppUrls != null && sharedAppUrls.size() > 0) {
			hasSharedApps = true;
		}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 1 is the one onOptionsItemSelected handles.
		menu.add(0, 1, 1, "Home").setIcon(R.drawable.ic_arrow_forward)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Clears the static lists so they hold no entries after the screen is gone.
		dynamicAppUrls.clear();
		dynamicAppImagePaths.clear();
		firstGroupUrls.clear();
		firstGroupImagePaths.clear();
		secondGroupUrls.clear();
		secondGroupImagePaths.clear();
		clearAppLists();
		super.onDestroy();
		// Releases the banner view and the interstitial once the activity is gone.
		if (bannerAdView != null)
		{
            bannerAdView.destroy();
		}
		if (interstitialAd != null)
		{
			interstitialAd.destroy();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// The branches mirror getView so a tapped position maps to the app shown there.
		if (showingDynamicApps)
		{
			String pkgName = secondGroupUrls.get(position).substring(secondGroupUrls.get(position).indexOf("=") + 1);

			if (isAppInstalled(pkgName))
			{
				// Installed apps are launched directly; otherwise the Play Store page for the
				// package is opened.
				startActivity(getPackageManager().getLaunchIntentForPackage(pkgName));
			}
			else
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName)));
			}

			Log.d("RecommendedApps", "onItemClick: " + secondGroupUrls.get(position));
		}
		else if (hasSharedApps)
		{
			String pkgName = sharedAppUrls.get(position).substring(sharedAppUrls.get(position).indexOf("=") + 1);

			if (isAppInstalled(pkgName))
			{
				startActivity(getPackageManager().getLaunchIntentForPackage(pkgName));
			}
			else
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName)));
			}
		}
		else
		{
			String pkgName = localAppUrls[position].substring(localAppUrls[position].indexOf("=") + 1);
			if (isAppInstalled(pkgName))
			{
				startActivity(getPackageManager().getLaunchIntentForPackage(pkgName));
			}
			else
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName)));
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		if (item.getItemId() == 1) {
			startActivity(new Intent(this, VideosActivity.class));
			// finish() removes this screen so going back does not return to it.
			finish();
		}
		return super.onOptionsItemSelected(item);

	}

	private void updateGridView()
	{
		Log.d("RecommendedApps", "updateGridView: ");
		// The cache check decides the mode and, as a side effect, refreshes the dynamic and group
		// lists.
		showingDynamicApps = isDynamicAppsDownloaded(this);
		RecommendedAppsAdapter adapter = new RecommendedAppsAdapter();
		gridView.setAdapter(adapter);
	}

	}
