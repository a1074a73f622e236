/*
 * Spreads polling subscriptions across the partitions of a mediation cluster by invoking methods
 * of the polling engine MBean remotely through OWGenericRuleExecutor. Deploy and target-context
 * updates ask a router, picked by the subscription's router type, to group the targets by
 * partition name. They then call each partition that has known URLs or is the local partition.
 * Deploys report the per-partition outcome to the owner's tracker. Undeploy and handler-config
 * changes are broadcast once without a partition, then once per distinct partition hosting an
 * agent. Every public mutating method throws IllegalStateException outside the server process, and
 * all but updateHandlerConfig run under the tracker MBean's shared resynch mutex.
 */
package com.obviro.polling;

import com.obviro.common.binder.ConfigurationException;
import com.obviro.common.binder.Factory;
import com.obviro.common.exception.OWUserException;
import com.obviro.common.utility.OWAppServerUtility;
import com.obviro.core.ejb.ruleengine.OWRuleEngineException;
import com.obviro.mbeans.IMediationStateListener;
import com.obviro.mbeans.OWMedServerTrackerMBean;
import com.obviro.oware.core.mediation.agent.OWAssignmentBean;
import com.obviro.runtime.OWBaseBean;
import com.obviro.runtime.OWGenericRuleExecutor;
import com.obviro.runtime.OWRuleException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import oware.polling.PollingSubscription;

public class PollingAPI implements IPollingAPI, IMediationStateListener {

    private static Logger log = Logger.getLogger(PollingAPI.class);

    /**
     * Deploys every target of the subscription, one partition at a time. Any Throwable from a
     * remote subscribe is logged and recorded as a failed deployment, so later partitions are
     * still tried. Exceptions from router creation or target assembly happen before the loop and
     * propagate to the caller.
     */
    public void deploy(PollingSubscription pSubscription)
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, OWRuleEngineException, OWRuleException,
            OWUserException {
        if (OWAppServerUtility.isCurrentProcessOnServer()) {
            // Holding the tracker's mutex means this method cannot interleave with the other
            // deploy, undeploy and updateTargetContext calls, which lock the same object.
            synchronized (OWMedServerTrackerMBean.getInstance()
                    .getMedServerResynchMutex()) {
                IPollingRouter _router = PollingRouterFactory
                        .create(pSubscription.getRouterType());
                // Keys are partition names and values are the targets routed to that partition; an
                // empty map makes the method a no-op.
                Map<String, Collection<IPollingTarget>> _targetMap = _router
                        .assemblePollingTargets(pSubscription);
                OWMedServerTrackerMBean _medTracker = OWMedServerTrackerMBean
                        .getInstance();
                for (Map.Entry<String, Collection<IPollingTarget>> _work : _targetMap
                        .entrySet()) {
                    boolean _deployed = false;
                    String _partitionName = _work.getKey();
                    // A null URL string means the tracker has no address for the partition. For
                    // example, with this process in partition p1, a p2 entry with null URLs is
                    // skipped and reported as failed, while a p1 entry with null URLs is still
                    // called.
                    String _urls = _medTracker.getPartitionURLs(_partitionName);
                    if (_urls == null
                            && !OWAppServerUtility.getPartitionName().equals(
                                    _partitionName)) {
                        if (log.isInfoEnabled()) {
                            log.info("skipped subscribe for "
                                    + _work.getValue().size()
                                    + " targets to offline partition "
                                    + _work.getKey() + ": "
                                    + pSubscription.getOID());
                        }
                    } else {
                        try {
                            if (log.isInfoEnabled()) {
                                log.info("subscribe for "
                                        + _work.getValue().size()
                                        + " targets to partition "
                                        + _partitionName
                                        + (_urls != null ? ", " + _urls : "")
                                        + ": " + pSubscription.getOID());
                            }
                            // The Class array and the argument array must stay parallel, because
                            // together they select the MBean's subscribe(PollingSubscription,
                            // Collection) overload.
                            new OWGenericRuleExecutor(_partitionName, _urls)
                                    .executeOnCluster(
                                            OWPollingEngineMBean.class.getName(),
                                            "subscribe",
                                            new Class[] {
                                                    PollingSubscription.class,
                                                    Collection.class },
                                            new Object[] { pSubscription,
                                                    _work.getValue() });
                            // Set only after the remote call returns, so any failure leaves the
                            // partition reported as not deployed.
                            _deployed = true;
                        } catch (Throwable _e) {
                            log.warn(_e, _e);
                        }
                    }
                    // Runs for skipped and failed partitions too, so the owner's tracker hears
                    // about every partition in the map.
                    notifySubscriptionTracker(pSubscription, _work.getKey(),
                            _work.getValue(), _deployed);
                }
            }
        } else {
            throw new IllegalStateException(
                    "Polling deployment service not available");
        }

    }

