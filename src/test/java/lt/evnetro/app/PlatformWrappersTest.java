/*
 * Checks under Robolectric that each PlatformWrappers helper builds or sets exactly what it is
 * given, reading the result back through the platform's own getters and fields.
 */
package lt.evnetro.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Region;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import com.google.firebase.PlatformWrappers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlatformWrappersTest {

    @Test
    public void eachWrapperReturnsOrSetsWhatItWraps() {
        NotificationChannel channel = PlatformWrappers.notificationChannel("id", "Vardas", NotificationManager.IMPORTANCE_LOW);
        assertEquals("id", channel.getId());
        assertEquals("Vardas", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());

        Region region = new Region(0, 0, 10, 10);
        AccessibilityNodeInfo.TouchDelegateInfo info = PlatformWrappers.touchDelegateInfo(
                Collections.singletonMap(region, new View(RuntimeEnvironment.getApplication())));
        assertEquals(1, info.getRegionCount());
        assertEquals(region, info.getRegionAt(0));

        ClassLoader parent = getClass().getClassLoader();
        // An empty dex path still gives a loader; only its parent is checked.
        assertEquals(parent, PlatformWrappers.delegateLastClassLoader("", parent).getParent());

        EditorInfo editor = new EditorInfo();
        PlatformWrappers.setContentMimeTypes(editor, new String[]{"image/png"});
        assertArrayEquals(new String[]{"image/png"}, editor.contentMimeTypes);
        // Passing null must clear the array set just before, not leave it in place.
        PlatformWrappers.setContentMimeTypes(editor, null);
        assertNull(editor.contentMimeTypes);
    }
}
