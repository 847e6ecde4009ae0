/*
 * Gathers factories and a setter for platform types (notification channels, touch-delegate
 * accessibility info, delegate-last class loaders, editor content MIME types) behind one object;
 * @JvmStatic lets Java callers use them as static methods.
 */
package com.google.firebase

import android.app.NotificationChannel
import android.graphics.Region
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.EditorInfo
import dalvik.system.DelegateLastClassLoader

// Helpers that wrap newer platform APIs in one place.
object PlatformWrappers {
    @JvmStatic
    fun notificationChannel(
        id: String,
        name: CharSequence,
        importance: Int,
    ): NotificationChannel = NotificationChannel(id, name, importance)

    @JvmStatic
    fun touchDelegateInfo(targetMap: Map<Region, View>): AccessibilityNodeInfo.TouchDelegateInfo =
        AccessibilityNodeInfo.TouchDelegateInfo(targetMap)

    /**
     * The returned loader searches dexPath before asking parent for a class.
     */
    @JvmStatic
    fun delegateLastClassLoader(
        dexPath: String,
        parent: ClassLoader,
    ): DelegateLastClassLoader = DelegateLastClassLoader(dexPath, parent)

    @JvmStatic
    fun m() {}

    @JvmStatic
    fun setContentMimeTypes(
        info: EditorInfo,
        contentMimeTypes: Array<String>?,
    ) {
        // A null array is stored as given rather than replaced by an empty one.
        info.contentMimeTypes = contentMimeTypes
    }
}
