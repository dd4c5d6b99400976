/*
 * Starts Fresco through one shared instance; init must run before any SimpleDraweeView is
 * inflated, or that view cannot load its image.
 */
package app.core;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/** Starts the SDKs the app uses: Fresco for SimpleDraweeView images. */
public class SdkInitializer {
    private static final SdkInitializer INSTANCE = new SdkInitializer();

    public static SdkInitializer getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        Fresco.initialize(application);
    }
}
