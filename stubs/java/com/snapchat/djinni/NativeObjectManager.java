/* Stand-in for the djinni support library (not served): keeps the native handle of each proxy
   while the proxy lives. The stand-in native side allocates nothing, so nothing is freed. */
package com.snapchat.djinni;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class NativeObjectManager {
    private static final Map<Object, Long> HANDLES = Collections.synchronizedMap(new WeakHashMap<>());

    private NativeObjectManager() {}

    public static void register(Object proxy, long nativeRef) {
        HANDLES.put(proxy, nativeRef);
    }
}
