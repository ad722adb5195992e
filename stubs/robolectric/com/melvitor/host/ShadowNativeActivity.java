/*
 * Host stand-in: a Robolectric shadow of android.app.NativeActivity. Its own onCreate loads the
 * native code through the app's BaseDexClassLoader, which Robolectric's class loader is not, and
 * fails; here onCreate runs Activity's own instead, so that a NativeActivity subclass starts and
 * goes through its lifecycle. No native code is started by it. Registered in robolectric.properties.
 */
package com.melvitor.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
    @RealObject private NativeActivity realNativeActivity;

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        reflector(ActivityReflector.class, realNativeActivity).onCreate(savedInstanceState);
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}
