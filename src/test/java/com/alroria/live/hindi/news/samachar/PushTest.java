/*
 * Robolectric tests for MyFirebaseMessagingService that feed hand-built RemoteMessages into
 * onMessageReceived. They check what ends up in the shadow NotificationManager, the order
 * listeners, shared preferences, the activity manager and toasts. A push whose "key" is
 * "notification" carries a JSON object under "notification" whose title, body, bigImage, action
 * and url shape the posted notification. Order pushes carry JSON under "data" and go to the static
 * listener list. AppProviders is started before each test, and the listener is removed after it,
 * because the static list would otherwise carry it into later tests.
 */
package com.alroria.live.hindi.news.samachar;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.alroria.live.hindi.news.samachar.ui.Activities.Splash;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.AppProviders;
import stubs.SheetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
    private final List<String> heard = new ArrayList<>();
    /**
     * Records each delivery as "action orderId", so the order test compares one string per call in
     * arrival order.
     */
    private final MyFirebaseMessagingService.OrderListener listener = (action, orderId) -> heard.add(action + " " + orderId);

    @Before
    public void startApp() throws Exception {
        AppProviders.start(context);
    }

    @After
    public void removeListener() {
        MyFirebaseMessagingService.getListeners().remove(listener);
    }

    /**
     * Pairs consecutive arguments as data key and value; an odd count throws
     * ArrayIndexOutOfBoundsException on the unpaired last key.
     */
    private static RemoteMessage push(String... keysAndValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            builder.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        return builder.build();
    }

    private Notification notificationFor(String json) {
        service.onMessageReceived(push("key", "notification", "notification", json));
        // getLatestWakeLock would be null if none was created, so this requires that handling the
        // push took a wake lock and had released it by the time onMessageReceived returned.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        List<Notification> shown = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        // The bad-JSON test calls this twice and still expects one, so a later notification has to
        // replace the earlier one rather than sit beside it.
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    private static Intent opens(Notification notification) {
        // Reads the intent saved inside the content PendingIntent, which is what a tap on the
        // notification would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void notificationPushPostsTitleTextAndOpensItsUrlWithTheBigPicture() throws Exception {
        // The image URL is served by SheetServer, so fetching the big picture stays inside the
        // test.
        String image = SheetServer.start() + "news.png";
        Notification notification = notificationFor("{\"title\":\"Breaking\",\"body\":\"Rain in Delhi\",\"bigImage\":\""
                + image + "\",\"action\":\"url\",\"url\":\"https://example.com/rain\"}");
        assertEquals("Breaking", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Rain in Delhi", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(context.getString(R.string.fcm_android_default_notification_channel_id), notification.getChannelId());
        assertEquals(Intent.ACTION_VIEW, opens(notification).getAction());
        assertEquals("https://example.com/rain", opens(notification).getDataString());
        // A non-empty bigImage gives BigPictureStyle; the next test shows that an empty one falls
        // back to BigTextStyle.
        assertEquals(Notification.BigPictureStyle.class.getName(),
                notification.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void notificationWithoutAUsableUrlOrWithBadJsonOpensSplash() {
        // Action "url" with an empty url counts as unusable, so the tap goes to Splash instead of
        // a browser.
        Notification notification = notificationFor(
                "{\"title\":\"T\",\"body\":\"B\",\"bigImage\":\"\",\"action\":\"url\",\"url\":\"\"}");
        assertEquals(Splash.class.getName(), opens(notification).getComponent().getClassName());
        assertEquals(Notification.BigTextStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));

        // Text that does not parse as JSON still posts a notification; it opens Splash and its
        // title is the empty string.
        notification = notificationFor("not json");
        assertEquals(Splash.class.getName(), opens(notification).getComponent().getClassName());
        assertEquals("", notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void orderPushReachesListenersOncePerOrderForTheTwoOrderActions() {
        MyFirebaseMessagingService.getListeners().add(listener);
        // The second ORDER_NEW_RESTAURANT for 17 is dropped, ORDER_DRIVER_PICKED for the same
        // order still passes, and ORDER_CANCELLED is never relayed. Order 19 arrives, so three
        // entries remain in arrival order.
        service.onMessageReceived(push("key", "ORDER_NEW_RESTAURANT", "data", "{\"orderId\":\"17\"}"));
        service.onMessageReceived(push("key", "ORDER_NEW_RESTAURANT", "data", "{\"orderId\":\"17\"}"));
        service.onMessageReceived(push("key", "ORDER_DRIVER_PICKED", "data", "{\"orderId\":\"17\"}"));
        service.onMessageReceived(push("key", "ORDER_CANCELLED", "data", "{\"orderId\":\"18\"}"));
        service.onMessageReceived(push("key", "ORDER_NEW_RESTAURANT", "data", "{\"orderId\":\"19\"}"));
        assertEquals(Arrays.asList("ORDER_NEW_RESTAURANT 17", "ORDER_DRIVER_PICKED 17", "ORDER_NEW_RESTAURANT 19"), heard);
    }

    @Test
    public void appCountsAsInBackgroundUnlessItsProcessIsInTheForeground() {
        ActivityManager activityManager = context.getSystemService(ActivityManager.class);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), Process.myPid(), new String[]{context.getPackageName()});
        // IMPORTANCE_FOREGROUND for this package's own pid reads as not in background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
        assertFalse(MyFirebaseMessagingService.isAppInBackground(context));

        // Changes the already registered process object in place, with no second setProcesses
        // call, and CACHED importance then reads as background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        assertTrue(MyFirebaseMessagingService.isAppInBackground(context));
    }

    @Test
    public void newTokenIsSavedAndALaterOneReplacesIt() {
        service.onNewToken("token-1");
        service.onNewToken("token-2");
        // Reads the file and key that onNewToken writes to; the second token overwrites the first
        // instead of being kept alongside it.
        assertEquals("token-2", context.getSharedPreferences("utils_restaurant_wat_to_eat_file_name", Context.MODE_PRIVATE)
                .getString("utils_restaurant_key_fcm_device_token", null));
    }

    @Test
    public void topicSubscriptionGoesToFirebaseAndAnEmptyTopicShowsTheToast() {
        // A named topic raises no toast, while an empty one shows exactly this message.
        MyFirebaseMessagingService.subscribeToTopic(context, "news");
        assertNull(ShadowToast.getLatestToast());
        MyFirebaseMessagingService.subscribeToTopic(context, "");
        assertEquals("Topic should not be null or empty", ShadowToast.getTextOfLatestToast());
    }
}
