/*
 * Drives the messaging service under Robolectric: most tests build data-only payloads with send,
 * pass them through PushExample.deliver and check what the NotificationManager newly shows, down
 * to channel, alert, priority, visibility and badge settings. JUnit makes a fresh instance for
 * each test, so service and manager start over in each test, while ids shown earlier in a test
 * still count for its later sends.
 */
package lt.evnetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EvneTroMessagingServiceTest {

    private final EvneTroMessagingService service = Robolectric.setupService(EvneTroMessagingService.class);
    private final NotificationManager manager = service.getSystemService(NotificationManager.class);

    @Test
    public void newTokenIsStoredAndSubscribesToVisi() {
        service.onNewToken("token-1");
        assertEquals("token-1", service.getSharedPreferences("push", 0).getString("token", null));
        // The topic set only grows, so this checks that "visi" is among the topics, not that it is
        // the only one.
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("visi"));
    }

    @Test
    public void pushIsShownUnderItsIdOnItsCategoryChannel() {
        Notification n = send("notification_id", "12345", "title", "Sveiki", "body", "Tekstas", "category", "chat", "url", "https://evnetro.lt/a");
        assertEquals(n, shadowOf(manager).getNotification(12345));
        assertEquals("Sveiki / Tekstas", content(n));
        assertEquals("lt.evnetro.app:drawable/ic_notification", service.getResources().getResourceName(n.getSmallIcon().getResId()));
        NotificationChannel channel = channel(n);
        assertEquals("evnetro_chat Pokalbiai", channel.getId() + " " + channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        // The tap intent must carry the url under "open_url", the extra MainActivity loads.
        assertEquals("https://evnetro.lt/a", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("open_url"));
    }

    @Test
    public void tapOpensMainActivityAndASecondTapReachesItsOnNewIntent() throws Exception {
        // With nothing running, the first tap builds MainActivity; the second must return that
        // same controller, which means its intent went to onNewIntent.
        ActivityController<? extends Activity> activity = PushExample.tap(send("notification_id", "1", "url", "https://evnetro.lt/a"), null);
        assertEquals(MainActivity.class, activity.get().getClass());
        assertEquals("https://evnetro.lt/a", PushExample.loadedUrl(activity.get()));
        assertEquals(activity, PushExample.tap(send("notification_id", "2", "url", "https://evnetro.lt/b"), activity));
        assertEquals("https://evnetro.lt/b", PushExample.loadedUrl(activity.get()));
    }

    @Test
    public void repeatedIdsAreShownOnceAndMessagesWithoutIdEveryTime() {
        // Only the first send with id 7 shows anything. The test also expects type chat with
        // message_id 42 to repeat the earlier "chat-42", and a lone message_id 42 to repeat
        // "legacy-42", while messages without any id show every time.
        assertNotNull(send("notification_id", "7"));
        assertNull(send("notification_id", "7"));
        assertNotNull(send("notification_id", "chat-42"));
        assertNull(send("type", "chat", "message_id", "42"));
        assertNotNull(send("notification_id", "legacy-42"));
        assertNull(send("message_id", "42"));
        assertNotNull(send("title", "be id"));
        assertNotNull(send("title", "be id"));
    }

    @Test
    public void contentIsHiddenOrTakenFromTheNotificationPart() {
        // With show_content "0", the sent title and body are replaced by the fixed "Top taksi" and
        // "Naujas pranešimas".
        assertEquals("Top taksi / Naujas pranešimas", content(send("show_content", "0", "title", "Slapta", "body", "Slapta")));
        Map<String, String> data = new HashMap<>();
        data.put("body", "Iš duomenų");
        RemoteMessage message = new RemoteMessage(data, new RemoteMessage.Notification("Antraštė", "Iš pranešimo"));
        // The data body wins over the notification part's body, while the title, absent from data,
        // comes from the notification part.
        assertEquals("Antraštė / Iš duomenų", content(PushExample.deliver(service, message).get(0).getNotification()));
    }

    @Test
    public void channelComesFromCategoryThenTypeThenSystem() {
        assertEquals("Dokumentai", channel(send("category", "documents", "type", "chat")).getName());
        assertEquals("Admin Apps", channel(send("type", "admin_app")).getName());
        NotificationChannel system = channel(send("title", "x"));
        assertEquals("evnetro_system Vidiniai sistemos pranešimai", system.getId() + " " + system.getName());
        // The channel key adds a lowercased, underscored suffix to the id and names the channel
        // after it: "Chat Room" becomes evnetro_chat_room.
        NotificationChannel room = channel(send("category", "chat", "channel", "Chat Room"));
        assertEquals("evnetro_chat_room Top taksi · Chat Room", room.getId() + " " + room.getName());
    }

    @Test
    public void soundAndVibrationSettings() {
        // Each case uses a new category and so gets a fresh channel, because a channel's sound and
        // vibration are fixed once it is created. Both off gives GROUP_ALERT_SUMMARY, which
        // silences this lone notification.
        assertEquals(Notification.GROUP_ALERT_SUMMARY, send("category", "a", "sound", "0", "vibration", "false").getGroupAlertBehavior());
        NotificationChannel noSound = channel(send("category", "b", "sound", "no"));
        assertNull(noSound.getSound());
        assertTrue(noSound.shouldVibrate());
        // Turning off vibration alone keeps the channel sound and leaves the notification alerting
        // in full.
        Notification noVibration = send("category", "c", "vibration", "0");
        assertFalse(channel(noVibration).shouldVibrate());
        assertNotNull(channel(noVibration).getSound());
        assertEquals(Notification.GROUP_ALERT_ALL, noVibration.getGroupAlertBehavior());
    }

    @Test
    public void priorityLockscreenAndBadge() {
        // "normal" gives default priority and importance, lockscreen "1" outranks show_lockscreen
        // "0" for public visibility, and badge_count "3" becomes number 3.
        Notification normal = send("category", "d", "priority", "normal", "lockscreen", "1", "show_lockscreen", "0", "badge_count", "3");
        assertEquals(Notification.PRIORITY_DEFAULT, normal.priority);
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel(normal).getImportance());
        assertEquals(Notification.VISIBILITY_PUBLIC, normal.visibility);
        assertEquals(3, normal.number);
        // Without a priority the notification is high priority; show_lockscreen "0" alone gives
        // private visibility, and a badge_count that is not a number gives 0.
        Notification hidden = send("category", "e", "show_lockscreen", "0", "badge_count", "daug");
        assertEquals(Notification.PRIORITY_HIGH, hidden.priority);
        assertEquals(Notification.VISIBILITY_PRIVATE, hidden.visibility);
        assertEquals(0, hidden.number);
    }

    /** Sends a data message; returns the notification that it newly shows, or null. */
    private Notification send(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Pairs each key with the value after it; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        // Only the first newly shown notification is kept.
        return PushExample.deliver(service, new RemoteMessage(data, null)).stream().findFirst().map(s -> s.getNotification()).orElse(null);
    }

    private NotificationChannel channel(Notification n) {
        // Null if the service made no channel with that id.
        return manager.getNotificationChannel(n.getChannelId());
    }

    private static String content(Notification n) {
        // Joins title and text as "title / text", so a missing part reads "null".
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }
}
