/*
 * Keeps one PollingExecutor per subscription OID and runs that executor's tasks on one shared
 * daemon Timer at a fixed rate. Scheduling a subscription creates or refreshes its executor,
 * cancels its old tasks, has the executor split the targets into tasks and queues each task with
 * the subscription's interval and start delay. Updating targets schedules only the tasks the
 * executor reports as new. Cancelling removes the executor and purges its tasks from the timer.
 * The skipped-execution queries aggregate counters kept by the executors.
 */
package com.obviro.polling;

import com.obviro.runtime.OWBaseBean;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;

import org.apache.log4j.Logger;

import oware.polling.PollingSubscription;

public class PollingScheduler implements IPollingScheduler {

  
  private static Logger log = Logger.getLogger(PollingScheduler.class);
  /**
   * A daemon Timer thread does not keep the JVM alive; once close cancels it, further scheduling
   * calls on it throw IllegalStateException.
   */
  private Timer pollingTimer;
  /**
   * Keyed by subscription OID; an entry stays while the subscription is disabled, so it is still
   * counted and reported as scheduled.
   */
  private Map<String, PollingExecutor> executorMap = new HashMap<String, PollingExecutor>();
  private IPollingEngine engine;
  private Random random;


  
  
  
  protected PollingScheduler(IPollingEngine pPollingEngine) {
    engine = pPollingEngine;
    pollingTimer = new Timer("PollingDispatcher", true);
    random = new Random();
  }
  
  

  
  
  

  @Override
  public int getSubscriptionCount() {
    return executorMap.size();
  }




  
  
  

  @Override
  public void close()  {
    pollingTimer.cancel();
  }




  @Override
  public boolean isSubscriptionScheduled(String pSubscriptionOID) {
    return executorMap.containsKey(pSubscriptionOID);
  }




  


    
  @Override
  public void cancel(String pSubscriptionOID) {
    PollingExecutor _executor = executorMap.remove(pSubscriptionOID);
    if (_executor != null) {
      _executor.cancelTasks();
      // Cancelled tasks stay in the timer queue until purged, so purging frees them right away.
      pollingTimer.purge();
    }
  }




  @Override
  public void cancel(PollingSubscription pSubscription) {
    cancel(pSubscription.getOID());
  }




  @Override
  public void removeTargets(String pSubscriptionOID, Collection<String> pTargetKeys) {
    PollingExecutor _executor = executorMap.get(pSubscriptionOID);
    if (_executor != null) {
      _executor.removeTargets(pTargetKeys);
    }
  }




  @Override
  public void updateHandlerConfig(String pSubscriptionOID, OWBaseBean pConfig) {
    PollingExecutor _executor = executorMap.get(pSubscriptionOID);
    if (_executor != null) {
      if (log.isDebugEnabled()) {
        log.debug("updating handler config for subscription: " + pSubscriptionOID);
      }
      _executor.updateHandlerConfig(pConfig);
    }
  }




  @Override
  public void updateTargets(PollingSubscription pSubscription, Collection<IPollingTarget> pTargets) {
    PollingExecutor _executor = executorMap.get(pSubscription.getOID());
    if (_executor != null) {
      if (log.isDebugEnabled()) {
        log.debug("updating " + pTargets.size() + " targets for subscription: " + pSubscription.getOID());
      }
      List<PollingExecutor.Task> _tasks = _executor.updateTargets(pTargets);
      if (_tasks != null && !_tasks.isEmpty()) { // have previously unseen targets to poll - create and schedule workers
        schedule(pSubscription.getOID(), pSubscription.getInterval(), pSubscription.getDelay(), _tasks);
      }
    }
    else { // new set of targets
      schedule(pSubscription, pTargets);
    }
  }