    /**
     * Same as the full deploy but limited to the given target keys, and it returns at once for
     * null or empty keys without building a router. Only OWRuleEngineException from the remote
     * call is caught. Any other exception leaves the loop, so the remaining partitions are neither
     * deployed nor reported to the tracker.
     */
    public void deploy(PollingSubscription pSubscription,
            Collection<String> pTargetKeys) throws OWRuleEngineException,
            OWRuleException, OWUserException, ClassNotFoundException,
            IllegalAccessException, InstantiationException {
        if (OWAppServerUtility.isCurrentProcessOnServer()) {
            synchronized (OWMedServerTrackerMBean.getInstance()
                    .getMedServerResynchMutex()) {
                if (pTargetKeys == null || pTargetKeys.isEmpty()) {
                    log.trace("No targets included for deployment");
                    return;
                }
                IPollingRouter _router = PollingRouterFactory
                        .create(pSubscription.getRouterType());
                Map<String, Collection<IPollingTarget>> _targetMap = _router
                        .assemblePollingTargets(pSubscription, pTargetKeys);
                OWMedServerTrackerMBean _medTracker = OWMedServerTrackerMBean
                        .getInstance();
                for (Map.Entry<String, Collection<IPollingTarget>> _work : _targetMap
                        .entrySet()) {
                    boolean _deployed = false;
                    String _partitionName = _work.getKey();
                    String _urls = _medTracker.getPartitionURLs(_partitionName);
                    if (_urls == null
                            && !OWAppServerUtility.getPartitionName().equals(
                                    _partitionName)) {
                        if (log.isInfoEnabled()) {
                            log.info("skipped deploy of "
                                    + _work.getValue().size()
                                    + " targets for offline partition "
                                    + _partitionName + ": "
                                    + pSubscription.getOID());
                        }
                    } else {
                        if (log.isInfoEnabled()) {
                            log.info("deploy " + _work.getValue().size()
                                    + " targets to partition " + _partitionName
                                    + (_urls != null ? ", " + _urls : "") + ": "
                                    + pSubscription.getOID());
                        }
                        try {
                            new OWGenericRuleExecutor(_partitionName, _urls)
                                    .executeOnCluster(
                                            OWPollingEngineMBean.class.getName(),
                                            "subscribe",
                                            new Class[] {
                                                    PollingSubscription.class,
                                                    Collection.class },
                                            new Object[] { pSubscription,
                                                    _work.getValue() });
                            _deployed = true;
                        } catch (OWRuleEngineException _e) {
                            log.warn(_e, _e);
                        }
                    }
                    notifySubscriptionTracker(pSubscription, _work.getKey(),
                            _work.getValue(), _deployed);
                }
            }
        } else {
            throw new IllegalStateException(
                    "Polling deployment service not available");
        }

    }

