/*
 * Scheduler contract for subscriptions and their targets. It covers scheduling, cancelling by
 * subscription or OID, updating or removing targets, pushing handler configuration and reporting
 * counts. It also tracks skipped executions per PollingExecutor.Problem, and the counters can be
 * reset.
 */
package com.obviro.polling;

import com.obviro.runtime.OWBaseBean;

import java.util.Collection;
import java.util.Date;

import oware.polling.PollingSubscription;

public interface IPollingScheduler
{
  public int getSubscriptionCount();

  public void schedule(PollingSubscription subscription, Collection<IPollingTarget> targets);

  public void close();

  public boolean isSubscriptionScheduled(String subscriptionOID);

  public void cancel(PollingSubscription subscription);

  public void cancel(String subscriptionOID);

  public void removeTargets(String subscriptionOID, Collection<String> targetKeys);

  public void updateTargets(PollingSubscription subscription, Collection<IPollingTarget> targets);

  public void updateHandlerConfig(String subscriptionOID, OWBaseBean config);

  public int getSubscriptionTargetCount(String subscriptionOID);

  /**
   * Skipped executions can be queried across all subscriptions or for one OID.
   * resetSkippedExecutionCounters takes no argument.
   */
  public Date getMostRecentSkippedExecution(PollingExecutor.Problem problem);

  public Date getMostRecentSkippedExecution(PollingExecutor.Problem problem, String subscriptionOID);

  public int getSkippedExecutionCount(PollingExecutor.Problem problem);

  public int getSkippedExecutionCount(PollingExecutor.Problem problem, String subscriptionOID);

  public void resetSkippedExecutionCounters();
}
