package com.payu.checkoutpro.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationHandlerTest {
    /** Each navigate builds its fragment on the worker thread and delivers it on the main one. */
    @Test
    public void deliversEveryFragmentOnTheMainThread() throws InterruptedException {
        Thread main = Looper.getMainLooper().getThread();
        List<Fragment> delivered = new ArrayList<>();
        List<Thread> deliveredOn = new ArrayList<>();
        List<Thread> builtOn = new ArrayList<>();
        NavigationHandler handler = new NavigationHandler(fragment -> {
            delivered.add(fragment);
            deliveredOn.add(Thread.currentThread());
        });

        for (int i = 1; i <= 3; i++) {
            Fragment fragment = new Fragment();
            handler.navigate(() -> {
                builtOn.add(Thread.currentThread());
                return fragment;
            });
            for (int wait = 0; delivered.size() < i && wait < 500; wait++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(i, delivered.size());
            assertSame(fragment, delivered.get(i - 1));
            assertNotEquals(main, builtOn.get(i - 1));
            assertEquals("payu_navigation_handler", builtOn.get(i - 1).getName());
            assertSame(main, deliveredOn.get(i - 1));
        }
    }
}
