package com.obviro.polling;

import com.obviro.runtime.OWBaseBean;

import java.util.Collection;
import java.util.Date;

import oware.polling.PollingSubscription;

public abstract interface IPollingScheduler
{
  /**
   * Number of subscriptions held by the scheduler.
   */
  public abstract int getSubscriptionCount();

  public abstract void schedule(PollingSubscription subscription, Collection<IPollingTarget> targets);

  public abstract void close();

  public abstract boolean isSubscriptionScheduled(String subscriptionOID);

  /**
   * Cancel is available either with the full subscription or with its OID only.
   */
  public abstract void cancel(PollingSubscription subscription);

  public abstract void cancel(String subscriptionOID);

  /**
   * Removes just these targets and keeps the subscription scheduled.
   */
  public abstract void removeTargets(String subscriptionOID, Collection<String> targetKeys);

  public abstract void updateTargets(PollingSubscription subscription, Collection<IPollingTarget> targets);

  public abstract void updateHandlerConfig(String subscriptionOID, OWBaseBean config);

  public abstract int getSubscriptionTargetCount(String subscriptionOID);

  /**
   * Skipped executions are tracked per Problem, both in total and per subscription OID.
   */
  public abstract Date getMostRecentSkippedExecution(PollingExecutor.Problem problem);

  public abstract Date getMostRecentSkippedExecution(PollingExecutor.Problem problem, String subscriptionOID);

  public abstract int getSkippedExecutionCount(PollingExecutor.Problem problem);

  public abstract int getSkippedExecutionCount(PollingExecutor.Problem problem, String subscriptionOID);

  /**
   * Clears every skipped-execution count.
   */
  public abstract void resetSkippedExecutionCounters();
}
