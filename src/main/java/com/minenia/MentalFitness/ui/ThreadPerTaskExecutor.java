package com.minenia.MentalFitness.ui;

import java.util.concurrent.Executor;

/**
 * Executor that runs each task on a new thread.
 */
class ThreadPerTaskExecutor implements Executor {
    /**
     * No pooling or queue: every call starts its own new thread.
     */
    public void execute(Runnable r) {
        new Thread(r).start();
    }
}
