/*
 * Receives Firebase Cloud Messaging pushes and turns each data payload into a system notification
 * that opens MainActivity when tapped. onNewToken saves the registration token in the private
 * "push" preferences and subscribes to the "visi" topic. onMessageReceived first drops messages
 * whose id is already recorded in "shown_notifications". It then reads title, body, channel and
 * behaviour flags from the data map, falling back to the notification payload and fixed defaults.
 * Finally it creates the matching channel, builds a click intent and posts the notification, while
 * small helpers turn malformed or missing keys into defaults instead of failing.
 */
package lt.evnetro.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;
import java.util.Map;

public class EvneTroMessagingService extends FirebaseMessagingService {

    public static final String CHANNEL_ID = "evnetro_push";

    @Override
    public void onNewToken(String token) {
        getSharedPreferences("push", MODE_PRIVATE).edit().putString("token", token).apply();
        FirebaseMessaging.getInstance().subscribeToTopic("visi");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();

        // An explicit notification_id wins. Otherwise an older payload with message_id gets an id
        // built from its type: type "chat" and message_id "42" give "chat-42", and with no type
        // the id is "legacy-42". With neither key the id stays empty and duplicate checks are
        // skipped.
        String notificationId = value(data, "notification_id", "");
        if (notificationId.isEmpty()) {
            String legacyMessageId = value(data, "message_id", "");
            if (!legacyMessageId.isEmpty()) {
                notificationId = value(data, "type", "legacy") + "-" + legacyMessageId;
            }
        }
        // A repeated delivery of an id that was already shown stops here, before anything is
        // built.
        if (!notificationId.isEmpty() && wasNotificationShown(notificationId)) return;

        String fallbackTitle = "Top taksi";
        String fallbackBody = "";
        if (message.getNotification() != null) {
            if (message.getNotification().getTitle() != null) fallbackTitle = message.getNotification().getTitle();
            if (message.getNotification().getBody() != null) fallbackBody = message.getNotification().getBody();
        }

        // Data keys override the notification payload, which in turn overrides the fixed title and
        // the empty body.
        String title = value(data, "title", fallbackTitle);
        String body = value(data, "body", fallbackBody);

        // Any value other than 1, true or yes (case-insensitive) hides the real text, so "0" shows
        // the generic text. A missing or empty key counts as shown.
        boolean showContent = flag(value(data, "show_content", "1"), true);
        String visibleTitle = showContent ? title : "Top taksi";
        String visibleBody = showContent ? body : "Naujas pranešimas";

        // category falls back to type, then to "system", and channel falls back to category. So a
        // payload carrying only type "chat" lands on channel id "evnetro_chat".
        String category = value(data, "category", value(data, "type", "system"));
        String channel = value(data, "channel", category);
        String channelId = channelId(channel);

        boolean sound = flag(value(data, "sound", "1"), true);
        boolean vibration = flag(value(data, "vibration", "1"), true);
        // Only the literal "high" (any case) counts as high priority, and a missing key defaults
        // to high.
        boolean highPriority = "high".equalsIgnoreCase(value(data, "priority", "high"));
        // lockscreen is read first; show_lockscreen is used only when lockscreen is absent or
        // empty.
        boolean lockscreen = flag(value(data, "lockscreen", value(data, "show_lockscreen", "1")), true);
        // A non-numeric badge_count becomes 0, and a count of 0 or less adds no badge.
        int badgeCount = parseInt(value(data, "badge_count", "0"), 0);

        // On Android 8 and later, re-creating a channel that already exists does not reset its
        // sound or vibration. Those flags therefore take effect mainly the first time a channel id
        // is seen.
        createNotificationChannel(channelId, channel, highPriority, sound, vibration, lockscreen);

        String url = value(data, "action_url", value(data, "url", ""));
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!TextUtils.isEmpty(url)) {
            // A distinct action per url and id stops the system from treating intents for
            // different links as equal. Without it, FLAG_UPDATE_CURRENT could overwrite one
            // pending link's extras with another's.
            intent.setAction("lt.evnetro.app.NOTIFICATION_OPEN." + stableId(url + notificationId));
            intent.putExtra("open_url", url);
            intent.putExtra("action_url", url);
            intent.putExtra("click_url", url);
        }
        putExtra(intent, "notification_id", notificationId);
        putExtra(intent, "category", category);
        putExtra(intent, "object_type", value(data, "object_type", ""));
        putExtra(intent, "object_id", value(data, "object_id", ""));
        putExtra(intent, "action_route", value(data, "action_route", ""));
        if (badgeCount > 0) intent.putExtra("badge_count", badgeCount);

