package com.elrevia.mobads.plugin.pi.util.executor;

import com.elrevia.mobads.plugin.api.ExceptionReporter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A one-shot background job: {@link #doInBackground()} runs on a shared worker pool, then
 * {@link #doPost(Object)} gets its result on the main thread. execute() may be called from any
 * thread, including a worker.
 */
public abstract class AsnTask {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "AsnTask-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Runs on a worker thread. A Throwable thrown here is reported and doPost gets null.
     */
    protected abstract Object doInBackground();

    /**
     * Runs on the main thread with doInBackground's result. Does nothing unless overridden.
     */
    protected void doPost(Object result) {
    }

    public void execute() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    result = doInBackground();
                } catch (Throwable t) {
                    ExceptionReporter.report(t);
                }
                final Object value = result;
                UiHander.run(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            doPost(value);
                        } catch (Throwable t) {
                            ExceptionReporter.report(t);
                        }
                    }
                });
            }
        });
    }
}
