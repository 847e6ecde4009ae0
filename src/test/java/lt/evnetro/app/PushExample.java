/*
 * Acts out the platform's side of pushes as a JUnit run driven by system properties. A token goes
 * to the service's onNewToken; then a JSON array of messages, each with optional "data" and
 * "notification" objects, is delivered in order, and each newly shown notification is printed and
 * tapped. The running activity carries from tap to tap, so later taps can land in its onNewIntent.
 * Its static deliver, tap and loadedUrl helpers are shared with EvneTroMessagingServiceTest.
 */
package lt.evnetro.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Plays Google Play services' part and the user's tap: mvn -q test -Dtest=PushExample
 * -Dpush=examples/push.json -Dtoken=SOME_TOKEN (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

    @Test
    public void run() throws Exception {
        EvneTroMessagingService service = Robolectric.setupService(EvneTroMessagingService.class);
        String token = System.getProperty("token");
        if (token != null) {
            service.onNewToken(token);
            System.out.println("Token stored: " + service.getSharedPreferences("push", 0).getString("token", null)
                    + "; topics: " + FirebaseMessaging.getInstance().getTopics());
        }
        // Without a push file the run ends after the token step and passes with nothing played.
        if (System.getProperty("push") == null) return;
        JSONArray messages = new JSONArray(Files.readString(Paths.get(System.getProperty("push"))));
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        ActivityController<? extends Activity> running = null;
        for (int i = 0; i < messages.length(); i++) {
            JSONObject json = messages.getJSONObject(i);
            Map<String, String> data = new HashMap<>();
            // A message without "data" gets an empty map, and each value is read with getString,
            // so the data map holds strings only.
            JSONObject values = json.has("data") ? json.getJSONObject("data") : new JSONObject();
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.put(key, values.getString(key));
            }
            // optString with a null default keeps a missing title or body null instead of empty.
            JSONObject part = json.optJSONObject("notification");
            List<StatusBarNotification> shown = deliver(service, new RemoteMessage(data,
                    part == null ? null : new RemoteMessage.Notification(part.optString("title", null), part.optString("body", null))));
            // An empty list from deliver, as for a repeated id, prints "nothing new shown".
            System.out.println("Message " + (i + 1) + (shown.isEmpty() ? ": nothing new shown" : ":"));
            for (StatusBarNotification s : shown) {
                Notification n = s.getNotification();
                NotificationChannel channel = manager.getNotificationChannel(n.getChannelId());
                // Silent means any group alert behaviour other than GROUP_ALERT_ALL, such as the
                // summary-only one set when sound and vibration are both off.
                System.out.println("  id " + s.getId() + ", channel " + channel.getId() + " \"" + channel.getName()
                        + "\" importance " + channel.getImportance()
                        + "\n  title \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + "\", text \"" + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                        + "\"\n  priority " + n.priority + ", visibility " + n.visibility
                        + ", number " + n.number + ", channel sound " + channel.getSound()
                        + ", vibration " + channel.shouldVibrate()
                        + ", silent " + (n.getGroupAlertBehavior() != Notification.GROUP_ALERT_ALL));
                // Each shown notification is tapped at once, and running becomes the result, so
                // the next tap can reach this activity's onNewIntent.
                ActivityController<? extends Activity> opened = tap(n, running);
                System.out.println("  tap " + (opened == running ? "reached the running " : "opened ")
                        + opened.get().getClass().getSimpleName() + ", its WebView at " + loadedUrl(opened.get()));
                running = opened;
            }
        }
    }

    /** Hands the service a push; returns what the NotificationManager newly shows. */
    static List<StatusBarNotification> deliver(EvneTroMessagingService service, RemoteMessage message) {
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        // contains compares the Notification objects themselves, so a notification posted during
        // the call counts as new even if it reuses an earlier id.
        List<Notification> before = shadowOf(manager).getAllNotifications();
        service.onMessageReceived(message);
        List<StatusBarNotification> shown = new ArrayList<>();
        for (StatusBarNotification s : manager.getActiveNotifications()) {
            if (!before.contains(s.getNotification())) shown.add(s);
        }
        return shown;
    }

    /** Sends the content intent as a tap does: a new activity, or onNewIntent of a single-top one. */
    static ActivityController<? extends Activity> tap(Notification notification, ActivityController<? extends Activity> running) throws Exception {
        // Fires the PendingIntent; Robolectric records the activity it would start instead of
        // launching it, and the next line takes that intent off its queue.
        notification.contentIntent.send();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Needs the content intent to start an activity with an explicit component; otherwise
        // getNextStartedActivity gives null and this throws.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        // The running activity is reused only when its class matches and the intent asks for
        // single top; otherwise a new one is built and taken through setup.
        if (running != null && running.get().getClass() == activity && singleTop) return running.newIntent(intent);
        return Robolectric.buildActivity(activity, intent).setup();
    }

    static String loadedUrl(Activity activity) {
        // Expects the WebView to be the first child of the content frame, as MainActivity's
        // setContentView places it.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The last URL passed to loadUrl, as recorded by the shadow, or null if none.
        return shadowOf(webView).getLastLoadedUrl();
    }
}
