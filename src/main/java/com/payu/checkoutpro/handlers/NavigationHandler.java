package com.payu.checkoutpro.handlers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.payu.checkoutpro.listeners.FragmentListener;

import kotlin.jvm.functions.Function0;

/**
 * Creates fragments on a background thread named "payu_navigation_handler" and hands each result
 * to the listener on the main thread.
 */
public final class NavigationHandler {
    public Handler workerHandler;
    public FragmentListener listener;
    public Handler mainHandler;

    public NavigationHandler(FragmentListener listener) {
        this.listener = listener;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs on the main looper. The listener, if set, gets the fragment first. Then the worker
     * looper is quit with quitSafely, which still runs messages already due, and its handler is
     * dropped, so that the next navigate starts a new worker thread.
     */
    public static final void deliverFragment(NavigationHandler navigationHandler, Fragment frag) {
        FragmentListener listener = navigationHandler.listener;
        if (listener != null) {
            listener.onFragment(frag);
        }
        Handler worker = navigationHandler.workerHandler;
        if (worker != null) {
            Looper looper = worker.getLooper();
            if (looper != null) {
                looper.quitSafely();
            }
            navigationHandler.workerHandler = null;
        }

    }

    /**
     * Runs on the worker thread, so the factory is invoked off the main thread. Only the delivery
     * is posted to the main looper.
     */
    public static final void postFragment(kotlin.jvm.functions.Function0 factory, NavigationHandler navigationHandler) {
        Fragment frag = (Fragment) factory.invoke();

        navigationHandler.mainHandler.post(() -> {
            deliverFragment(navigationHandler, frag);
        });

    }

    public final void navigate(kotlin.jvm.functions.Function0 factory) {
        // The worker thread is created on first use. start must come before getLooper, which
        // blocks until the thread's looper exists.
        if (workerHandler == null) {
            HandlerThread workThread = new HandlerThread("payu_navigation_handler");
            workThread.start();
            Looper looper = workThread.getLooper();
            workerHandler = new Handler(looper);
        }
        Handler worker = workerHandler;
        if (worker != null) {
            worker.post(() -> {
                postFragment(factory, this);
            });
        }
    }
}
