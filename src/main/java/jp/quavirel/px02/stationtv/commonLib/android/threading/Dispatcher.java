package jp.quavirel.px02.stationtv.commonLib.android.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.Utility;
import jp.quavirel.px02.stationtv.commonLib.threading.ISynchronousEvent;
import jp.quavirel.px02.stationtv.commonLib.threading.SynchronousEvent;

/**
 * Provides support for method invocations on a {@link Looper} that was obtained from a different thread.
 */
public final class Dispatcher
{
    /* [Public] Methods */

    /**
     * Executes a method on the main looper thread.
     *
     * @param action
     *     A delegate to invoke through the main {@link Looper}.
     * @return
     *     {@code true} if the invoked delegate was completed.<br>{@code false} if it did not complete or the specified {@code action} is {@code null}.
     */
    public static final boolean invoke(
            final IDelegate.IAction action)
    {
        // A null looper selects the main looper in the two-argument overload.
        return Dispatcher.invoke(action, null);
    }


    /**
     * Executes a method on the main looper thread.
     *
     * @param action
     *     A delegate to invoke through the specified {@link Looper}.
     * @param timeout
     *     How long to wait for execution method to complete.
     * @param timeoutUnit
     *     The time unit of the {@code timeout} argument.
     * @return
     *     {@code true} if the invoked delegate was completed.<br>{@code false} if a {@code timeout} has expired or the specified {@code action} is {@code null}.
     */
    public static final boolean invoke(
            final IDelegate.IAction action,
            final long timeout,
            final TimeUnit timeoutUnit)
    {
        // A null looper selects the main looper in the four-argument overload.
        return Dispatcher.invoke(action, timeout, timeoutUnit, null);
    }


    /**
     * Executes a method on the specified looper thread.
     *
     * @param action
     *     A delegate to invoke through the specified {@link Looper}.
     * @param looper
     *     {@link Looper} that was obtained from a different thread.<br>If {@code null} is specified, use main looper.
     * @return
     *     {@code true} if the invoked delegate was completed.<br>{@code false} if it did not complete or the specified {@code action} is {@code null}.
     */
    public static final boolean invoke(
            final IDelegate.IAction action,
            final Looper looper)
    {
        // No timeout is given.
        return Dispatcher.invoke(action, -1L, null, looper);
    }


    /**
     * Executes a method on the specified looper thread.
     *
     * @param action
     *     A delegate to invoke through the specified {@link Looper}.
     * @param timeout
     *     How long to wait for execution method to complete.
     * @param timeoutUnit
     *     The time unit of the {@code timeout} argument.
     * @param looper
     *     {@link Looper} that was obtained from a different thread.<br>If {@code null} is specified, use main looper.
     * @return
     *     {@code true} if the invoked delegate was completed.<br>{@code false} if a {@code timeout} has expired or the specified {@code action} is {@code null}.
     */
    public static final boolean invoke(
            final IDelegate.IAction action,
            final long timeout,
            final TimeUnit timeoutUnit,
            final Looper looper)
    {
        // Verify the action.
        if (action == null)
        {
            // A null action is rejected before any looper is looked up, so nothing is queued.
            return false;
        }

        // Get the target looper (main looper if none is specified).
        final Looper mainLooper = Utility.nvl(looper, Looper.getMainLooper());
        if (mainLooper == null)
        {
            // With no looper to run on, this reports not completed instead of throwing.
            return false;
        }

        // Execute delegate.
        if (Thread.currentThread() == mainLooper.getThread())
        {
            // The caller is already on the looper's thread, so the action runs inline. Posting it
            // and then waiting would block the very thread that has to run it, so the wait could
            // only end by timeout. On this path an exception from the action reaches the caller
            // instead of being recorded as FAILED.
            action.invoke();
            return true;
        }
        else
        {
            // Execute in the specified looper thread.
            final IDispatcherOperation dispatcherOperation = Dispatcher.beginInvoke(action, mainLooper);
            // The task stays queued after a timeout. False is returned, but the action may still
            // run later.
            final boolean reached = dispatcherOperation.await(timeout, timeoutUnit);
            // This is read after the wait, so it reflects what the task had reached by then.
            final DispatcherOperationStatus operationStatus = dispatcherOperation.getStatus();

            // It returns true only if the work was done successfully within a timeout.
            if (DispatcherOperationStatus.COMPLETED.equals(operationStatus)
                && reached)
            {
                // Both checks are needed. A timed-out wait can leave the status PENDING or
                // EXECUTING, and a signaled wait can end in FAILED.
                return true;
            }
        }

        return false;
    }


    /**
     * Asynchronously executes the method on the main looper thread.
     *
     * @param action
     *     A delegate to invoke through the specified {@link Looper}.
     * @return
     *     An "IDispatcherOperation" object.<br>{@code null} if the specified {@code action} is {@code null} or no looper is available.
     */
    public static final IDispatcherOperation beginInvoke(
            final IDelegate.IAction action)
    {
        return Dispatcher.beginInvoke(action, null);
    }


