/* Stand-in for the djinni support library (not served): the result of a Promise, waited for with a timeout. */
package com.snapchat.djinni;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class Future<T> {
    final CompletableFuture<T> value = new CompletableFuture<>();

    public T get() throws InterruptedException, ExecutionException {
        return value.get();
    }

    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return value.get(timeout, unit);
    }
}