    /**
     * Deploys the subscription only to the named partition. It does nothing, and notifies nobody,
     * when the name is null or the router assigns no targets to that partition. The remote call is
     * not wrapped in a try, so a failure propagates before the tracker is notified; partitionUp
     * catches it per subscription.
     */
    public void deploy(PollingSubscription pSubscription, String pPartitionName) throws OWRuleEngineException, OWRuleException, OWUserException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        if(OWAppServerUtility.isCurrentProcessOnServer()) {
            synchronized(OWMedServerTrackerMBean.getInstance().getMedServerResynchMutex()) {
            		if(pPartitionName != null) {
            			boolean _deployed = false;
                        OWMedServerTrackerMBean _medTracker = OWMedServerTrackerMBean.getInstance();
                        IPollingRouter _router = PollingRouterFactory.create(pSubscription.getRouterType());
                        // All targets are assembled and then only this partition's share is used,
                        // so the router's partitioning decides which targets land here.
                        Map<String,Collection<IPollingTarget>> _targetMap = _router.assemblePollingTargets(pSubscription);
                        Collection<IPollingTarget> _targets = _targetMap.get(pPartitionName);
                        if(_targets != null) {
                        		String _urls = _medTracker.getPartitionURLs(pPartitionName);
                            if( _urls == null
                            && !OWAppServerUtility.getPartitionName().equals(pPartitionName)) {
                                if(log.isInfoEnabled()) log.info("skipped deploy of " + _targets.size() + " targets for offline partition " + pPartitionName + ": " + pSubscription.getOID());
                            } else {
                            		if(log.isInfoEnabled()) log.info("deploy " + _targets.size() + " targets to partition " + pPartitionName + (_urls != null ? ", " + _urls : "") + ": " + pSubscription.getOID());
                                new OWGenericRuleExecutor(pPartitionName,_urls).executeOnCluster(OWPollingEngineMBean.class.getName(), "subscribe", new Class[] {PollingSubscription.class, Collection.class}, new Object[] {pSubscription, _targets});
                                _deployed = true;
                            }
                            // Reached for both the skipped and the deployed branch, but not when
                            // the remote call throws.
                            notifySubscriptionTracker(pSubscription, pPartitionName, _targets, _deployed);
                        }
                }
            }
        }
        else throw new IllegalStateException("Polling deployment service not available");

    }

    /**
     * Removes the subscription everywhere; a null OID does nothing. The first unsubscribe goes
     * through an executor built without a partition, then one goes to each distinct agent
     * partition. OWRuleEngineException from any single call is logged and the next call still
     * runs. Any other exception becomes a RuntimeException, which stops the remaining partitions.
     */
    public void undeploy(String pSubscriptionOID)
            throws OWRuleEngineException, OWRuleException, OWUserException,
            ClassNotFoundException, IllegalAccessException,
            InstantiationException {
        if (OWAppServerUtility.isCurrentProcessOnServer()) {
            synchronized (OWMedServerTrackerMBean.getInstance()
                    .getMedServerResynchMutex()) {
                if (pSubscriptionOID != null) {
                    try {
                        try {
                            new OWGenericRuleExecutor().executeOnCluster(
                                    OWPollingEngineMBean.class.getName(),
                                    "unsubscribe",
                                    new Class[] { String.class },
                                    new Object[] { pSubscriptionOID });
                        } catch (OWRuleEngineException _e) {
                            log.warn(_e, _e);
                        }
                        Set<OWAssignmentBean> _agents = OWMedServerTrackerMBean
                                .getInstance().getAllAgents();
                        // A set keeps one call per partition. For example, agents in partitions
                        // p1, p1 and p2 give two unsubscribe calls.
                        Set<String> _partitionNames = new HashSet<String>();
                        for (OWAssignmentBean _agent : _agents) {
                            _partitionNames.add(_agent.getPartitionName());
                        }
                        for (String _partitionName : _partitionNames) {
                            try {
                                // The URLs may be null here, and unlike in deploy, the partition
                                // is still called instead of being skipped.
                                String _urls = OWMedServerTrackerMBean
                                        .getInstance().getPartitionURLs(
                                                _partitionName);
                                if (log.isInfoEnabled()) {
                                    log.info("unsubscribe from partition "
                                            + _partitionName
                                            + (_urls != null ? ", " + _urls
                                                    : "") + ": "
                                            + pSubscriptionOID);
                                }
                                new OWGenericRuleExecutor(_partitionName, _urls)
                                        .executeOnCluster(
                                                OWPollingEngineMBean.class
                                                        .getName(),
                                                "unsubscribe",
                                                new Class[] { String.class },
                                                new Object[] { pSubscriptionOID });
                            } catch (OWRuleEngineException _e) {
                                log.warn(_e, _e);
                            }
                        }
                    } catch (Exception _e) {
                        // The checked exceptions in the method's throws clause are thereby
                        // reported as unchecked RuntimeException, with the original as cause.
                        throw new RuntimeException(_e);
                    }
                }
            }
        } else {
            throw new IllegalStateException(
                    "Polling deployment service not available");
        }
    }

    /**
     * Removes only the given target keys from the subscription, with the same broadcast pattern as
     * the full undeploy. The keys are not routed, so every partition receives the whole key
     * collection. This method has no null guard on the OID.
     */
    public void undeploy(String pSubscriptionOID, Collection<String> pTargetKeys) {
        if (OWAppServerUtility.isCurrentProcessOnServer()) {
            synchronized (OWMedServerTrackerMBean.getInstance()
                    .getMedServerResynchMutex()) {
                try {
                    try {
                        // The two-argument Class array selects the unsubscribe(String, Collection)
                        // overload rather than the single-OID one.
                        new OWGenericRuleExecutor().executeOnCluster(
                                OWPollingEngineMBean.class.getName(),
                                "unsubscribe", new Class[] { String.class,
                                        Collection.class }, new Object[] {
                                        pSubscriptionOID, pTargetKeys });
                    } catch (OWRuleEngineException _e) {
                        log.warn(_e, _e);
                    }
                    Set<OWAssignmentBean> _agents = OWMedServerTrackerMBean
                            .getInstance().getAllAgents();
                    Set<String> _partitionNames = new HashSet<String>();
                    for (OWAssignmentBean _agent : _agents) {
                        _partitionNames.add(_agent.getPartitionName());
                    }
                    for (String _partitionName : _partitionNames) {
                        try {
                            String _urls = OWMedServerTrackerMBean
                                    .getInstance().getPartitionURLs(
                                            _partitionName);
                            if (log.isInfoEnabled()) {
                                log.info("remove " + pTargetKeys.size()
                                        + " targets from partition "
                                        + _partitionName
                                        + (_urls != null ? ", " + _urls : "")
                                        + ": " + pSubscriptionOID);
                            }
                            new OWGenericRuleExecutor(_partitionName, _urls)
                                    .executeOnCluster(OWPollingEngineMBean.class
                                            .getName(), "unsubscribe",
                                            new Class[] { String.class,
                                                    Collection.class },
                                            new Object[] { pSubscriptionOID,
                                                    pTargetKeys });
                        } catch (OWRuleEngineException _e) {
                            log.warn(_e, _e);
                        }
                    }
                } catch (Exception _e) {
                    // Wraps anything not caught per call, as in the full undeploy, so the
                    // remaining partitions are skipped.
                    throw new RuntimeException(_e);
                }
            }
        } else {
            throw new IllegalStateException(
                    "Polling deployment service not available");
        }
    }

    /**
     * Pushes changed target context for the given keys to the partitions that own them. It returns
     * early for null or empty keys or a disabled subscription. Unlike deploy, it reports nothing
     * to a tracker, and OWRuleEngineException from one partition is logged so the others still get
     * their update.
     */
    public void updateTargetContext(PollingSubscription pSubscription,
            Collection<String> pTargetKeys) throws OWRuleEngineException,
            OWRuleException, OWUserException, ClassNotFoundException,
            IllegalAccessException, InstantiationException {
        if (OWAppServerUtility.isCurrentProcessOnServer()) {
            synchronized (OWMedServerTrackerMBean.getInstance()
                    .getMedServerResynchMutex()) {
                if (pTargetKeys == null || pTargetKeys.isEmpty()) {
                    log.trace("No target deployments to update");
                    return;
                }
                // The enabled check comes after the key check, so an empty key list returns before
                // the subscription is inspected.
                if (!pSubscription.isEnabled()) {
                    log.trace("Subscription not enabled");
                    return;
                }
                IPollingRouter _router = PollingRouterFactory
                        .create(pSubscription.getRouterType());
                Map<String, Collection<IPollingTarget>> _targetMap = _router
                        .assemblePollingTargets(pSubscription, pTargetKeys);
                OWMedServerTrackerMBean _medTracker = OWMedServerTrackerMBean
                        .getInstance();
                for (Map.Entry<String, Collection<IPollingTarget>> _work : _targetMap
                        .entrySet()) {
                    String _partitionName = _work.getKey();
                    String _urls = _medTracker.getPartitionURLs(_partitionName);
                    if (_urls == null
                            && !OWAppServerUtility.getPartitionName().equals(
                                    _partitionName)) {
                        if (log.isInfoEnabled()) {
                            log.info("skipped update of "
                                    + _work.getValue().size()
                                    + " targets for offline partition "
                                    + _partitionName + ": "
                                    + pSubscription.getOID());
                        }
                    } else {
                        if (log.isInfoEnabled()) {
                            log.info("update " + _work.getValue().size()
                                    + " targets to partition " + _partitionName
                                    + (_urls != null ? ", " + _urls : "") + ": "
                                    + pSubscription.getOID());
                        }
                        try {
                            // Calls the engine's updateTargetContext(PollingSubscription,
                            // Collection) with only this partition's targets.
                            new OWGenericRuleExecutor(_partitionName, _urls)
                                    .executeOnCluster(
                                            OWPollingEngineMBean.class.getName(),
                                            "updateTargetContext",
                                            new Class[] {
                                                    PollingSubscription.class,
                                                    Collection.class },
                                            new Object[] { pSubscription,
                                                    _work.getValue() });
                        } catch (OWRuleEngineException _e) {
                            log.warn(_e, _e);
                        }
                    }
                }
            }
        } else {
            throw new IllegalStateException(
                    "Polling deployment service not available");
        }
    }

    /**
     * Broadcasts a new handler configuration for one subscription, first without a partition and
     * then to each distinct agent partition. OWRuleEngineException from one call is logged and
     * skipped. Unlike the other mutating methods, this one does not lock the resynch mutex, so it
     * can run alongside a deploy.
     */
    public void updateHandlerConfig(String pSubscriptionOID,
            OWBaseBean pHandlerConfig) throws OWRuleEngineException,
            OWRuleException, OWUserException, ClassNotFoundException,
            IllegalAccessException, InstantiationException {
        if (OWAppServerUtility.isCurrentProcessOnServer()) {
            try {
                try {
                    new OWGenericRuleExecutor().executeOnCluster(
                            OWPollingEngineMBean.class.getName(),
                            "updateHandlerConfig",
                            new Class[] { String.class, OWBaseBean.class },
                            new Object[] { pSubscriptionOID, pHandlerConfig });
                } catch (OWRuleEngineException _e) {
                    log.warn(_e, _e);
                }
                Set<OWAssignmentBean> _agents = OWMedServerTrackerMBean
                        .getInstance().getAllAgents();
                Set<String> _partitionNames = new HashSet<String>();
                for (OWAssignmentBean _agent : _agents) {
                    _partitionNames.add(_agent.getPartitionName());
                }
                for (String _partitionName : _partitionNames) {
                    try {
                        String _urls = OWMedServerTrackerMBean.getInstance()
                                .getPartitionURLs(_partitionName);
                        if (log.isInfoEnabled()) {
                            log.info("update handler config on partition "
                                    + _partitionName
                                    + (_urls != null ? ", " + _urls : "") + ": "
                                    + pSubscriptionOID);
                        }
                        new OWGenericRuleExecutor(_partitionName, _urls)
                                .executeOnCluster(
                                        OWPollingEngineMBean.class.getName(),
                                        "updateHandlerConfig", new Class[] {
                                                String.class,
                                                OWBaseBean.class },
                                        new Object[] {
                                                pSubscriptionOID,
                                                pHandlerConfig });
                    } catch (OWRuleEngineException _e) {
                        log.warn(_e, _e);
                    }
                }
            } catch (Exception _e) {
                // While the server is shutting down, a failure is dropped instead of rethrown, so
                // the call returns normally.
                if (!OWAppServerUtility.isShutDownInProgress()) {
                    throw new RuntimeException(_e);
                }
            }
        } else {
            throw new IllegalStateException(
                    "Polling deployment service not available");
        }
    }

    /**
     * Forwards the event to every IPollingTracker the Factory returns. A ConfigurationException
     * from the lookup means no tracker is told. A runtime exception from one tracker stops the
     * loop and reaches the caller.
     */
    public void partitionDown(String pPartitionName) {
        try {
            for (IPollingTracker _tracker : Factory
                    .getInstances(IPollingTracker.class)) {
                _tracker.partitionDown(pPartitionName);
            }
        } catch (ConfigurationException _e) {
            // ignore
        }
    }

    /**
     * Redeploys every active subscription to a partition that has come up, using the
     * single-partition deploy. A failure for one subscription is logged and the next one is still
     * tried. A failure to load the subscriptions is logged and ends the method.
     */
    public void partitionUp(String partitionName) {
        log.info("Deploying subscriptions for partition: " + partitionName);
        // Fails unless the polling engine runs in this process.
        OWPollingEngineMBean.getInstance();
        try {
            PollingSubscriptionDAO dao = new PollingSubscriptionDAO();
            Collection<PollingSubscription> subscriptions = dao
                    .loadActiveSubscriptions();
            for (PollingSubscription subscription : subscriptions) {
                try {
                    if (log.isTraceEnabled()) {
                        log
                                .trace("Deploying subscription "
                                        + subscription.getOID()
                                        + " to partition " + partitionName);
                    }
                    deploy(subscription, partitionName);
                } catch (Exception e) {
                    log.error("Unable to deploy subscription "
                            + subscription.getOID() + " to partition "
                            + partitionName, e);
                }
            }
        } catch (Exception _e) {
            log.error(_e, _e);
        }
    }

    /**
     * Finds the tracker registered under the subscription's owner name and reports success or
     * failure with the partition and the target keys. A null or empty owner, or a failed lookup,
     * means no notification; the failed lookup is logged only at debug level.
     */
    private void notifySubscriptionTracker(PollingSubscription pSubscription,
            String pPartition, Collection<IPollingTarget> pTargets,
            boolean pDeployed) {
        IPollingTracker _deploymentTracker = null;
        if (pSubscription.getOwner() != null
                && pSubscription.getOwner().length() > 0) {
            try {
                _deploymentTracker = (IPollingTracker) Factory
                        .getNamedInstance(IPollingTracker.class, pSubscription
                                .getOwner());
            } catch (Exception _e) {
                if (log.isDebugEnabled()) {
                    log.debug("No deployment tracker for owner: "
                            + pSubscription.getOwner(), _e);
                }
            }
        }
        if (_deploymentTracker != null) {
            if (pDeployed) {
                _deploymentTracker.deploymentSucceeded(pSubscription.getOID(),
                        pPartition, targetKeys(pTargets));
            } else {
                _deploymentTracker.deploymentFailed(pSubscription.getOID(),
                        pPartition, targetKeys(pTargets));
            }
        }
    }

    /**
     * Collects target keys into a set, so duplicates collapse. For example, targets with keys a, a
     * and b give {a, b}; an empty collection gives an empty set.
     */
    private Set<String> targetKeys(Collection<IPollingTarget> pTargets) {
        Set<String> _keys = new HashSet<String>(pTargets.size());
        for (IPollingTarget _target : pTargets) {
            _keys.add(_target.getTargetKey());
        }
        return _keys;
    }
}
