/*
 * Follows the real launch order. It starts SheetServer, turns Wi-Fi on and starts AppProviders
 * before any activity exists, then builds Splash from the package's launch intent. VideosActivity
 * is built from the intent Splash actually started, not from a hand-made one. The main looper is
 * polled until the pager's adapter object is replaced, and then the visible video titles and each
 * pager page's title, rating, description and status are printed.
 */
package com.alroria.live.hindi.news.samachar;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alroria.live.hindi.news.samachar.recommendedapps.MoreAppsTest;
import com.alroria.live.hindi.news.samachar.ui.Activities.Splash;
import com.alroria.live.hindi.news.samachar.ui.Activities.VideosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.AppProviders;
import stubs.PhoneNetwork;
import stubs.SheetServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test: starts the app under Robolectric as a phone's launcher
 * does, follows Splash to the screen it opens and prints what that screen shows, once the pager has
 * had the sheet from the stand-in sheet server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class Start {

    @Test
    public void start() throws Exception {
        SheetServer.start();
        Context context = RuntimeEnvironment.getApplication();
        PhoneNetwork.setWifi(context, true);
        AppProviders.start(context);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        // Uses the started intent so the run stays on whatever path Splash chooses; a null here
        // means Splash started nothing.
        Intent opened = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash opened " + opened.getComponent().getShortClassName()
                + (splash.isFinishing() ? " and finished" : ""));

        ActivityController<VideosActivity> controller =
                Robolectric.buildActivity(VideosActivity.class, opened).setup();
        VideosActivity videos = controller.get();
        ViewPager pager = videos.findViewById(R.id.listView1);
        // The pager first shows one adapter and gets a different object once the sheet has been
        // handled, so comparing references detects the switch.
        PagerAdapter firstAdapter = pager.getAdapter();
        // Waits at most 100 rounds of 100 ms, about ten seconds, and carries on printing the old
        // pages if the adapter never changes, since nothing asserts here.
        for (int i = 0; i < 100 && pager.getAdapter() == firstAdapter; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Videos:");
        RecyclerView list = videos.findViewById(R.id.video_list);
        // Only rows the RecyclerView has laid out are children, so rows below the configured 780dp
        // height would not be printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.movie_name);
            System.out.println("  " + title.getText());
        }

        System.out.println("Recommended apps (pager):");
        // Reuses the test helper that makes every page a child and sorts the pages left to right.
        for (View page : MoreAppsTest.pages(pager)) {
            System.out.println("  " + text(page, R.id.title_textView) + " | " + text(page, R.id.ratingTV)
                    + " | " + text(page, R.id.dev_account_TV) + " | " + text(page, R.id.statusTV));
        }
        // Takes the activity through pause, stop and destroy, as leaving the app would.
        controller.pause().stop().destroy();
    }

    private static CharSequence text(View page, int id) {
        // Throws if a page lacks the id or the view is not a TextView.
        return ((TextView) page.findViewById(id)).getText();
    }
}
