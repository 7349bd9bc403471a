/*
 * Robolectric tests of NavigationHandler: a supplier passed to navigate runs on a worker thread
 * named payu_navigation_handler, and the fragment it returns reaches the handler's listener on the
 * main thread. Deliveries are posted to the main looper, so the tests idle it while they wait.
 */
package com.payu.checkoutpro.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationHandlerTest {
    private static void awaitDeliveries(List<Fragment> delivered, int count) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper each pass so
        // posted deliveries run; on time-out it just returns and the caller's asserts fail.
        for (int wait = 0; delivered.size() < count && wait < 500; wait++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Each navigate constructs its fragment on the worker thread and delivers it on the main one. */
    @Test
    public void deliversEveryFragmentOnTheMainThread() throws InterruptedException {
        Thread main = Looper.getMainLooper().getThread();
        List<Fragment> delivered = new ArrayList<>();
        List<Thread> deliveredOn = new ArrayList<>();
        List<Fragment> built = new ArrayList<>();
        List<Thread> builtOn = new ArrayList<>();
        // The listener records each fragment and the thread it arrived on.
        NavigationHandler handler = new NavigationHandler(fragment -> {
            delivered.add(fragment);
            deliveredOn.add(Thread.currentThread());
        });

        for (int i = 1; i <= 3; i++) {
            handler.navigate(() -> {
                // Runs on the worker, so its thread and fragment are recorded there.
                builtOn.add(Thread.currentThread());
                built.add(new Fragment());
                return built.get(built.size() - 1);
            });
            // Each round waits for its own delivery, so every navigate after the first is checked
            // as well.
            awaitDeliveries(delivered, i);
            assertEquals(i, delivered.size());
            assertSame(built.get(i - 1), delivered.get(i - 1));
            assertNotEquals(main, builtOn.get(i - 1));
            assertEquals("payu_navigation_handler", builtOn.get(i - 1).getName());
            assertSame(main, deliveredOn.get(i - 1));
        }
    }

    /** The first delivery quits the worker, but what was asked for before it still comes. */
    @Test
    public void fragmentsAskedForTogetherAreAllDelivered() throws InterruptedException {
        List<Fragment> delivered = new ArrayList<>();
        NavigationHandler handler = new NavigationHandler(delivered::add);
        Fragment first = new Fragment();
        Fragment second = new Fragment();
        handler.navigate(() -> first);
        // Both requests are queued before either is delivered.
        handler.navigate(() -> second);
        awaitDeliveries(delivered, 2);
        assertEquals(Arrays.asList(first, second), delivered);
    }
}
