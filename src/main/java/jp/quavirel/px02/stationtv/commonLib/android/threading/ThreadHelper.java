package jp.quavirel.px02.stationtv.commonLib.android.threading;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.threading.ISynchronousEvent;
import jp.quavirel.px02.stationtv.commonLib.threading.SynchronousEvent;

/**
 * Implements useful methods to control threads.
 */
public final class ThreadHelper
{
    /* [Public] Methods */

    /**
     * Returns whether the current thread is the UI thread.
     *
     * @return
     *     {@code true} If called on the UI thread.<br>{@code false} otherwise.
     */
    public static final boolean isMain()
    {
        final Thread currentThread = Thread.currentThread();
        if (currentThread == null)
        {
            return false;
        }

        final Looper mainLooper = Looper.getMainLooper();
        if (mainLooper == null)
        {
            // Without a main looper, no thread counts as the UI thread.
            return false;
        }

        // This is true only on the thread that the main looper belongs to.
        return currentThread.equals(mainLooper.getThread());
    }


    /**
     * Creates a thread with a looper.
     *
     * @return
     *     If success to create a thread with a looper, this method returns {@link Looper} object.<br>Otherwise {@code null}.
     */
    public static final Looper newLooper()
    {
        return ThreadHelper.newLooper(null);
    }


    /**
     * Creates a thread with a looper.
     *
     * @param preTask
     *     A delegate to do something on the created thread before entering the loop.
     * @return
     *     If success to create a thread with a looper, this method returns {@link Looper} object.<br>Otherwise {@code null}.
     */
    public static final Looper newLooper(final IDelegate.IAction1<Looper> preTask)
    {
        final SynchronousEvent syncEvent = new SynchronousEvent(false, ISynchronousEvent.ResetMode.Auto);

        // This is set on the worker thread before the signal, so the caller reads it only after
        // the wait.
        final AtomicReference<Looper> looper = new AtomicReference<Looper>();
        // The pool thread becomes the looper thread and stays in Looper.loop until the returned
        // looper is quit. Ending the thread is left to the caller.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        // The order inside run matters. prepare must come before myLooper, preTask runs before the
        // looper is published, and the signal must come before loop, because loop does not return
        // until the looper is quit.
        executor.execute(new Runnable()
            {
                @Override
                public final void run()
                {
                    // Initialize looper for this thread.
                    Looper.prepare();

                    // Retrieve looper instance.
                    final Looper workerLooper = Looper.myLooper();

                    try
                    {
                        // Do something by preTask.
                        if (preTask != null)
                        {
                            // This runs on the new thread before any message is processed.
                            preTask.invoke(workerLooper);
                        }

                        // Results this.
                        looper.set(workerLooper);
                    }
                    finally
                    {
                        // Done task
                        syncEvent.signal();
                    }

                    // Processing messages until stop request.
                    Looper.loop();
                }
            });
        executor.shutdown();

        // Wait a task of initialize looper.
        syncEvent.await();

        // Retrieve result of initialized instance of looper.
        return looper.get();
    }


    /* [Private] Constructors */

    private ThreadHelper()
    {
    }
}
