package com.obviro.polling;

import java.util.Map;
import java.util.Properties;

/**
 * Interface to a target in the polling system.  A target has a unique key which is used to route
 * the target to worker partitions for polling.  A target also maintains one or more subscription contexts.
 * Each context is a key value property list, which is used by workers for polling as well
 * as data needed for downstream work such as processing poll results.
 */
public interface IPollingTarget
{
  /**
   * The key used to route this target to partitions.
   */
  public String getTargetKey();

  /**
   * Each subscription has its own context, keyed by subscription OID.
   */
  public Properties getContext(String subscriptionOID);

  public Map getContextMap();

  /**
   * Sets the context for one subscription without touching the others.
   */
  public void setContext(String subscriptionOID, Properties context);

  public void clearContext(String subscriptionOID);

  /**
   * Removes the contexts of every subscription on this target.
   */
  public void clearAllContexts();
}
