/*
 * Runs work off the main thread in two ways. doInBackground starts a bare thread for a job that
 * returns nothing. An IndiAsync built by AsyncJobBuilder computes a value on a new thread and
 * hands it to a callback posted to the main looper. The builder takes the action and the callback
 * in any order, and create fixes them into final fields. Each start call spawns its own thread, so
 * one object can run its action more than once.
 */
package app.melsavik.com.zaik_ar.helper;

import android.os.Handler;
import android.os.Looper;

/**
 * Background jobs: the work runs on a new worker thread, a result callback on the main thread.
 */
public class IndiAsync<T> {

    public interface OnBackgroundJob {
        void doOnBackground();
    }

    public interface AsyncAction<T> {
        T doAsync();
    }

    public interface AsyncResultAction<T> {
        void onResult(T result);
    }

    private final AsyncAction<T> action;
    private final AsyncResultAction<T> resultAction;

    private IndiAsync(AsyncAction<T> action, AsyncResultAction<T> resultAction) {
        this.action = action;
        this.resultAction = resultAction;
    }

    public static void doInBackground(final OnBackgroundJob job) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                job.doOnBackground();
            }
        }).start();
    }

    public void start() {
        // The Handler is made on the calling thread but bound to the main looper, so the callback
        // always runs on the main thread whichever thread calls start.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no action the callback still runs and receives null; an exception from
                // doAsync propagates out of the worker thread, and no callback is posted.
                final T result = action != null ? action.doAsync() : null;
                if (resultAction != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            resultAction.onResult(result);
                        }
                    });
                }
            }
        }).start();
    }

    public static class AsyncJobBuilder<T> {
        private AsyncAction<T> action;
        private AsyncResultAction<T> resultAction;

        public AsyncJobBuilder<T> doInBackground(AsyncAction<T> action) {
            this.action = action;
            return this;
        }

        public AsyncJobBuilder<T> doWhenFinished(AsyncResultAction<T> resultAction) {
            this.resultAction = resultAction;
            return this;
        }

        public IndiAsync<T> create() {
            return new IndiAsync<>(action, resultAction);
        }
    }
}