    /**
     * Asynchronously executes the method on the specified looper thread.
     *
     * @param action
     *     A delegate to invoke through the specified {@link Looper}.
     * @param looper
     *     {@link Looper} that was obtained from a different thread.<br>If {@code null} is specified, use main looper.
     * @return
     *     An "IDispatcherOperation" object.<br>{@code null} if the specified {@code action} is {@code null} or no looper is available.
     */
    public static final IDispatcherOperation beginInvoke(
            final IDelegate.IAction action,
            final Looper looper)
    {
        // Verify the action.
        if (action == null)
        {
            return null;
        }

        // Get the target looper (main looper if none is specified).
        final Looper mainLooper = Utility.nvl(looper, Looper.getMainLooper());
        if (mainLooper == null)
        {
            return null;
        }

        // Queuing a delegate to invoke on the looper thread.
        final SynchronousEvent syncEvent = new SynchronousEvent(false, ISynchronousEvent.ResetMode.Auto);

        // These are atomic holders because the task writes them on the looper thread while the
        // caller reads them from another thread through the returned operation.
        final AtomicReference<Exception> exception = new AtomicReference<Exception>(null);
        // The status stays PENDING until the task actually starts on the looper thread.
        final AtomicReference<DispatcherOperationStatus> status = new AtomicReference<DispatcherOperationStatus>(DispatcherOperationStatus.PENDING);

        final Runnable task = new Runnable()
        {
            @Override
            public final void run()
            {
                // COMPLETED is set only when the action returns normally. EXECUTING stays visible
                // to other threads while the action runs.
                try
                {
                    // Executing.
                    status.set(DispatcherOperationStatus.EXECUTING);

                    // Invoke a delegate.
                    action.invoke();

                    // Completed.
                    status.set(DispatcherOperationStatus.COMPLETED);
                }
                catch (final Exception ex)
                {
                    // Only Exception is caught. An Error leaves the status at EXECUTING and is
                    // thrown on the looper thread, though the finally block still wakes the
                    // waiters.
                    status.set(DispatcherOperationStatus.FAILED);
                    exception.set(ex);
                }
                finally
                {
                    // This is in finally so that waiters wake on success and on failure alike.
                    syncEvent.signal();
                }
            }
        };
        // The handler binds the task to the target looper's thread. A new handler is created for
        // each call.
        final Handler handler = new Handler(mainLooper);
        // post returns false when the looper is exiting, and the task will then never run. The
        // failure is recorded and the event signaled here so that await does not block.
        if (!handler.post(task))
        {
            exception.set(new Exception("Queue user work item is failed."));
            status.set(DispatcherOperationStatus.FAILED);
            syncEvent.signal();
        }

        // Anonymous result object.
        return new IDispatcherOperation()
            {
                @Override
                public final Exception getException()
                {
                    // This is set only on the two failure paths and is null otherwise.
                    return exception.get();
                }

                @Override
                public final DispatcherOperationStatus getStatus()
                {
                    // The value is read live, so it can change between calls while the task is
                    // queued or running.
                    return status.get();
                }

                @Override
                public final boolean await()
                {
                    return syncEvent.await();
                }

                @Override
                public final boolean await(final long timeout, final TimeUnit timeoutUnit)
                {
                    return syncEvent.await(timeout, timeoutUnit);
                }
            };
    }


    /* [Private] Constructors */

    private Dispatcher()
    {
    }


    /* [Public] Inner Type Definitions */

    /** Describe dispatcher operation status value. */
    public static enum DispatcherOperationStatus
        {
        /** The dispatcher operation is not started. */
        PENDING,
        /** The dispatcher operation is in progress. */
        EXECUTING,
        /** The operation is completed. */
        COMPLETED,
        /** The operation is failed. */
        FAILED;
        }

    /**
     * Describe dispatcher operation object.
     */
    public interface IDispatcherOperation
    {
        /* [Public] Methods */

        /**
         * Gets dispatcher operation's exception object.
         *
         * @return
         *     If the dispatcher operation status is "FAILED", the dispatcher operation's exception object.<br>Otherwise {@code null}.
         */
        public Exception getException();

        /**
         * Gets the dispatcher operation status.
         *
         * @return
         *     A {@link DispatcherOperationStatus} of the current invoked method.
         */
        public DispatcherOperationStatus getStatus();

        /**
         * Blocks the current thread until the current {@link IDispatcherOperation} receives a signal.
         *
         * @return
         *     Returns true if it succeeds, false otherwise.
         */
        public boolean await();

        /**
         * Blocks the current thread until the current {@link IDispatcherOperation} receives a signal, the specified timeout elapses, or the thread is interrupted.
         *
         * @param timeout
         *     The maximum time to wait.
         * @param timeoutUnit
         *     The time unit of the {@code timeout} argument.
         * @return
         *     Returns true if it succeeds, false if the waiting time elapsed before the event was signaled.
         */
        public boolean await(long timeout, TimeUnit timeoutUnit);
    }
}
