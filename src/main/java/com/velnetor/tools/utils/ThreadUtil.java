package com.velnetor.tools.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on a background pool or on the main thread.
 */
public class ThreadUtil {
    private static ThreadUtil instance;
    /**
     * A cached pool starts a new thread whenever none is idle, so tasks never wait in a queue.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so posted tasks run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ThreadUtil() {
    }

    public static synchronized ThreadUtil getInstance() {
        if (instance == null) {
            instance = new ThreadUtil();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public void runMainThread(Runnable runnable) {
        handler.post(runnable);
    }
}
