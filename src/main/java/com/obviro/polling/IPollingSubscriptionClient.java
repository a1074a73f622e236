/*
 * Client contract for saving, deleting and fetching a PollingSubscription; delete and get identify
 * it by OID string.
 */
package com.obviro.polling;

import com.obviro.common.exception.OWUserException;
import com.obviro.core.bom.OWBOMAPIException;
import com.obviro.core.ejb.ruleengine.OWRuleEngineException;
import com.obviro.runtime.OWRuleException;

import oware.polling.PollingSubscription;

public interface IPollingSubscriptionClient
{
  public void saveSubscription(PollingSubscription subscription)
    throws OWUserException, OWBOMAPIException, OWRuleEngineException, OWRuleException;

  /**
   * Only delete declares ClassNotFoundException, IllegalAccessException and
   * InstantiationException, matching IPollingSubscriptionDAO.deleteSubscription.
   */
  public void deleteSubscription(String subscriptionOID)
    throws OWUserException, OWRuleException, OWRuleEngineException, OWBOMAPIException, ClassNotFoundException, IllegalAccessException, InstantiationException;

  public PollingSubscription getSubscription(String subscriptionOID)
    throws OWUserException, OWRuleException, OWRuleEngineException, OWBOMAPIException;
}
