package com.raltenex.android.blindbox

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The GIF library decodes in a native library built for Android devices, which the JVM host cannot
 * load. Under Robolectric its native calls answer defaults; this opens nothing and gives the decoder a 1x1 frame.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
class ShadowGifInfoHandle {
    companion object {
        @JvmStatic @Implementation fun __staticInitializer__() {}
    }

    @Implementation fun __constructor__(afd: android.content.res.AssetFileDescriptor) {}

    @Implementation fun getWidth() = 1

    @Implementation fun getHeight() = 1
}
