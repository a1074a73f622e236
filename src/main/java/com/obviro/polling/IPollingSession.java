package com.obviro.polling;

/**
 * Interface to a polling support API.  Workers can use this to get access to the subscription and
 * the engine, as well as post poll results back to the engine for handling.
 */
public interface IPollingSession
{
  /**
   * Hands a result back to the engine so it can be handled.
   */
  public void postResult(IPollingResult result);

  public IPollingEngine getEngine();

  public String getSubscriptionOID();

  /**
   * Looks up an attribute definition by name.
   */
  public IPollingAttributeDef getAttributeDefinition(String name);
}
