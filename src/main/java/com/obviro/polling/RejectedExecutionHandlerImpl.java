package com.obviro.polling;

import com.obviro.common.threads.OWThreadPoolFullException;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Implementation of 
 * {@link java.util.concurrent.RejectedExecutionHandler}
 * that throws {@link OWThreadPoolFullException} when a task cannot
 * be scheduled on thread (thread submit queue is full).
 */
public class RejectedExecutionHandlerImpl
    implements RejectedExecutionHandler
{

  /* (non-Javadoc)
   * @see java.util.concurrent.RejectedExecutionHandler#rejectedExecution(java.lang.Runnable, java.util.concurrent.ThreadPoolExecutor)
   */
  @Override
  public void rejectedExecution(Runnable r, ThreadPoolExecutor e)
  {
    // Throwing here sends the rejection back to the caller who submitted the task; the message
    // reports the queue size at the moment of rejection.
    throw new OWThreadPoolFullException( "Queue limit of " + e.getQueue().size() + " reached");
  }



}
