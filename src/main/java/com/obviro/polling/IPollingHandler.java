package com.obviro.polling;

import com.obviro.runtime.OWBaseBean;

/**
 * IPollingHandlers can be optionally used to handle the results from workers.
 */
public abstract interface IPollingHandler
{
  /**
   * Throws IllegalArgumentException when the configuration is rejected.
   */
  public abstract void configure(OWBaseBean config)
    throws IllegalArgumentException;

  public abstract void processResult(IPollingSession session, IPollingResult result);
}
