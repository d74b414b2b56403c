/*
 * Robolectric tests for the recommended-apps pager on the video screen and for the RecommendedApps
 * grid. Wi-Fi state, installed packages and SheetServer are set through helper classes. With no
 * network the built-in arrays on RecommendedApps fill the views; with network the sheet rows take
 * over once their images are saved. The online test takes over AsyncTask's executor so the sheet
 * fetch and the image saving run one at a time, letting the test check what is shown in between.
 * The last test checks when saved apps count as fully downloaded.
 */
package com.alroria.live.hindi.news.samachar.recommendedapps;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alroria.live.hindi.news.samachar.R;
import com.alroria.live.hindi.news.samachar.ui.Activities.VideosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.InstalledApps;
import stubs.PhoneNetwork;
import stubs.SheetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class MoreAppsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs the main looper until the background work that the app started has shown its result. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times with 100 ms sleeps, about ten seconds, idling the main looper each
        // round so posted results arrive. It fails if the condition still does not hold.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The pager's pages in the order they are shown (the start command prints them too). */
    public static List<View> pages(ViewPager pager) {
        // ViewPager only creates pages near the current one; raising the offscreen limit to the
        // page count makes every page a child.
        pager.setOffscreenPageLimit(pager.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(pager.getChildAt(i));
        }
        // Children are ordered by when they were added, not by position, so sorting on the left
        // edge gives display order.
        pages.sort(Comparator.comparingInt(View::getLeft));
        return pages;
    }

    private static List<String> texts(List<View> views, int id) {
        List<String> texts = new ArrayList<>();
        for (View view : views) {
            texts.add(((TextView) view.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static List<View> gridRows(GridView grid) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Binds a fresh row for every position with no recycled view, so all rows exist even
            // if the grid has laid out fewer.
            rows.add(grid.getAdapter().getView(i, null, grid));
        }
        return rows;
    }

    @Test
    public void pagerShowsBuiltInAppsOfflineThenTheSheetAndTheMoreAppsScreenShowsWhatItSaved() throws Exception {
        PhoneNetwork.setWifi(context, false);
        ActivityController<VideosActivity> offline = Robolectric.buildActivity(VideosActivity.class).setup();
        ViewPager pager = offline.get().findViewById(R.id.listView1);
        List<View> pages = pages(pager);
        assertEquals(Arrays.asList(RecommendedApps.localAppNames), texts(pages, R.id.title_textView));
        assertEquals(Arrays.asList(RecommendedApps.localAppRatings), texts(pages, R.id.ratingTV));
        assertEquals(Arrays.asList(RecommendedApps.localAppDescriptions), texts(pages, R.id.dev_account_TV));
        // Offline, all four built-in apps show FREE because none of their packages is installed in
        // this test.
        assertEquals(Arrays.asList("FREE", "FREE", "FREE", "FREE"), texts(pages, R.id.statusTV));
        waitFor(() -> pager.getCurrentItem() == 1); // it scrolls by itself
        offline.pause().stop().destroy();

        SheetServer.start();
        PhoneNetwork.setWifi(context, true);
        InstalledApps.install(context, "com.example.recapps.rashifal");
        List<Runnable> tasks = new ArrayList<>();
        // Queues every AsyncTask instead of running it, so the test decides when the fetch and the
        // image saving happen.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<VideosActivity> online = Robolectric.buildActivity(VideosActivity.class).setup();
        VideosActivity activity = online.get();
        ViewPager sheetPager = activity.findViewById(R.id.listView1);
        Object builtIn = sheetPager.getAdapter();
        tasks.remove(0).run(); // fetches the sheet; the slider is left waiting
        // Idling delivers the fetch result on the main thread, which queues more tasks; the last
        // one queued is taken as the image saver.
        shadowOf(Looper.getMainLooper()).idle();
        Runnable saveImages = tasks.remove(tasks.size() - 1);
        // the sheet's row for this app itself is left out
        List<String> sheetTitles = Arrays.asList("Cricket Score Live", "Rashifal Daily", "Mausam Weather");
        // opened again before the images are saved, the pager shows the fetched apps
        ActivityController<VideosActivity> again = Robolectric.buildActivity(VideosActivity.class).setup();
        // A new activity already shows the fetched rows while sheetPager keeps its built-in
        // adapter, because saveImages has not run yet.
        assertEquals(sheetTitles, texts(pages(again.get().findViewById(R.id.listView1)), R.id.title_textView));
        again.pause().stop().destroy();
        // Restores normal AsyncTask execution so the saver and anything it posts run on the real
        // pool.
        ShadowPausedAsyncTask.overrideExecutor(null);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(saveImages);
        // The first online activity's pager swaps adapters only after the images are saved.
        waitFor(() -> sheetPager.getAdapter() != builtIn);
        pages = pages(sheetPager);
        assertEquals(sheetTitles, texts(pages, R.id.title_textView));
        assertEquals(Arrays.asList("4.7", "4.5", "4.6"), texts(pages, R.id.ratingTV));
        // The installed rashifal package makes its status INSTALLED, and the other two stay FREE.
        assertEquals(Arrays.asList("FREE", "INSTALLED", "FREE"), texts(pages, R.id.statusTV));

        sheetPager.setCurrentItem(0, false);
        // A tap on an app that is not installed opens its store page through a market: URI, while
        // a tap on an installed one launches that package.
        pages.get(0).findViewById(R.id.dummy_top_layoutLL).performClick();
        assertEquals("market://details?id=com.example.recapps.cricketscore",
                shadowOf(activity).getNextStartedActivity().getDataString());
        sheetPager.setCurrentItem(1, false);
        pages.get(1).findViewById(R.id.dummy_top_layoutLL).performClick();
        assertEquals("com.example.recapps.rashifal", shadowOf(activity).getNextStartedActivity().getPackage());

        // The grid screen opened after the save lists the same sheet apps in the same order and
        // with the same statuses.
        GridView grid = Robolectric.buildActivity(RecommendedApps.class).setup().get().findViewById(R.id.listView1);
        assertEquals(sheetTitles, texts(gridRows(grid), R.id.title_textView));
        assertEquals(Arrays.asList("FREE", "INSTALLED", "FREE"), texts(gridRows(grid), R.id.statusTV));
        online.pause().stop().destroy();
    }

    @Test
    public void moreAppsScreenShowsTheBuiltInAppsOpensThemAndGoesHome() {
        // Installing the second built-in package makes only that row INSTALLED and makes its tap
        // launch the app.
        InstalledApps.install(context, "com.example.recapps.indiancurrency");
        RecommendedApps activity = Robolectric.buildActivity(RecommendedApps.class).setup().get();
        GridView grid = activity.findViewById(R.id.listView1);
        List<View> rows = gridRows(grid);
        assertEquals(Arrays.asList(RecommendedApps.localAppNames), texts(rows, R.id.title_textView));
        assertEquals(Arrays.asList("FREE", "INSTALLED", "FREE", "FREE"), texts(rows, R.id.statusTV));

        grid.performItemClick(rows.get(1), 1, 0);
        assertEquals("com.example.recapps.indiancurrency", shadowOf(activity).getNextStartedActivity().getPackage());
        // A built-in app that is not installed opens the Play Store web address, unlike the
        // market: URI used for sheet apps.
        grid.performItemClick(rows.get(3), 3, 0);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.recapps.diwaliwishesandframes",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Menu item 1 on this screen starts VideosActivity and finishes RecommendedApps.
        shadowOf(activity).clickMenuItem(1);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideosActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedAppsLoadOnlyWhenEverySlotHasItsStoreEntryAndImage() throws Exception {
        // With nothing saved, both checks are false.
        assertFalse(MoreAppsFragment.loadSavedApps(context));
        assertFalse(RecommendedApps.isDynamicAppsDownloaded(context));

        // Two slots, each with a store entry and a name; loading needs an image file for every
        // slot counted by recAppsFilesLength.
        context.getSharedPreferences("DynamicRecApps", Context.MODE_PRIVATE).edit()
                .putInt("recAppsFilesLength", 2)
                .putString("recAppImage_playstore_url_0", "details?id=a").putString("app_name0", "A")
                .putString("recAppImage_playstore_url_1", "details?id=b").putString("app_name1", "B")
                .commit();
        assertTrue(new File(context.getFilesDir(), "recAppImage0.png").createNewFile());
        // Only image 0 exists, so both checks stay false; creating image 1 next makes both true.
        assertFalse(MoreAppsFragment.loadSavedApps(context));
        assertFalse(RecommendedApps.isDynamicAppsDownloaded(context));

        assertTrue(new File(context.getFilesDir(), "recAppImage1.png").createNewFile());
        assertTrue(MoreAppsFragment.loadSavedApps(context));
        assertTrue(RecommendedApps.isDynamicAppsDownloaded(context));
    }
}
