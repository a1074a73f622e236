/*
 * Turns a subscription's target keys into polling targets grouped by partition name. Both assemble
 * methods create targets through PollingTargetFactory, call initTargetContext on the whole
 * collection, and then pass it to assignTargets, whose map is the route. When isBatchDeployMode
 * returns true, the single-argument method instead pulls key batches from getNextTargetBatch,
 * using the object from initBatchEnv, and merges each batch's partition map into one result. The
 * batch hooks default to false, null and null, so a subclass that overrides none of them takes the
 * single-pass path.
 */
package com.obviro.polling;

import com.obviro.common.exception.OWUserException;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

import oware.polling.PollingSubscription;

/**
 * Base class for routers that assemble polling targets and route them to partitions.
 * A Route is a mapping between partitions and polling targets; routes are used
 * to route polling work.
 * Specific routers supply the target keys, the target context and the assignment of targets.
 */

public abstract class AbstractPollingRouter implements IPollingRouter
{
  private static Logger log =
    Logger.getLogger(AbstractPollingRouter.class);

  public Map<String, Collection<IPollingTarget>> assemblePollingTargets(PollingSubscription pSubscription)
    throws OWUserException
  {
    // Inside this branch, assignTargets runs once per batch, so each call sees only that batch's
    // targets.
    if (isBatchDeployMode(pSubscription))
    {
      if (log.isDebugEnabled())
        log.debug("Assembling polling targets for subscription " + pSubscription + " in batch deploy mode");
      List<String> targetKeys = null;
      // The environment is created once and passed unchanged to every getNextTargetBatch call, so
      // any cursor state lives inside it.
      Object batchEnv = initBatchEnv(pSubscription);
      Map<String, Collection<IPollingTarget>> assembledTargets = Maps.newHashMap();
      // fetch batches until an empty or missing batch is returned, merging the routes per partition
      do
      {
        targetKeys = getNextTargetBatch(batchEnv);
        // An empty list is turned into null so it ends the loop just like a null batch; one empty
        // batch therefore stops assembly.
        if (CollectionUtils.isEmpty(targetKeys))
          targetKeys = null;
        if (targetKeys != null)
        {
          Collection<IPollingTarget> targets = new ArrayList<>(targetKeys.size());
          for (String targetKey : targetKeys)
            targets.add(PollingTargetFactory.createTarget(targetKey));
          initTargetContext(pSubscription, targets);

          Map<String, Collection<IPollingTarget>> assembled = assignTargets(pSubscription, targets);
          for (String partitionName : assembled.keySet()) {
            // Later batches are added into the collection first stored for a partition, so
            // assignTargets must return collections that accept addAll. For example, batch one
            // maps p1 to [a] and batch two maps p1 to [b] and p2 to [c], giving p1=[a,b] and
            // p2=[c].
            if (assembledTargets.containsKey(partitionName)) {
              assembledTargets.get(partitionName).addAll(assembled.get(partitionName));
            }
            else {
              assembledTargets.put(partitionName, assembled.get(partitionName));
            }
          }
        }
      }while (targetKeys != null);
      
      // If the first batch is null or empty, an empty map is returned and assignTargets is never
      // called.
      return assembledTargets;
    }
    // Because the keys come from a Set, each key produces exactly one target.
    Set<String> _targetKeys = getAllTargetKeys(pSubscription);
    Collection<IPollingTarget> _targets = new ArrayList<>(_targetKeys.size());
    for (String _targetKey : _targetKeys)
      _targets.add(PollingTargetFactory.createTarget(_targetKey));
    initTargetContext(pSubscription, _targets);
    return assignTargets(pSubscription, _targets);
  }

  /**
   * Never checks batch mode or getAllTargetKeys; if a key appears twice in pTargetKeys, it
   * produces two targets.
   */
  public Map<String, Collection<IPollingTarget>> assemblePollingTargets(PollingSubscription pSubscription, Collection<String> pTargetKeys)
    throws OWUserException
  {
    Collection<IPollingTarget> _targets = new ArrayList<>(pTargetKeys.size());
    for (String _targetKey : pTargetKeys)
      _targets.add(PollingTargetFactory.createTarget(_targetKey));
    initTargetContext(pSubscription, _targets);
    return assignTargets(pSubscription, _targets);
  }

  protected boolean isBatchDeployMode(PollingSubscription pSubscription)
  {
    return false;
  }

  protected Object initBatchEnv(PollingSubscription pSubscription) { return null; }

  /**
   * With this default, a subclass that turns on batch mode without overriding this method gets an
   * empty map.
   */
  protected List<String> getNextTargetBatch(Object batchEnv)
  {
    return null;
  }

  protected abstract Set<String> getAllTargetKeys(PollingSubscription pSubscription)
    throws OWUserException;

  protected abstract void initTargetContext(PollingSubscription pSubscription, Collection<IPollingTarget> pTargets)
    throws OWUserException;

  /**
   * Returns a map from partition name to targets. In batch mode these collections are later
   * extended in place.
   */
  public abstract Map<String, Collection<IPollingTarget>> assignTargets(PollingSubscription pSubscription, Collection<IPollingTarget> pTargets)
    throws OWUserException;
}
