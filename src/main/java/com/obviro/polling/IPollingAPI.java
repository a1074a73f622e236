package com.obviro.polling;

import com.obviro.common.exception.OWUserException;
import com.obviro.core.bom.OWBOMAPIException;
import com.obviro.core.ejb.ruleengine.OWRuleEngineException;
import com.obviro.runtime.OWBaseBean;
import com.obviro.runtime.OWRuleException;

import java.util.Collection;

import oware.polling.PollingSubscription;

public abstract interface IPollingAPI
{
  /**
   * Deploys the subscription across all of its routed partitions.
   */
  public abstract void deploy(PollingSubscription subscription)
    throws ClassNotFoundException, IllegalAccessException, InstantiationException, OWRuleEngineException, OWRuleException, OWUserException;

  /**
   * Deploys the subscription only for the given target keys.
   */
  public abstract void deploy(PollingSubscription subscription, Collection<String> targetKeys)
    throws OWRuleEngineException, OWRuleException, OWUserException, ClassNotFoundException, IllegalAccessException, InstantiationException;

  /**
   * Deploys the subscription to a single named partition.
   */
  public abstract void deploy(PollingSubscription subscription, String partition)
    throws ClassNotFoundException, IllegalAccessException, InstantiationException, OWRuleEngineException, OWRuleException, OWUserException;

  public abstract void undeploy(String subscriptionOID)
    throws OWRuleEngineException, OWRuleException, OWUserException, ClassNotFoundException, IllegalAccessException, InstantiationException;

  /**
   * Removes only the given target keys from the subscription, leaving the rest deployed.
   */
  public abstract void undeploy(String subscriptionOID, Collection<String> targetKeys)
    throws Exception;

  /**
   * Re-sends target context for the given keys of an already deployed subscription.
   */
  public abstract void updateTargetContext(PollingSubscription subscription, Collection<String> targetKeys)
    throws OWBOMAPIException, OWUserException, OWRuleEngineException, OWRuleException, ClassNotFoundException, IllegalAccessException, InstantiationException;

  /**
   * Pushes new handler configuration to a deployed subscription, identified by its OID.
   */
  public abstract void updateHandlerConfig(String subscriptionOID, OWBaseBean config)
    throws OWBOMAPIException, OWUserException, OWRuleEngineException, OWRuleException, ClassNotFoundException, IllegalAccessException, InstantiationException;
}