        // With an id, the request code and notification number are derived from that id, so the
        // same id reuses the same slot. Without an id, the current time masked to a non-negative
        // int gives a number that is usually unique.
        int requestCode = !notificationId.isEmpty() ? stableId(notificationId) : (int) (System.currentTimeMillis() & Integer.MAX_VALUE);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(visibleTitle)
                .setContentText(visibleBody)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(visibleBody))
                .setAutoCancel(true)
                .setPriority(highPriority ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT)
                .setVisibility(lockscreen ? NotificationCompat.VISIBILITY_PUBLIC : NotificationCompat.VISIBILITY_PRIVATE)
                .setContentIntent(pendingIntent);

        if (badgeCount > 0) builder.setNumber(badgeCount);
        // Both disabled means a fully silent notification; otherwise only the disabled one is
        // suppressed. On Android 8 and later the channel's settings govern sound and vibration
        // rather than these builder calls.
        if (!sound && !vibration) builder.setSilent(true);
        else {
            if (!sound) builder.setSound(null);
            if (!vibration) builder.setVibrate(new long[]{0});
        }

        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.notify(requestCode, builder.build());

        // The id is recorded only after notify, so a message that fails before this point can
        // still be shown if it is delivered again.
        if (!notificationId.isEmpty()) rememberNotificationShown(notificationId);
    }

    private void createNotificationChannel(String channelId, String channelName, boolean highPriority, boolean sound, boolean vibration, boolean lockscreen) {
        // Channels exist only from API 26, so earlier versions rely on the builder settings alone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        int importance = highPriority ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(channelId, readableChannelName(channelName), importance);
        channel.setDescription("Top taksi pranešimai");
        channel.enableVibration(vibration);
        if (!sound) channel.setSound(null, null);
        channel.setLockscreenVisibility(lockscreen ? Notification.VISIBILITY_PUBLIC : Notification.VISIBILITY_PRIVATE);
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    private String channelId(String channel) {
        // Lower-cases the name and turns anything outside a-z, 0-9, "_" and "-" into "_". For
        // example, "Chat Room" becomes "evnetro_chat_room".
        String id = channel == null ? "" : channel.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_\\-]", "_");
        // An empty or null name falls back to "system", giving "evnetro_system".
        if (id.isEmpty()) id = "system";
        return "evnetro_" + id;
    }

    /**
     * Known names get fixed labels, and any other name is prefixed. For example, "promo" is
     * labelled "Top taksi · promo".
     */
    private String readableChannelName(String name) {
        if ("chat".equals(name)) return "Pokalbiai";
        if ("documents".equals(name)) return "Dokumentai";
        if ("admin_app".equals(name)) return "Admin Apps";
        if ("system".equals(name)) return "Vidiniai sistemos pranešimai";
        return "Top taksi · " + name;
    }

    /**
     * A missing key and an empty value are both treated as absent and return the fallback.
     */
    private String value(Map<String, String> data, String key, String fallback) {
        String value = data.get(key);
        return value == null || value.isEmpty() ? fallback : value;
    }

    private boolean flag(String value, boolean fallback) {
        if (value == null || value.isEmpty()) return fallback;
        return "1".equals(value) || "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value);
    }

    /**
     * Any parse failure, including a null or out-of-range string, returns the fallback.
     */
    private int parseInt(String value, int fallback) {
        try { return Integer.parseInt(value); } catch (Exception ignored) { return fallback; }
    }

    /**
     * Numeric strings map to their own value with the sign bit masked off, so "42" gives 42. Any
     * other string uses the absolute value of its hash code.
     */
    private int stableId(String value) {
        try {
            long n = Long.parseLong(value);
            return (int) (n & Integer.MAX_VALUE);
        } catch (Exception ignored) {
            return Math.abs(value.hashCode());
        }
    }

    private void putExtra(Intent intent, String key, String value) {
        if (value != null && !value.isEmpty()) intent.putExtra(key, value);
    }

    /**
     * Each id is stored as the boolean key "n_" plus the id, and this class never removes those
     * entries.
     */
    private boolean wasNotificationShown(String notificationId) {
        return getSharedPreferences("shown_notifications", MODE_PRIVATE).getBoolean("n_" + notificationId, false);
    }

    private void rememberNotificationShown(String notificationId) {
        getSharedPreferences("shown_notifications", MODE_PRIVATE).edit().putBoolean("n_" + notificationId, true).apply();
    }
}