  @Override
  public void schedule(PollingSubscription pSubscription, Collection<IPollingTarget> pTargets) {
    PollingExecutor _executor = executorMap.get(pSubscription.getOID());
    if (_executor != null) { // exists - refresh settings and cancel existing schedules
      _executor.updateSubscription(pSubscription);
      // Tasks must be cancelled before setTargets builds new ones, or the old ones would keep
      // firing alongside them.
      _executor.cancelTasks();
    }
    else {
      try {
        _executor = new PollingExecutor(engine, pSubscription);
      }
      catch (Exception _e) {
        log.error("failed to create execution layer for subscription: " + pSubscription.getOID(), _e);
        // With no executor stored, a later call retries creation from scratch.
        return;
      }
      executorMap.put(pSubscription.getOID(), _executor);
    }

    if (pSubscription.isEnabled()) {
      // have received a collection of targets for subscription - need to distribute to one or more workers and schedule execution
      List<PollingExecutor.Task> _tasks = _executor.setTargets(pTargets);
      schedule(pSubscription.getOID(), pSubscription.getInterval(), pSubscription.getDelay(), _tasks);
    }
    else {
      // The executor stays registered, and any tasks it had were cancelled above, so the
      // subscription stops polling.
      log.warn("ignored schedule request for disabled subscription: " + pSubscription.getOID());
    }
  }



  @Override
  public int getSubscriptionTargetCount(String subscriptionOID) {
    PollingExecutor executor = executorMap.get(subscriptionOID);
    if (executor != null) {
      return executor.getTargetCount();
    }
    else {
      return 0;
    }
  }

  
  
  

  private void schedule(String pSubscriptionOID, int pInterval, int pStartDelay, List<PollingExecutor.Task> pTasks) {
    if (log.isDebugEnabled()) {
      log.debug("scheduling " + pTasks.size() + " tasks for subscription: " + pSubscriptionOID);
    }
    Iterator<PollingExecutor.Task> _iter = pTasks.iterator();
    while (_iter.hasNext()) {
      // Interval and delay are in milliseconds, and the interval must be positive because both
      // nextInt and scheduleAtFixedRate reject zero; for example, interval 60000 with no delay
      // starts each task at its own random point in the first minute, spreading the load.
      int _delay = pStartDelay > 0 ? pStartDelay : random.nextInt(pInterval);	// randomize start unless a start delay is given
      if (log.isTraceEnabled()) {
        log.trace("scheduling execution: interval=" + pInterval + ", delay=" + _delay);
      }
      // Fixed-rate execution catches up after a late run by firing the following runs sooner,
      // keeping the average period equal to the interval.
      pollingTimer.scheduleAtFixedRate(_iter.next(), _delay, pInterval);
    } 
  }

  

  // query collected executor metrics methods
  
  @Override
  public Date getMostRecentSkippedExecution(PollingExecutor.Problem problem) {
    // Returns the latest non-null date across all executors, or null when none has skipped.
    Date mostRecentTime = null;
    Date peDate = null;
    for (Map.Entry<String, PollingExecutor> entry : executorMap.entrySet()) {
      PollingExecutor pe = entry.getValue();
      if (pe != null) {
        peDate = pe.getMostRecentSkippedExecution(problem);
        if (peDate != null && (mostRecentTime == null || peDate.after(mostRecentTime))) {
          mostRecentTime = peDate;
        }
      }
    }
    return mostRecentTime;
  }

  
  @Override
  public int getSkippedExecutionCount(PollingExecutor.Problem problem) {
    // Sums each executor's count; an empty map gives zero.
    int totalCount = 0;
    for (Map.Entry<String, PollingExecutor> entry : executorMap.entrySet()) {
      PollingExecutor pe = entry.getValue();
      if (pe != null) {
        totalCount += pe.getSkippedExecutionCount(problem);
      }
    }
    return totalCount;
  }

  
  @Override
  public Date getMostRecentSkippedExecution(PollingExecutor.Problem problem, String subscriptionOID) {
    // An unknown OID gives null here and zero in the count below.
    PollingExecutor pe = executorMap.get(subscriptionOID);
    if (pe != null) {
      return pe.getMostRecentSkippedExecution(problem);
    }
    return null;
  }

  
  @Override
  public int getSkippedExecutionCount(PollingExecutor.Problem problem, String subscriptionOID) {
    PollingExecutor pe = executorMap.get(subscriptionOID);
    if (pe != null) {
      return pe.getSkippedExecutionCount(problem);
    }
    return 0;
  }

  @Override
  public void resetSkippedExecutionCounters() {
    for (Map.Entry<String, PollingExecutor> entry : executorMap.entrySet()) {
      PollingExecutor pe = entry.getValue();
      if (pe != null) {
        // Resets every Problem kind on every executor.
        for (PollingExecutor.Problem problem : PollingExecutor.Problem.values()) {
          pe.resetSkippedExecutionCounter(problem);
        }
      }
    }
  }

}
