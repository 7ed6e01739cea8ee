/*
 * Checks EventBus's two delivery modes. A bus made with ThreadEnforcer.MAIN hands events to
 * subscribers on the main thread, while a bus made without an enforcer calls them on the posting
 * thread. getEventBus returns one bus per name. postFromAnotherThread registers a Listener, posts
 * from a new thread and joins it, so the threads the listener records show where delivery
 * happened.
 */
package com.selnotro.chameleon.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    /**
     * Otto calls on(String) for each String posted, and the list records the thread it was called
     * on.
     */
    public static class Listener {
        final List<Thread> threads = new ArrayList<>();

        @Subscribe
        public void on(String event) {
            threads.add(Thread.currentThread());
        }
    }

    private static Listener postFromAnotherThread(final EventBus bus) throws InterruptedException {
        Listener listener = new Listener();
        bus.register(listener);
        Thread poster = new Thread(new Runnable() {
            @Override
            public void run() {
                bus.post("hello");
            }
        });
        poster.start();
        // join makes sure the post has returned before any check runs.
        poster.join();
        return listener;
    }

    @Test
    public void mainBusDeliversOnTheUiThread() throws Exception {
        EventBus bus = EventBus.getEventBus("ui", ThreadEnforcer.MAIN);
        // Asking again by name without an enforcer returns the same bus.
        assertSame(bus, EventBus.getEventBus("ui"));
        Listener listener = postFromAnotherThread(bus);
        // Nothing has arrived yet, because the main bus queued the event for the main looper.
        assertTrue(listener.threads.isEmpty());
        // Running the main looper delivers the queued event.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Looper.getMainLooper().getThread(), listener.threads.get(0));
    }

    @Test
    public void otherBusesDeliverOnThePostingThread() throws Exception {
        EventBus bus = EventBus.getEventBus("any");
        // Different names give different buses.
        assertNotSame(bus, EventBus.getEventBus("other"));
        Listener listener = postFromAnotherThread(bus);
        assertEquals(1, listener.threads.size());
        assertTrue(listener.threads.get(0) != Looper.getMainLooper().getThread());
    }
}
