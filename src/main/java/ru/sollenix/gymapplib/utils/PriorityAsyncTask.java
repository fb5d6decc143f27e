/*
 * Runs doInBackground on an executor thread at getPriority(), puts back that thread's previous
 * priority, and then delivers the outcome on the main thread. Two atomic flags are shared across
 * threads: started allows only one executeOnExecutor call per instance, and cancelled chooses
 * between onCancelled and onPostExecute at delivery. worker holds the running thread so that
 * cancel can interrupt it.
 */
package ru.sollenix.gymapplib.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A task like AsyncTask whose background work runs at the thread priority getPriority() gives
 * (java.lang.Thread priorities, 1 to 10). onPreExecute runs on the caller's thread, then
 * onPostExecute, or onCancelled for a cancelled task, on the main thread.
 */
public abstract class PriorityAsyncTask<Params, Progress, Result> {

    /**
     * This handler is built on the main looper, so every posted delivery runs on the main thread,
     * whichever thread ran the work.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final AtomicBoolean started = new AtomicBoolean();
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private volatile Thread worker;

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    protected int getPriority() {
        return Thread.NORM_PRIORITY;
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * Marks the task cancelled; mayInterruptIfRunning also interrupts running work. Returns false
     * when it was already cancelled.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        boolean changed = cancelled.compareAndSet(false, true);
        Thread running = worker;
        if (changed && mayInterruptIfRunning && running != null) {
            running.interrupt();
        }
        return changed;
    }

    @SafeVarargs
    public final PriorityAsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        if (!started.compareAndSet(false, true)) {
            throw new IllegalStateException("The task has already been executed");
        }
        onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                // Executor threads are reused, so the old priority is saved here and restored in
                // finally, even when doInBackground throws.
                int priority = thread.getPriority();
                Result result = null;
                worker = thread;
                try {
                    thread.setPriority(getPriority());
                    // A task cancelled before the executor reached it skips the work, and its
                    // result stays null.
                    if (!isCancelled()) {
                        result = doInBackground(params);
                    }
                } finally {
                    worker = null;
                    thread.setPriority(priority);
                }
                final Result done = result;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, so a cancel that arrives during the
                        // work still turns delivery into onCancelled and drops the result.
                        if (isCancelled()) {
                            onCancelled();
                        } else {
                            onPostExecute(done);
                        }
                    }
                });
            }
        });
        return this;
    }
}
