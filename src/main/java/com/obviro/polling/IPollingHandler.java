package com.obviro.polling;

import com.obviro.runtime.OWBaseBean;

/**
 * IPollingHandlers can be optionally used to handle the results from workers.
 */
public interface IPollingHandler
{
  /**
   * Throws IllegalArgumentException when the configuration is rejected.
   */
  public void configure(OWBaseBean config)
    throws IllegalArgumentException;

  public void processResult(IPollingSession session, IPollingResult result);
}
