/*
 * Router contract that maps a subscription's targets to partition names, either for all its
 * targets or only for the given keys; AbstractPollingRouter implements both.
 */
package com.obviro.polling;

import com.obviro.common.exception.OWUserException;

import java.util.Collection;
import java.util.Map;

import oware.polling.PollingSubscription;

public interface IPollingRouter
{
  public Map<String, Collection<IPollingTarget>> assemblePollingTargets(PollingSubscription subscription)
    throws OWUserException;

  public Map<String, Collection<IPollingTarget>> assemblePollingTargets(PollingSubscription subscription, Collection<String> targetKeys)
    throws OWUserException;
}
