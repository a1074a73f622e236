/*
 * Receives notice of a partition going down, of per-partition deployment success or failure for
 * target keys, and of target state updates.
 */
package com.obviro.polling;

import java.util.Collection;

public interface IPollingTracker
{
  public void partitionDown(String partition);

  public void deploymentFailed(String subscriptionOID, String partition, Collection<String> targetKeys);

  public void deploymentSucceeded(String subscriptionOID, String partition, Collection<String> targetKeys);

  public void updateTargets(Collection<String> targetKeys, int state);
}
