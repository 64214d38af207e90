/* Stand-in for the djinni support library (not served): the producing side of a Future. */
package com.snapchat.djinni;

public class Promise<T> {
    private final Future<T> future = new Future<>();

    public void setValue(T value) {
        future.value.complete(value);
    }

    public Future<T> getFuture() {
        return future;
    }
}
