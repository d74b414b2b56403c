/*
 * Robolectric tests for the video list screen. Each test starts it the way the launcher does,
 * through Splash, with Wi-Fi off so the pager keeps its built-in apps. Helpers find rows by their
 * shown title, read which drawable the heart was created from, and capture the intent a row tap
 * starts. The tests cover the bundled order, playback with and without the YouTube app, favorites
 * moving rows and lasting across restarts, the theme toggle and the more-apps menu item.
 */
package com.alroria.live.hindi.news.samachar.ui.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alroria.live.hindi.news.samachar.R;
import com.alroria.live.hindi.news.samachar.recommendedapps.RecommendedApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.InstalledApps;
import stubs.PhoneNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class VideoListTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> titles = Arrays.asList(context.getResources().getStringArray(R.array.video_titles));
    private final List<String> videoIds = Arrays.asList(context.getResources().getStringArray(R.array.video_ids));
    /**
     * Set by start(); close() dereferences it, so every test must call start() or teardown throws
     * NullPointerException.
     */
    private ActivityController<VideosActivity> controller;

    @Before
    public void offline() {
        PhoneNetwork.setWifi(context, false);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /** As the app starts: the launcher intent opens Splash, which opens the video list. */
    private VideosActivity start() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        // Splash has to finish so it is not left on the back stack under the list.
        assertTrue(splash.isFinishing());
        controller = Robolectric.buildActivity(VideosActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        return controller.get();
    }

    /**
     * Searches only laid-out children, so the title must be among the rows currently on screen;
     * otherwise the AssertionError names it.
     */
    private static View row(VideosActivity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.video_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title(list.getChildAt(i)).equals(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + title);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.movie_name)).getText().toString();
    }

    private static List<String> shownTitles(VideosActivity activity) {
        // Idles first so that list changes posted by a heart tap are laid out before the titles
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.video_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(title(list.getChildAt(i)));
        }
        return shown;
    }

    private static boolean shownAsFavorite(View row) {
        ImageView heart = row.findViewById(R.id.favouriteIV);
        // A row counts as favorite only when its heart came from ic_favorite; any other drawable
        // counts as plain.
        return shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite;
    }

    private String playedAfterTap(VideosActivity activity, String title) {
        row(activity, title).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Every play intent has to ask for fullscreen through the force_fullscreen extra.
        assertTrue(intent.getBooleanExtra("force_fullscreen", false));
        return intent.getDataString();
    }

    @Test
    public void launcherStartsSplashWhichOpensTheVideoList() {
        VideosActivity activity = start();
        assertEquals(Splash.class.getName(), context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
        assertTrue(activity.findViewById(R.id.video_list).isShown());
        assertTrue(activity.findViewById(R.id.listView1).isShown());
    }

    @Test
    public void listsTheBundledVideosNoneFavoriteAtFirst() {
        VideosActivity activity = start();
        assertEquals(titles, shownTitles(activity));
        for (String title : titles) {
            assertTrue(!shownAsFavorite(row(activity, title)));
        }
    }

    @Test
    public void tapPlaysTheRowsVideoInTheYouTubeAppWhenInstalledElseOnTheWeb() {
        VideosActivity activity = start();
        // Without the YouTube package a tap opens the web watch address; once it is installed, the
        // next tap uses the vnd.youtube: scheme with the row's own id.
        assertEquals("http://www.youtube.com/watch?v=" + videoIds.get(1), playedAfterTap(activity, titles.get(1)));
        InstalledApps.install(context, "com.google.android.youtube");
        assertEquals("vnd.youtube:" + videoIds.get(2), playedAfterTap(activity, titles.get(2)));
    }

    @Test
    public void heartMovesTheVideoAndTheFavoritesStayAcrossStarts() {
        VideosActivity activity = start();
        String first = titles.get(0), third = titles.get(2), fourth = titles.get(3);

        row(activity, fourth).findViewById(R.id.favouriteIV).performClick();
        // Hearting the fourth video moves it to the top and leaves the rest in bundled order,
        // indexes 3, 0, 1, 2, 4.
        assertEquals(Arrays.asList(fourth, first, titles.get(1), third, titles.get(4)), shownTitles(activity));
        assertEquals(Arrays.asList(fourth), VideosActivity.getFavorites(activity));
        // rows that moved play their own video, not the one now at their old position
        assertTrue(playedAfterTap(activity, fourth).endsWith(videoIds.get(3)));
        assertTrue(playedAfterTap(activity, first).endsWith(videoIds.get(0)));

        row(activity, third).findViewById(R.id.favouriteIV).performClick();
        // A newly hearted video goes above the earlier favorite.
        assertEquals(Arrays.asList(third, fourth, first, titles.get(1), titles.get(4)), shownTitles(activity));
        row(activity, fourth).findViewById(R.id.favouriteIV).performClick();
        // Unhearting sends a video to the very bottom rather than back to its bundled place, and
        // drops it from the saved list.
        assertEquals(Arrays.asList(third, first, titles.get(1), titles.get(4), fourth), shownTitles(activity));
        assertEquals(Arrays.asList(third), VideosActivity.getFavorites(activity));
        assertTrue(shownAsFavorite(row(activity, third)));
        assertTrue(!shownAsFavorite(row(activity, fourth)));

        controller.pause().stop().destroy();
        // A fresh start rebuilds the list from preferences, so only the third video is still
        // hearted.
        activity = start();
        assertTrue(shownAsFavorite(row(activity, third)));
        assertTrue(!shownAsFavorite(row(activity, fourth)));
    }

    @Test
    public void themeItemSwitchesBetweenDarkAndLightAndTheListFollows() {
        VideosActivity activity = start();
        View root = activity.findViewById(R.id.videos_root);
        TextView title = row(activity, titles.get(0)).findViewById(R.id.movie_name);
        // With no theme stored the screen is dark: black background and white titles.
        assertEquals(Color.BLACK, ((ColorDrawable) root.getBackground()).getColor());
        assertEquals(Color.WHITE, title.getCurrentTextColor());

        // Each click toggles the theme. Idling lets the adapter rebind, and the row is looked up
        // again because the old TextView may no longer be the one shown.
        shadowOf(activity).clickMenuItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VideosActivity.lightThemeValue, VideosActivity.getTheme(activity));
        assertEquals(Color.WHITE, ((ColorDrawable) root.getBackground()).getColor());
        title = row(activity, titles.get(0)).findViewById(R.id.movie_name);
        assertEquals(Color.BLACK, title.getCurrentTextColor());

        shadowOf(activity).clickMenuItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.BLACK, ((ColorDrawable) root.getBackground()).getColor());
        title = row(activity, titles.get(0)).findViewById(R.id.movie_name);
        assertEquals(Color.WHITE, title.getCurrentTextColor());
    }

    @Test
    public void moreAppsItemOpensTheMoreAppsScreen() {
        VideosActivity activity = start();
        // Menu item 2 only starts RecommendedApps; the list screen is not finished.
        shadowOf(activity).clickMenuItem(2);
        assertEquals(RecommendedApps.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
