package com.obviro.polling;

import com.obviro.common.exception.OWUserException;
import com.obviro.common.utility.OWAppServerUtility;
import com.obviro.core.bom.IOWBOMClient;
import com.obviro.core.bom.OWBOMAPIException;
import com.obviro.core.ejb.ruleengine.OWRuleEngineException;
import com.obviro.runtime.IOWRule;
import com.obviro.runtime.OWGenericRuleExecutor;
import com.obviro.runtime.OWRuleException;

import oware.polling.PollingSubscription;

/**
 * Runs subscription DAO calls locally when a BOM can be obtained, otherwise through the server
 * rule executor.
 */
public class PollingSubscriptionClient implements IPollingSubscriptionClient {

  private IOWRule rule;
  private IOWBOMClient bom;
  /**
   * Evaluated once when the client is constructed.
   */
  boolean onServer = OWAppServerUtility.isCurrentProcessOnServer();

  public PollingSubscriptionClient() {}
  
  public PollingSubscriptionClient(IOWRule pRule) {
    this.rule = pRule;
  }
  
  public PollingSubscriptionClient(IOWBOMClient pBOM) {
    this.bom = pBOM;
  }

  @Override
  public void saveSubscription(PollingSubscription pSubscription) throws OWUserException, OWBOMAPIException, OWRuleEngineException, OWRuleException {
    if (getBOM() == null) { // no local BOM instance, run through server
      // The remote call is by method name and parameter types, so renaming or changing the
      // signature of the DAO methods breaks it without a compile error.
      new OWGenericRuleExecutor().executeOnServer(PollingSubscriptionDAO.class.getName(), "saveSubscription", new Class[]{PollingSubscription.class}, new Object[]{pSubscription});
    }
    else { // have local BOM so run on same thread/transaction as rule that invoked action
      new PollingSubscriptionDAO(this.bom).saveSubscription(pSubscription);
    }
  }

  @Override
  public void deleteSubscription(String pOID) throws OWUserException, OWRuleException, OWRuleEngineException, OWBOMAPIException, ClassNotFoundException, IllegalAccessException, InstantiationException {
    if (getBOM() == null) { // no local BOM instance, run through server
      new OWGenericRuleExecutor().executeOnServer(PollingSubscriptionDAO.class.getName(), "deleteSubscription", new Class[]{String.class}, new Object[]{pOID});
    }
    else { // have local BOM so run on same thread/transaction as rule that invoked action
      new PollingSubscriptionDAO(this.bom).deleteSubscription(pOID);
    }
  }

  @Override
  public PollingSubscription getSubscription(String pOID) throws OWUserException, OWRuleException, OWRuleEngineException, OWBOMAPIException {
    if (getBOM() == null) { // no local BOM instance, run through server
      return((PollingSubscription) new OWGenericRuleExecutor().executeOnServer(PollingSubscriptionDAO.class.getName(), "getSubscription", new Class[]{String.class}, new Object[]{pOID}));
    }
    else { // have local BOM so run on same thread/transaction as rule that invoked action
      return(new PollingSubscriptionDAO(this.bom).getSubscription(pOID));
    }
  }
  
  /**
   * Resolves the BOM from the rule on first use and caches it. The result is null only when
   * neither a BOM nor a rule supplying one was given.
   */
  IOWBOMClient getBOM() throws OWRuleEngineException {
    if (this.bom == null && this.rule != null) {
      this.bom = this.rule.getBOM();
    }
    return (this.bom);
  }

}
