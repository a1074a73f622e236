package com.obviro.polling;

import java.util.Collection;

public abstract interface IPollingTracker
{
  public abstract void partitionDown(String partition);

  /**
   * Outcomes are reported per subscription, per partition and per set of target keys.
   */
  public abstract void deploymentFailed(String subscriptionOID, String partition, Collection<String> targetKeys);

  public abstract void deploymentSucceeded(String subscriptionOID, String partition, Collection<String> targetKeys);

  /**
   * Sets the same state on all the given targets.
   */
  public abstract void updateTargets(Collection<String> targetKeys, int state);
}
