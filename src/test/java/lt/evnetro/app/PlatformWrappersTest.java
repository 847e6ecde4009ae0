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

import com.google.firebase.Timestamp$$ExternalSyntheticApiModelOutline0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlatformWrappersTest {

    @Test
    public void eachWrapperReturnsOrSetsWhatItWraps() {
        NotificationChannel channel = Timestamp$$ExternalSyntheticApiModelOutline0.m("id", "Vardas", NotificationManager.IMPORTANCE_LOW);
        assertEquals("id", channel.getId());
        assertEquals("Vardas", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());

        Region region = new Region(0, 0, 10, 10);
        AccessibilityNodeInfo.TouchDelegateInfo info = Timestamp$$ExternalSyntheticApiModelOutline0.m(
                Collections.singletonMap(region, new View(RuntimeEnvironment.getApplication())));
        assertEquals(1, info.getRegionCount());
        assertEquals(region, info.getRegionAt(0));

        ClassLoader parent = getClass().getClassLoader();
        assertEquals(parent, Timestamp$$ExternalSyntheticApiModelOutline0.m("", parent).getParent());

        EditorInfo editor = new EditorInfo();
        Timestamp$$ExternalSyntheticApiModelOutline0.m(editor, new String[]{"image/png"});
        assertArrayEquals(new String[]{"image/png"}, editor.contentMimeTypes);
        Timestamp$$ExternalSyntheticApiModelOutline0.m(editor, null);
        assertNull(editor.contentMimeTypes);
    }
}
