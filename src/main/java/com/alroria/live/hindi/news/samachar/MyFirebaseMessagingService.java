/*
 * Receives push messages from Firebase Cloud Messaging and turns them into either a displayed
 * system notification or an order-status event. onMessageReceived holds a wake lock, then routes
 * on the data field "key": the value "notification" sends the JSON in "notification" to
 * sendNotificationFromJson, and anything else sends "data" to onOrderStatusPushReceived. That
 * handler drops repeats using the shared static receivedOrderIds map, informs registered
 * OrderListener objects for two order actions, and checks whether the app is in the foreground
 * before choosing a notification path. onNewToken stores each refreshed device token through
 * TokenStore.
 */
package com.alroria.live.hindi.news.samachar;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.alroria.live.hindi.news.samachar.prefs.TokenStore;
import com.alroria.live.hindi.news.samachar.ui.Activities.Splash;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Maps each key action to the order IDs already handled for it, so a repeated push for the
     * same pair is ignored; it is static, so it lasts as long as the process, and it is changed
     * inside the synchronized onOrderStatusPushReceived.
     */
    private static final HashMap<String, ArrayList<String>> receivedOrderIds = new HashMap<>();
    /**
     * Observers told about order actions; nothing in this class adds to it, so callers register by
     * adding to the list returned from getListeners, and the static list keeps each one reachable
     * until it is removed.
     */
    private static final ArrayList<OrderListener> listeners = new ArrayList<>();

    public static void showOrderNotification(Context context, String keyAction, String orderId) {
        Log.e(TAG, "sendNotification: application not sending any notifications");
    }

    /**
     * Builds and posts a notification from a JSON object with fields title, body, bigImage, action
     * and, when action is "url", url. Every field is read with getString, so the first missing
     * field throws and stops parsing, and the fields read before it keep their values. For
     * example, JSON lacking bigImage still shows its title and body, but with no picture and the
     * default tap target, because action is never read.
     */
    public static void sendNotificationFromJson(Context context, String notificationJson) {
        String title = "";
        String messageBody = "";
        String bigImage = "";
        Intent intent = null;
        try {
            JSONObject jsonObject = new JSONObject(notificationJson);
            title = jsonObject.getString("title");
            messageBody = jsonObject.getString("body");
            bigImage = jsonObject.getString("bigImage");
            String action = jsonObject.getString("action");
            // Only a non-empty url under action "url" gives a view intent for that address; any
            // other action leaves the intent null.
            if (action.equals("url")) {
                String url = jsonObject.getString("url");
                if (!url.isEmpty()) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendNotification: messageBody " + messageBody);
        // Fallback tap target: open the Splash activity, clearing any activities above an existing
        // instance of it.
        if (intent == null) {
            intent = new Intent(context, Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // Request code 0 with FLAG_ONE_SHOT, so the pending intent can be sent only once and every
        // notification built here uses the same request code.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
        // Sound is the bundled raw resource, addressed through an android.resource URI built from
        // the package name and resource ID.
        String uriString = "android.resource://com.alroria.live.hindi.news.samachar/" + R.raw.notification_sound;
        Log.d(TAG, "sendNotification: uriString " + uriString);
        Uri defaultSoundUri = Uri.parse(uriString);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = context.getString(R.string.fcm_android_default_notification_channel_id);
        // Android 8.0 and later require a channel; it is created on each call with the configured
        // ID, and the title passed to the constructor is replaced at once by the fixed name. Once
        // a channel exists the system keeps its original sound, so a new sound resource only takes
        // effect on a channel that does not yet exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(
                    channelId,
                    title, importance);
            mChannel.setName("FCM Channel");
            mChannel.setSound(defaultSoundUri, createAudioAttributes());
            mChannel.setDescription(messageBody);
            notificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        // When bigImage is set, the picture is downloaded synchronously on the calling thread and
        // the big-text style is swapped for a big-picture style with the body as summary; any
        // failure, such as a bad URL or network error, is only logged and the big-text style
        // stays.
        try {
            if (!bigImage.equals("")) {
                try (InputStream in = new URL(bigImage).openConnection().getInputStream()) {
                    Bitmap b = BitmapFactory.decodeStream(in);
                    notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(b).setSummaryText(messageBody));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Notification notification = notificationBuilder.build();
        // Also set on the Notification itself, which is what plays the sound on versions before
        // channels.
        notification.sound = defaultSoundUri;
        // Fixed notification ID 0, so each new notification replaces the one still shown.
        notificationManager.notify(0 /* ID of notification */, notification);
    }

    /**
     * Calls each registered listener in list order, on the thread that is handling the push.
     */
    private static void notifyListeners(String keyAction, String orderId) {
        if (MyFirebaseMessagingService.getListeners() != null) {
            for (OrderListener orderListener : MyFirebaseMessagingService.getListeners()) {
                orderListener.onOrderStatus(keyAction, orderId);
            }
        }
    }

    /**
     * Subscription is asynchronous; the outcome is only logged when the task completes, using
     * string resources that take the topic name. A null or empty name is rejected at once with a
     * log line and a short toast.
     */
    public static void subscribeToTopic(Context context, final String topicName) {
        if (topicName != null && !topicName.isEmpty()) {
            FirebaseMessaging.getInstance().subscribeToTopic(topicName)
                    .addOnCompleteListener(task -> {
                        String msg = context.getString(R.string.msg_subscribed, topicName);
                        if (!task.isSuccessful()) {
                            msg = context.getString(R.string.msg_subscribe_failed, topicName);
                        }
                        Log.d(TAG, msg);
                    });
        } else {
            Log.d(TAG, "Topic should not be null or empty");
            Toast.makeText(context, "Topic should not be null or empty", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves the new token through TokenStore and returns true whatever that call does.
     */
    public static boolean updateDeviceToken(Context context, String newDeviceToken) {
        Log.d(TAG, "updateDeviceToken: newDeviceToken " + newDeviceToken);
        TokenStore.saveToken(context, newDeviceToken);
        return true;
    }

    /**
     * Only the two order action values reach listeners; every other value is ignored.
     */
    private static void verifyAction(String keyAction, String orderId) {
        Log.d(TAG, "verifyAction: keyAction " + keyAction);
        Log.d(TAG, "verifyAction: orderId " + orderId);
        switch (keyAction) {
            case "ORDER_NEW_RESTAURANT":
            case "ORDER_DRIVER_PICKED":
                notifyListeners(keyAction, orderId);
            default:
                break;
        }
    }


    /**
     * Marks the channel sound as a notification sound, the usage setSound on a channel is given
     * here.
     */
    private static AudioAttributes createAudioAttributes() {
        AudioAttributes.Builder builder = new AudioAttributes.Builder();
        builder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
        return builder.build();
    }

    public static ArrayList<OrderListener> getListeners() {
        return listeners;
    }

    public static HashMap<String, ArrayList<String>> getReceivedOrderIds() {
        return receivedOrderIds;
    }

    /**
     * Treats the app as in the background unless shown otherwise. Above KitKat watch it looks for
     * a foreground process whose package list contains this app's package and returns false on the
     * first match; on older versions it compares the package of the top activity in the most
     * recent task. A missing ActivityManager leaves the answer true.
     */
    public static boolean isAppInBackground(Context mContext) {
        Log.d(TAG, "isAppIsInBackground: context.getPackageName() " + mContext.getPackageName());
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : processInfo.pkgList) {
                            Log.d(TAG, "isAppIsInBackground: activeProcess " + activeProcess);
                            if (activeProcess.equals(mContext.getPackageName())) {
                                isInBackground = false;
                                Log.d(TAG, "isAppIsInBackground: 2221 isInBackground " + isInBackground);
                                return false;
                            }
                        }
                    }
                }
            } else {
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                if (componentInfo != null) {
                    Log.d(TAG, "isAppIsInBackground: componentInfo.getClassName() " + componentInfo.getClassName());
                    Log.d(TAG, "isAppIsInBackground: componentInfo.toString() " + componentInfo.toString());
                    if (componentInfo.getPackageName().equals(mContext.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }
        Log.d(TAG, "isAppIsInBackground: isInBackground " + isInBackground);
        return isInBackground;
    }

    /**
     * Synchronized so the duplicate check and the update of receivedOrderIds run for one push at a
     * time. The order ID comes from the JSON field orderId; if parsing fails it stays empty and is
     * recorded as the empty string, so a later failed parse for the same action counts as a
     * repeat.
     */
    public static synchronized void onOrderStatusPushReceived(Context context, String keyAction, String orderDataJson) {
        Log.d(TAG, "onOrderStatusPushReceived: 8547859 keyAction " + keyAction);
        Log.d(TAG, "onOrderStatusPushReceived: 8547859 jsonData " + orderDataJson);
        String orderId = "";
        try {
            JSONObject json = new JSONObject("" + orderDataJson);
            orderId = json.getString("orderId");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (keyAction != null) {
            try {
                ArrayList<String> receivedOrders = receivedOrderIds.get("" + keyAction);
                // A repeat of an action and order ID pair seen before ends processing here, before
                // listeners or notifications.
                if (receivedOrders != null && !receivedOrders.isEmpty() && receivedOrders.contains(orderId)) {
                    Log.e(TAG, "onOrderStatusPushReceived: 8547859 already received order status push data");
                    return;
                }
                // Bounds memory by number of actions, not IDs: once more than ten actions are
                // stored the whole map is cleared. The list fetched above for this action is then
                // put back, so with eleven actions stored and a push for one of them, the map ends
                // with that single action holding its old IDs plus the new one.
                if (receivedOrderIds.size() > 10) {
                    MyFirebaseMessagingService.getReceivedOrderIds().clear();
                }
                if (receivedOrders == null) {
                    receivedOrders = new ArrayList<>();
                }
                receivedOrders.add("" + orderId);
                receivedOrderIds.put("" + keyAction, receivedOrders);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Listeners are informed first; if the app is in the background the order notification
            // path is taken and the method returns, while in the foreground control falls through
            // to the general check below, which repeats the background test.
            try {
                verifyAction(keyAction, orderId);
                if (isAppInBackground(context)) {
                    Log.d(TAG, "onMessageReceived: 8547859 isAppIsInBackground ");
                    showOrderNotification(context, keyAction, orderId);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached for a null action, or for a non-null action when the app was in the foreground
        // at the first check or its block threw.
        try {
            if (isAppInBackground(context)) {
                Log.d(TAG, "onMessageReceived: 8547859 isAppIsInBackground ");
                showNotification(context, keyAction);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showNotification(Context context, String keyAction) {
        Log.e(TAG, "sendNotification: application not sending any notifications");
    }

    /**
     * The wake lock is released once the message is handled; its 10-minute timeout is only a cap.
     * FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived: remoteMessage " + remoteMessage);
        PowerManager.WakeLock wakeLock = null;
        try {
            remoteMessage.getData();
            try {
                PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    wakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), TAG + ":MyWakeLock");
                }
                if (wakeLock != null) {
                    wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e(TAG, "Data 8547859 getData " + remoteMessage.getData());
            // A message whose key is "notification" is shown from its JSON and the method returns
            // at once; the finally block still releases the wake lock.
            String keyAction = remoteMessage.getData().get("key");
            if (keyAction != null) {
                if (keyAction.equals("notification")) {
                    String notificationData = remoteMessage.getData().get("notification");
                    sendNotificationFromJson(this, notificationData);
                    return;
                }
            }
            // Every other message, including one with no key, goes to the order handler with the
            // key value, which may be null.
            String jsonData = remoteMessage.getData().get("data");
            onOrderStatusPushReceived(this, keyAction, jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d(TAG, "onNewToken: s " + s);
        // Each refreshed token goes to updateDeviceToken, which saves it through TokenStore.
        updateDeviceToken(this, s);
    }

    /**
     * Implemented by code that wants order events; receives the action name and the parsed order
     * ID, which may be empty.
     */
    public interface OrderListener {
        void onOrderStatus(String keyAction, String orderId);
    }
}
