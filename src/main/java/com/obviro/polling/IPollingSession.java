package com.obviro.polling;

/**
 * Interface to a polling support API.  Workers can use this to get access to the subscription and
 * the engine, as well as post poll results back to the engine for handling.
 */
public abstract interface IPollingSession
{
  /**
   * Hands a result back to the engine so it can be handled.
   */
  public abstract void postResult(IPollingResult result);

  public abstract IPollingEngine getEngine();

  public abstract String getSubscriptionOID();

  /**
   * Looks up an attribute definition by name.
   */
  public abstract IPollingAttributeDef getAttributeDefinition(String name);
}
