/*
 * Router that sends every target to the partition named by OWAppServerUtility.getPartitionName(),
 * leaving key lookup and context setup to subclasses.
 */
package com.obviro.polling;

import com.obviro.common.exception.OWUserException;
import com.obviro.common.utility.OWAppServerUtility;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oware.polling.PollingSubscription;

public abstract class LocalPollingRouter extends AbstractPollingRouter
  implements IPollingRouter
{
  public Map<String, Collection<IPollingTarget>> assignTargets(PollingSubscription pSubscription, Collection<IPollingTarget> pTargets)
    throws OWUserException
  {
    // The map holds the caller's collection itself, not a copy, so in batch mode
    // AbstractPollingRouter adds later batches into that same collection.
    Map<String, Collection<IPollingTarget>> _routeMap = new HashMap<>(1);
    _routeMap.put(OWAppServerUtility.getPartitionName(), pTargets);
    return _routeMap;
  }

  protected abstract Set<String> getAllTargetKeys(PollingSubscription pSubscription)
    throws OWUserException;

  protected abstract void initTargetContext(PollingSubscription pSubscription, Collection<IPollingTarget> pTargets)
    throws OWUserException;
}
