/*
 * Checks two behaviours of OWThreadPoolExecutor, each on a pool built and shut down inside its own
 * test. The first test runs one empty task, starts the monitor and waits until the executor's
 * log4j logger has written the expected state line. The second test fills a one-thread pool whose
 * queue holds one task, then expects a third task to be refused with OWThreadPoolFullException.
 */
package com.obviro.polling;

import com.obviro.common.threads.OWThreadPoolFullException;

import java.io.StringWriter;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

import static com.obviro.polling.PollingTestPlugins.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class ThreadPoolTest {

    @Test
    public void theMonitorLogsThePoolsState() throws Exception {
        // Log4j loggers are shared by name across the JVM, so this appender is removed again in
        // finally to stop later tests writing into this buffer.
        StringWriter _log = new StringWriter();
        WriterAppender _appender = new WriterAppender(new SimpleLayout(), _log);
        Logger.getLogger(OWThreadPoolExecutor.class).addAppender(_appender);
        OWThreadPoolExecutor _pool = new OWThreadPoolExecutor(1, 2, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new RejectedExecutionHandlerImpl());
        try {
            // One finished empty task is what the expected line counts: Completed 1, Task 1,
            // Active 0, QueueSize 0.
            _pool.execute(() -> { });
            _pool.startMonitor(20);
            // The condition is waited on, not checked once, because the task and the monitor's log
            // line need not be done when execute and startMonitor return.
            await("the pool's state logged", () -> _log.toString().contains("[monitor] [1/2] QueueSize: 0, Active: 0, Completed: 1, Task: 1, isShutdown: false"));
        } finally {
            Logger.getLogger(OWThreadPoolExecutor.class).removeAppender(_appender);
            _pool.shutdown();
        }
    }

    @Test
    public void aFullQueueRefusesWithThreadPoolFull() throws Exception {
        CountDownLatch _release = new CountDownLatch(1);
        // With one thread and a queue of capacity 1, at most two tasks are held at once.
        OWThreadPoolExecutor _pool = new OWThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(1), new RejectedExecutionHandlerImpl());
        try {
            Runnable _blocker = () -> {
                try {
                    _release.await();
                } catch (InterruptedException _e) {
                    // Keeps the interrupt status set for the pool's thread after the wait ends
                    // early.
                    Thread.currentThread().interrupt();
                }
            };
            // The first blocker occupies the only thread, the second fills the single queue slot,
            // and the third finds neither free, which is when the test expects the refusal.
            _pool.execute(_blocker);
            _pool.execute(_blocker);
            _pool.execute(_blocker);
            fail("a third task was taken");
        } catch (OWThreadPoolFullException _e) {
            assertEquals("Queue limit of 1 reached", _e.getMessage());
        } finally {
            // Without this release, both blockers would wait on the latch forever and keep the
            // pool's thread alive after shutdown.
            _release.countDown();
            _pool.shutdown();
        }
    }
}
