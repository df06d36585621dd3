/*
 * Checks that a LooperThread runs posted work on its own thread and that postAtFront jumps ahead
 * of work already queued. The first post blocks the looper on a latch, so the ordinary post and
 * the front post both wait in the queue before the latch is released.
 */
package com.pritavan.android.util.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LooperThreadTest
{
    @Test
    public void runsPostsOnItsOwnThreadFrontFirst() throws InterruptedException
    {
        final LooperThread looper = new LooperThread(true);
        // Started inside the monitor, as the widget drawer and the icon loader start it.
        synchronized (looper)
        {
            looper.start();
            // Start and wait happen inside one hold of the monitor; the thread is expected to
            // notify on the looper once ready, and since it needs the lock to do so, that notify
            // cannot come before this wait releases it.
            looper.wait();
        }
        final List<String> order = new ArrayList<>();
        final CountDownLatch blocked = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        looper.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Holds the looper thread here until the test has queued the other two posts.
                    blocked.await();
                }
                catch (InterruptedException e)
                {
                    throw new RuntimeException(e);
                }
            }
        });
        looper.post(new Runnable()
        {
            @Override
            public void run()
            {
                order.add(Thread.currentThread() == looper ? "last" : "wrong thread");
                done.countDown();
            }
        });
        // Queued after the "last" post but placed at the front, so it runs first once the blocker
        // returns.
        looper.postAtFront(new Runnable()
        {
            @Override
            public void run()
            {
                order.add("front");
            }
        });
        blocked.countDown();
        // The latch is counted down by the last post; five seconds bounds the wait if the looper
        // stalls.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        looper.quitLooper();
        looper.join(5000);
        // The list is read only after done.await, which orders the looper thread's writes before
        // this read.
        assertEquals("[front, last]", order.toString());
    }
}
