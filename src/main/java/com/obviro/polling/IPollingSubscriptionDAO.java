/*
 * Data access contract for polling subscriptions: load all active ones, fetch one by OID, save
 * one, or delete one by OID.
 */
package com.obviro.polling;

import com.obviro.common.exception.OWUserException;
import com.obviro.core.bom.OWBOMAPIException;
import com.obviro.core.ejb.ruleengine.OWRuleEngineException;
import com.obviro.runtime.OWRuleException;

import java.util.Collection;

import oware.polling.PollingSubscription;

public interface IPollingSubscriptionDAO
{
  public Collection<PollingSubscription> loadActiveSubscriptions()
    throws OWBOMAPIException, OWUserException;

  public PollingSubscription getSubscription(String subscriptionOID)
    throws OWBOMAPIException, OWUserException;

  public void saveSubscription(PollingSubscription subscription)
    throws OWBOMAPIException, OWUserException;

  /**
   * Besides the BOM and user exceptions the other operations declare, delete also declares rule
   * engine and reflection exceptions.
   */
  public void deleteSubscription(String subscriptionOID)
    throws OWBOMAPIException, OWRuleEngineException, OWRuleException, OWUserException, ClassNotFoundException, IllegalAccessException, InstantiationException;
}
