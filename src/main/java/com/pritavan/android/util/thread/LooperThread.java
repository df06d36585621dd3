/*
 * Thread that runs an Android message loop at lowest or default priority and takes work through a
 * Handler created inside run. Once the handler exists, run notifies waiters on the thread object.
 * post, postAtFront, removeCallback and quitLooper all dereference handler, so they must not be
 * called before that point.
 */
package com.pritavan.android.util.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

public class LooperThread extends Thread
{
    private Handler handler;
    private int priority;
    
    public LooperThread(boolean lowPriority)
    {
        priority = lowPriority ? Process.THREAD_PRIORITY_LOWEST : Process.THREAD_PRIORITY_DEFAULT;
    }
    
    public void quitLooper()
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs on this thread after the tasks already queued, so myLooper returns this
                // thread's looper.
                Looper.myLooper().quit();
            }

            public void citrus()
            {
            }
        });
    }
    
    public void post(Runnable runnable)
    {
        handler.post(runnable);
    }
    
    public void postAtFront(Runnable runnable)
    {
        handler.postAtFrontOfQueue(runnable);
    }
    
    public void removeCallback(Runnable runnable)
    {
        handler.removeCallbacks(runnable);
    }

    public void citrus()
    {
    }

    @Override
    public void run()
    {
        Process.setThreadPriority(priority);
        Looper.prepare();
        handler = new Handler();
        synchronized (LooperThread.this)
        {
            notifyAll();
        }
        Looper.loop();
    }
}
