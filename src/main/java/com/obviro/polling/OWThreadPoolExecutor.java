/*
 * A thread pool that can also log its own statistics in the background. startMonitor starts a
 * daemon thread running the inner ThreadPoolMonitor, which logs core and maximum size, queue
 * length, active, completed and total task counts, and shutdown state at info level. It then
 * sleeps for the given number of milliseconds and repeats until the pool reports terminated. Each
 * call to startMonitor starts another independent monitor thread, so two calls produce two log
 * lines per period.
 */
package com.obviro.polling;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class OWThreadPoolExecutor extends ThreadPoolExecutor
{

    private static Logger log = Logger.getLogger(OWThreadPoolExecutor.class);

    public OWThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler rejectionHandler)
    {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, rejectionHandler);
    }

    public void startMonitor(long time)
    {
        Thread monitor = new Thread(new ThreadPoolMonitor(this, time));
        // Being a daemon, the monitor does not keep the JVM alive once the pool's own threads are
        // gone.
        monitor.setDaemon(true);
        monitor.start();
    }

    private class ThreadPoolMonitor implements Runnable
    {

        private OWThreadPoolExecutor executor;
        private long precision;
        /**
         * Checked only by this monitor's own loop; it becomes true only after the executor reports
         * itself terminated.
         */
        private boolean stopped = false;

        public ThreadPoolMonitor(OWThreadPoolExecutor monitoredExecutor, long monitorPrecision)
        {
            executor = monitoredExecutor;
            precision = monitorPrecision;
            stopped = false;
        }

        public void run()
        {
            try
            {
                // The loop ends once the pool has terminated, or when sleep is interrupted or
                // logging throws.
                while(stopped == false)
                {
                    log.info(String.format("[monitor] [%d/%d] QueueSize: %d, Active: %d, Completed: %d, Task: %d, isShutdown: %s, isTerminated: %s",
                            this.executor.getCorePoolSize(),
                            this.executor.getMaximumPoolSize(),
                            this.executor.getQueue().size(),
                            this.executor.getActiveCount(),
                            this.executor.getCompletedTaskCount(),
                            this.executor.getTaskCount(),
                            this.executor.isShutdown(),
                            this.executor.isTerminated()));
                    // Thread.sleep takes milliseconds, so precision is the logging period in
                    // milliseconds, for example 5000 for one line every five seconds.
                    Thread.sleep(precision);
                    // Termination is checked after the sleep, so the last line logged may show
                    // isShutdown true but isTerminated false.
                    stopped = this.executor.isTerminated();
                }
            }
            catch(Exception e)
            {
                // An interrupt during the sleep lands here and is logged as an error, which also
                // ends the monitor thread.
                log.error(e,e);
            }
        }

    }

}
