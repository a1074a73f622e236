/*
 * Declares deploy and undeploy operations for polling subscriptions, covering all targets, listed
 * target keys or one named partition. It also declares operations that push updated target context
 * or handler configuration to an existing subscription.
 */
package com.obviro.polling;

import com.obviro.common.exception.OWUserException;
import com.obviro.core.bom.OWBOMAPIException;
import com.obviro.core.ejb.ruleengine.OWRuleEngineException;
import com.obviro.runtime.OWBaseBean;
import com.obviro.runtime.OWRuleException;

import java.util.Collection;

import oware.polling.PollingSubscription;

public interface IPollingAPI
{
  /**
   * Whole-subscription deploy and undeploy declare the checked exceptions ClassNotFoundException,
   * IllegalAccessException and InstantiationException, so callers must handle them.
   */
  public void deploy(PollingSubscription subscription)
    throws ClassNotFoundException, IllegalAccessException, InstantiationException, OWRuleEngineException, OWRuleException, OWUserException;

  public void deploy(PollingSubscription subscription, Collection<String> targetKeys)
    throws OWRuleEngineException, OWRuleException, OWUserException, ClassNotFoundException, IllegalAccessException, InstantiationException;

  public void deploy(PollingSubscription subscription, String partition)
    throws ClassNotFoundException, IllegalAccessException, InstantiationException, OWRuleEngineException, OWRuleException, OWUserException;

  public void undeploy(String subscriptionOID)
    throws OWRuleEngineException, OWRuleException, OWUserException, ClassNotFoundException, IllegalAccessException, InstantiationException;

  /**
   * This is the only operation that declares a bare Exception, so callers must catch broadly.
   */
  public void undeploy(String subscriptionOID, Collection<String> targetKeys)
    throws Exception;

  public void updateTargetContext(PollingSubscription subscription, Collection<String> targetKeys)
    throws OWBOMAPIException, OWUserException, OWRuleEngineException, OWRuleException, ClassNotFoundException, IllegalAccessException, InstantiationException;

  /**
   * Handler configuration is addressed by subscription OID alone and carried as an OWBaseBean.
   */
  public void updateHandlerConfig(String subscriptionOID, OWBaseBean config)
    throws OWBOMAPIException, OWUserException, OWRuleEngineException, OWRuleException, ClassNotFoundException, IllegalAccessException, InstantiationException;
}
