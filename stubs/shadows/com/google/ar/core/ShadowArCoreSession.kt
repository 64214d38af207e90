// Robolectric shadow standing in for the ARCore device behind com.google.ar.core.Session: the
// session's constructor loads ARCore's native arcore_sdk_jni (shipped for arm64 devices only).
// Where that library cannot be loaded, the session reports the device as not compatible, the way
// ARCore reports a device without AR support; where it loads, the real constructor runs.
// Register it in robolectric.properties (shadows=...,com.google.ar.core.ShadowArCoreSession).
package com.google.ar.core

import android.content.Context
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(Session::class)
class ShadowArCoreSession {
    @RealObject
    private lateinit var realSession: Session

    @Implementation
    protected fun __constructor__(context: Context, features: Set<Session.Feature>) {
        val loaded = try {
            System.loadLibrary("arcore_sdk_jni")
            true
        } catch (e: UnsatisfiedLinkError) {
            false
        }
        if (!loaded) throw UnavailableDeviceNotCompatibleException("ARCore native library not available on this host")
        Shadow.invokeConstructor(
            Session::class.java, realSession,
            ClassParameter.from(Context::class.java, context),
            ClassParameter.from(Set::class.java, features),
        )
    }
}
