/*
 * Engine contract for running polls synchronously or asynchronously and for running tasks on named
 * pools with a timeout. It also manages subscriptions and their targets and stores state values by
 * subscription, target and key. PoolType names the pools, and its id string serves as both pool ID
 * and enum value.
 */
package com.obviro.polling;

import com.obviro.common.pattern.IValueEnum;
import com.obviro.runtime.OWBaseBean;

import java.util.Collection;

import oware.polling.PollingSubscription;

/**
 * The cornerstone of the generic polling architecture.  The polling engine schedules subscriptions
 * and executes polling work.
 * It also provides support APIs to workers to access target state.
 *
 * Workers reach the engine through their session:
 * 
 * IPollingWorkers                -> IPollingSession           -> IPollingEngine
 * 
 */
public interface IPollingEngine
{
  public boolean isActive();

  /**
   * The synchronous form returns results directly, while executeAsync returns nothing and takes an
   * execution key.
   */
  public Collection<IPollingResult> execute(PollingSubscription subscription, Collection<IPollingTarget> targets)
    throws Exception;

  public void executeAsync(PollingSubscription subscription, Collection<IPollingTarget> targets, String executionKey)
    throws Exception;

  public void run(String taskName, Runnable task, long timeout)
    throws Exception;

  /**
   * Unlike the other run overload, this one selects a pool and declares no checked exception.
   */
  public void run(PoolType poolType, String taskName, Runnable task, long timeout);

  public void subscribe(PollingSubscription subscription, Collection<IPollingTarget> targets);

  public void updateTargetContext(PollingSubscription subscription, Collection<IPollingTarget> targets);

  public void updateHandlerConfig(String subscriptionOID, OWBaseBean config);

  public void unsubscribe(String subscriptionOID);

  public void unsubscribe(String subscriptionOID, Collection<String> targetKeys);

  /**
   * Because state is keyed by subscription OID as well as target and key, one key can hold a
   * different value for each subscription.
   */
  public Object getTargetState(String subscriptionOID, IPollingTarget target, String key);

  public void putTargetState(String subscriptionOID, IPollingTarget target, String key, Object value);

  public int getThreadInterruptThreshold();

  public enum PoolType
    implements IValueEnum<String>
  {
    General("General"), Constrained("Constrained"), Heartbeat("Heartbeat");

    private final String id;

    private PoolType(String id)
    {
      this.id = id;
    }

    public String getPoolID() {
      return this.id;
    }

    /**
     * Matching uses case-sensitive equals, and null or any unknown ID falls back to General. For
     * example, "heartbeat" yields General, not Heartbeat.
     */
    public static PoolType getPoolType(String poolID) {
      if (Heartbeat.getPoolID().equals(poolID))
        return Heartbeat;
      if (Constrained.getPoolID().equals(poolID)) {
        return Constrained;
      }
      return General;
    }

    /**
     * Returns the same id as getPoolID, so either value round-trips through getPoolType.
     */
    public String value() {
      return this.id;
    }
  }
}
