/*
 * Builds the video list from two parallel string-array resources and marks each item as a favorite
 * when its title is in the saved favorites list. It then hands the items to VideoAdapter in a
 * vertical RecyclerView. Theme and favorites are read and written through PreferenceHelper under
 * fixed keys, and the static helpers let any Activity reach them. The options menu either toggles
 * the theme, repainting the root and rebinding every row, or opens RecommendedApps.
 */
package com.alroria.live.hindi.news.samachar.ui.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alroria.live.hindi.news.samachar.PreferenceHelper;
import com.alroria.live.hindi.news.samachar.R;
import com.alroria.live.hindi.news.samachar.VideoItem;
import com.alroria.live.hindi.news.samachar.adapter.VideoAdapter;
import com.alroria.live.hindi.news.samachar.recommendedapps.RecommendedApps;

import java.util.ArrayList;

/**
 * The video list, with the recommended-apps pager above it (see activity_videos). The videos are
 * the bundled arrays video_titles and video_ids; favorites and the theme live in the default
 * preferences.
 */
public class VideosActivity extends AppCompatActivity {

    public static final String lightThemeValue = "light";
    private static final String darkThemeValue = "dark";
    private static final String themeKey = "theme";
    private static final String favoritesKey = "favorites";

    private VideoAdapter adapter;

    /**
     * Favorites are matched by title, not by video id, because onCreate compares each item's title
     * against this list; renaming an entry in video_titles unmarks it.
     */
    public static ArrayList<String> getFavorites(Activity activity) {
        return new PreferenceHelper(activity).getList(favoritesKey);
    }

    public static void saveFavorites(Activity activity, ArrayList<String> favorites) {
        new PreferenceHelper(activity).putList(favoritesKey, favorites);
    }

    /**
     * "" until a theme is chosen, which counts as dark.
     */
    public static String getTheme(Activity activity) {
        return new PreferenceHelper(activity).getString(themeKey);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos);

        String[] titles = getResources().getStringArray(R.array.video_titles);
        String[] videoIds = getResources().getStringArray(R.array.video_ids);
        ArrayList<String> favorites = getFavorites(this);
        ArrayList<VideoItem> videos = new ArrayList<>();
        // The loop runs over titles.length, so video_ids needs at least as many entries as
        // video_titles. Extra ids are ignored, and a shorter ids array throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < titles.length; i++) {
            VideoItem item = new VideoItem(titles[i], videoIds[i]);
            item.favorite = favorites.contains(item.title);
            videos.add(item);
        }

        RecyclerView videoList = findViewById(R.id.video_list);
        videoList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VideoAdapter(this, videos);
        videoList.setAdapter(adapter);
        // Paints the root from the stored theme before the first frame; the theme menu item calls
        // this again after each toggle.
        applyBackground();
    }

    /**
     * False hands the video on to VideoAdapter, which opens the YouTube app or the web page.
     */
    public boolean playVideo(String videoId) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item ids 1 and 2 are the values onOptionsItemSelected compares against, and the order
        // values put the theme entry before the more-apps entry.
        menu.add(0, 1, 1, R.string.menu_theme);
        menu.add(0, 2, 2, R.string.menu_more_apps);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            // Any value other than "light", including the empty string stored before any choice,
            // counts as dark, so the first toggle gives "light" and the next gives "dark".
            String theme = lightThemeValue.equals(getTheme(this)) ? darkThemeValue : lightThemeValue;
            new PreferenceHelper(this).putString(themeKey, theme);
            applyBackground();
            // Rebinds every row so the adapter can recolour the titles for the new theme; without
            // it only the background would change.
            adapter.notifyDataSetChanged();
            return true;
        }
        if (item.getItemId() == 2) {
            startActivity(new Intent(this, RecommendedApps.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void applyBackground() {
        // Only the exact value "light" gives white; both "dark" and the unset value give black.
        boolean light = lightThemeValue.equals(getTheme(this));
        findViewById(R.id.videos_root).setBackgroundColor(light ? Color.WHITE : Color.BLACK);
    }
}
