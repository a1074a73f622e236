/*
 * Runs the polling engine as a managed service. startService builds a scheduler and one thread
 * pool per PoolType, registers with the HA controller and only then publishes the static instance;
 * stopService tears these down, clearing the instance first. Subscription calls (subscribe,
 * updateTargetContext, unsubscribe) first adjust an in-memory state cache keyed by subscription,
 * target and user key, then pass the change to the scheduler. Polling work reads and writes that
 * cache through getTargetState and putTargetState. Tasks reach the pools through run, which
 * submits only while the HA controller reports this engine as active and counts rejected
 * submissions. The other attributes expose pool sizes, queue and interrupt settings and skip or
 * rejection statistics, reading live pool values once the pools exist and stored fields before
 * that.
 */
package com.obviro.polling;

import com.obviro.common.threads.OWThreadPoolFullException;
import com.obviro.core.security.IOWSecurityDef;
import com.obviro.core.servicemgmt.IOWHAService;
import com.obviro.core.servicemgmt.IOWHAServiceController;
import com.obviro.enterprise.base.Deployment;
import com.obviro.enterprise.mbean.IMBeanStateListener;
import com.obviro.enterprise.mbean.annotations.MBean;
import com.obviro.enterprise.mbean.annotations.MBeanAttribute;
import com.obviro.enterprise.mbean.annotations.MBeanBinding;
import com.obviro.enterprise.mbean.annotations.MBeanOperation;
import com.obviro.enterprise.mbean.base.IMBean;
import com.obviro.enterprise.mbean.impl.MBeanDeployer;
import com.obviro.mbeans.OWHAServiceControllerMBean;
import com.obviro.runtime.IOWBaseBean;
import com.obviro.runtime.OWBaseBean;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.security.auth.Subject;

import org.apache.log4j.Logger;

import oware.polling.PollingSubscription;

/**
 * <p/>
 * This is the MBean for the polling scheduler and executing thread pools. This class is responsible for
 * starting and stopping the thread pools and the PollingScheduler, and for running or scheduling targets for polling.
 * <p/>
 * There are three ThreadPoolExecutor objects managed here, one per pool type.
 */
@MBean(name = "oware:service=PollingEngine",
        target = {Deployment.AppServer, Deployment.MedServer},
        desc = "This MBean provides the polling service for collecting data",
        dependencies = {"oware:service=HAServiceController", "oware:service=JMSMBean", "oware:service=AuthenticationMBean", "jboss.j2ee:jndiName=RuleEngine,service=EJB"})
@MBeanBinding(IPollingEngine.class)
public class OWPollingEngineMBean implements IMBeanStateListener, IMBean, IPollingEngine, IOWHAService {
    public static final String SERVICE_NAME = "PollingEngine";
    // Equals the name given in the @MBean annotation on this class.
    public static final String SERVICE_LOOKUP_NAME = "oware:service=" + SERVICE_NAME;
    private final static Logger LOG = Logger.getLogger(OWPollingEngineMBean.class);
    // A separate logger name with the "_subscribe" suffix, so tracing of subscription and
    // state-cache changes can be switched on without the general trace output.
    private final static Logger LOG_SUBSCRIBE = Logger.getLogger(OWPollingEngineMBean.class.getName() + "_subscribe");
    // Set by startService() once the pools and scheduler exist, and cleared by stopService(), so
    // getInstance() fails while the engine is not running.
    private static OWPollingEngineMBean instance;

    // 60 * 1000 = 60,000 ms. Used both as the monitor interval passed to each pool and as the
    // minimum gap between the throttled debug lines in run.
    private static long ONE_MINUTE = 60 * 1000;

    // The pool-size fields hold the defaults that startService uses when it builds the pools.
    // Their setters also resize the live pools while the engine runs.
    @MBeanAttribute(desc = "Core Pool Size number of threads to allocate for general polling tasks")
    private int corePoolSizeGeneral = 1;

    @MBeanAttribute(desc = "Maximum Pool Size number of threads to allocate for general polling tasks")
    private int maxPoolSizeGeneral = 20;

    @MBeanAttribute(desc = "Core Pool Size number of threads to allocate for heartbeat polling tasks")
    private int corePoolSizeHeartbeat = 1;

    @MBeanAttribute(desc = "Maximum Pool Size number of threads to allocate for heartbeat polling tasks")
    private int maxPoolSizeHeartbeat = 10;

    @MBeanAttribute(desc = "Core Pool Size number of threads to allocate for constrained polling tasks")
    private int corePoolSizeConstrained = 1;

    @MBeanAttribute(desc = "Maximum Pooll Size number of threads to allocate for constrained polling tasks")
    private int maxPoolSizeConstrained = 5;

    // Capacity of the bounded queue given to the General pool only. It is read once in
    // startService, so a change takes effect only at the next start.
    @MBeanAttribute(desc = "The maxinum queue size for the thread pool")
    private int maxThreadPoolQueueSize = 10000;

    // Written in run, under a lock on this engine, whenever a pool rejects a task. resetCounters
    // clears it.
    @MBeanAttribute(desc = "The most recent time that execution of a thread was rejected", writable = false)
    private Date mostRecentRejectedExecution = null;

    @MBeanAttribute(desc = "The total count of rejected executions of threads since the server started", writable = false)
    private int rejectedExecutionCount = 0;

    // 15 * 60 * 1000 = 900,000 ms, fifteen minutes. setThreadInterruptThreshold keeps it positive.
    @MBeanAttribute(desc = "The time in milliseconds to wait for a polling thread to execute its work before interrupting it")
    private int threadInterruptThreshold = 15 * 60 * 1000;

    private IPollingScheduler scheduler;

    // Null before startService and after stopService. While running it holds one executor for each
    // PoolType that the switch in startService handles.
    private Map<PoolType, OWThreadPoolExecutor> threadPools;

    // The third level maps a caller-chosen user key to the stored value. This is null until the
    // first startService; stopService replaces it with an empty synchronized map rather than null.
    // Iterating it requires holding the map's own lock, as the Collections.synchronizedMap
    // contract demands.
    private Map<String, Map<String, Map<String, Object>>> targetStateCache;   // first level = subscription, second = target

    private Subject systemSubject;
    // Throttle state for run's debug logging: the time of the last debug line, and the number of
    // submissions since then.
    private long lastLogged = 0;
    private long counter = 0;

    // Threads above the core size that stay idle this many seconds are ended.
    private static final long keepAliveTime = 5; //in seconds, for the thread pool executor.

    // Builds a Subject whose principal set holds the system user principal.
    public OWPollingEngineMBean() {
        this.systemSubject = new Subject();
        this.systemSubject.getPrincipals().add(IOWSecurityDef.OWARE_SYSTEM_USER_PRINCIPAL);
    }

    // Obtained in startService and nulled in stopService. isActive depends on it, which is what
    // keeps run away from the pools once they are torn down.
    protected IOWHAServiceController controller;

    @MBeanAttribute(writable = false, desc = "Denotes the active polling engine in the cluster")
    public boolean isActive() {
        // False whenever the engine is stopped, because the controller is null then.
        return controller != null && controller.isActive(this);
    }

    public void startService() throws Exception {
        if (LOG.isDebugEnabled()) LOG.debug("Starting Timer");

        controller = OWHAServiceControllerMBean.getInstance();

        this.scheduler = new PollingScheduler(this);

        threadPools = new HashMap<PoolType, OWThreadPoolExecutor>(PoolType.values().length);

        // Only the General pool receives this bounded queue. The shared AbortPolicy answers any
        // task a pool cannot take with RejectedExecutionException, which run catches and counts.
        BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(getMaxThreadPoolQueueSize());

        RejectedExecutionHandler executionHandler = new ThreadPoolExecutor.AbortPolicy();

        for (PoolType _poolType : PoolType.values()) {
            OWThreadPoolExecutor threadPoolExec = null;
            switch (_poolType) {
                case General:

                    threadPoolExec = new OWThreadPoolExecutor(corePoolSizeGeneral,
                            maxPoolSizeGeneral,
                            keepAliveTime, TimeUnit.SECONDS,
                            queue,
                            executionHandler);
                    break;
                case Heartbeat:
                    // The Heartbeat and Constrained pools each get their own LinkedBlockingQueue,
                    // created without a capacity bound.
                    threadPoolExec = new OWThreadPoolExecutor(corePoolSizeHeartbeat,
                            maxPoolSizeHeartbeat,
                            keepAliveTime, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(),
                            executionHandler);
                    break;
                case Constrained:
                    threadPoolExec = new OWThreadPoolExecutor(corePoolSizeConstrained,
                            maxPoolSizeConstrained,
                            keepAliveTime, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(),
                            executionHandler);
                    break;
            }

            // A PoolType value that no case handles leaves threadPoolExec null and gets no pool.
            // Each built pool has its monitor started on a one-minute interval before it is
            // stored.
            if (threadPoolExec != null) {
                threadPoolExec.startMonitor(ONE_MINUTE);
                threadPools.put(_poolType, threadPoolExec);
            }
        }

        // The cache is created before registration, so state lookups never meet a null map once
        // the engine is visible.
        targetStateCache = Collections.synchronizedMap(new HashMap<String, Map<String, Map<String, Object>>>());

        // Registration and publishing the instance come last. Neither the HA controller nor
        // getInstance callers see the engine before its scheduler, pools and cache exist.
        controller.register(this);
        instance = this;
    }

    // Throws IllegalStateException from construction until startService finishes, and again from
    // the start of stopService.
    public static IPollingEngine getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Polling Engine MBean Not Ready");
        } else {
            return instance;
        }
    }

    public void stopService() throws Exception {
        // Cleared first, so getInstance refuses callers for the whole teardown.
        instance = null;
        if (controller != null) {
            if (LOG.isDebugEnabled()) LOG.debug("Removing HA registration");
            this.controller.unregister(this);
            // Once the controller is null, isActive is false, so a run call arriving from here on
            // drops its task instead of reaching pools that are being shut down.
            controller = null;
        }
        if (scheduler != null) {
            if (LOG.isDebugEnabled()) LOG.debug("Stopping Scheduler");
            scheduler.close();
            scheduler = null;
        }
        if (threadPools != null) {
            for (Map.Entry<PoolType, OWThreadPoolExecutor> entry : threadPools.entrySet()) {
                if (LOG.isDebugEnabled()) LOG.debug("Stopping " + entry.getKey().getPoolID() + "Threads");
                entry.getValue().shutdown();
            }
            threadPools.clear();
            threadPools = null;
        }
        // A fresh empty map rather than null keeps the state and info methods usable after stop:
        // getTargetState returns null, putTargetState ignores writes, and the info operations loop
        // over nothing and never call the null scheduler.
        targetStateCache = Collections.synchronizedMap(new HashMap<String, Map<String, Map<String, Object>>>());
    }

    /////////////////////////////////////////////////////////////
    //....IPollingEngine...
    /////////////////////////////////////////////////////////////

    /**
     * Removes specific targets from a scheduled PollingSubscription, along with their cached state.
     */
    public void unsubscribe(String subscriptionOID, Collection<String> targetKeys) {
        if (LOG.isTraceEnabled()) LOG.trace("unsubscribe() - subscription: " + subscriptionOID + " target count: " + targetKeys.size());
        // Targets are removed only when the scheduler knows the subscription. Otherwise nothing
        // happens, and the cached state is left alone as well.
        if (this.scheduler != null && this.scheduler.isSubscriptionScheduled(subscriptionOID)) {
            if (LOG.isTraceEnabled()) LOG.trace("attempting to remove " + targetKeys.size() + " targets from subscription: " + subscriptionOID);
            this.scheduler.removeTargets(subscriptionOID, targetKeys);
            // Cache entries go only after the scheduler has dropped the targets.
            this.removeFromStateCache(subscriptionOID, targetKeys);
        }
    }


    public void subscribe(PollingSubscription subscription, Collection<IPollingTarget> targets) {
        if (LOG.isTraceEnabled()) LOG.trace("subscribe() - subscription: " + subscription.getOID() + " target count: " + targets.size());
        if (LOG_SUBSCRIBE.isTraceEnabled()) LOG_SUBSCRIBE.trace("subscribe() - subscription: " + subscription.getOID() + " target count: " + targets.size());
        if (this.scheduler != null) {
            // Preparing the cache first means the subscription's map already exists when scheduled
            // work calls putTargetState, which would otherwise discard the write. prune is true,
            // so state for targets missing from the new list is dropped.
            this.prepareStateCache(subscription, targets, true);
            this.scheduler.schedule(subscription, targets);
        }
    }

    /**
     * Changes the targets of a PollingSubscription without pruning the cached target state.
     */
    public void updateTargetContext(PollingSubscription subscription, Collection<IPollingTarget> targets) {
        if (LOG.isTraceEnabled()) LOG.trace("updateTargets() - subscription: " + subscription.getOID() + " target count: " + targets.size());
        if (LOG_SUBSCRIBE.isTraceEnabled()) LOG_SUBSCRIBE.trace("updateTargets() - subscription: " + subscription.getOID() + " target count: " + targets.size());
        if (this.scheduler != null) {
            // prune is false, so state for targets left out of this list stays cached.
            this.prepareStateCache(subscription, targets, false);
            this.scheduler.updateTargets(subscription, targets);
        }
    }

    public void updateHandlerConfig(String subscriptionOID, OWBaseBean handlerConfig) {
        if (LOG.isTraceEnabled()) LOG.trace("updateHandlerConfig()");
        if (this.scheduler != null) {
            // Passed straight to the scheduler. Nothing is done when the engine is stopped.
            this.scheduler.updateHandlerConfig(subscriptionOID, handlerConfig);
        }
    }

    /**
     * Cancels the polling subscription and drops its cached state.
     */
    public void unsubscribe(String subscriptionOID) {
        if (LOG.isTraceEnabled()) LOG.trace("unsubscribe() - subscription: " + subscriptionOID);
        if (LOG_SUBSCRIBE.isTraceEnabled()) LOG_SUBSCRIBE.trace("unsubscribe() - subscription: " + subscriptionOID);
        if (this.scheduler != null) {
            // State is dropped before the scheduler cancels. Any putTargetState from work still
            // running on this subscription then finds no map and is ignored, rather than leaving
            // entries behind.
            this.removeStateCache(subscriptionOID);
            this.scheduler.cancel(subscriptionOID);
        }
    }

    public Collection<IPollingResult> execute(PollingSubscription subscription, Collection<IPollingTarget> targets) throws Exception {
        // Each call builds a new PollingExecutor tied to this engine and the given subscription,
        // and returns the results of running the targets through it.
        PollingExecutor _executor = new PollingExecutor(this, subscription);
        return _executor.execute(targets);
    }

    public void executeAsync(PollingSubscription subscription, Collection<IPollingTarget> targets, String responseRuleName) throws Exception {
        // Same pattern as execute, but hands the targets and responseRuleName to the executor's
        // asynchronous path and returns nothing.
        PollingExecutor executor = new PollingExecutor(this, subscription);
        executor.executeAsync(targets, responseRuleName);
    }


    /**
     * Submits a polling worker task to the general thread pool.
     */
    public void run(String subscriptionOID, Runnable runnable, long timeout) throws OWThreadPoolFullException {
        // Delegates to the pool-typed overload with PoolType.General.
        run(PoolType.General, subscriptionOID, runnable, timeout);
    }


    public void run(PoolType poolType, String subscriptionOID, Runnable runnable, long timeout) {
        // When this engine is not the active one in the cluster, or has been stopped, the task is
        // dropped without any notice to the caller.
        if (this.isActive()) //Just double check to make sure that we are still the active one!
        {
            // counter counts every submission, and at most once a minute the two debug lines are
            // written and the count restarts. For example, lastLogged starts at 0, so the first
            // call sees a huge delta, logs "task submitted 1" and sets lastLogged. Calls in the
            // next 60 seconds only raise counter, and the first call after that logs their total
            // including itself.
            long delta = System.currentTimeMillis() - this.lastLogged;
            counter++;
            if (delta > ONE_MINUTE) {
                if (LOG.isDebugEnabled())
                    LOG.debug("Adding " + runnable.getClass().getSimpleName() + " to " + poolType.getPoolID() + " queue for subscription: " + subscriptionOID);
                if (LOG.isDebugEnabled())
                    LOG.debug("task submitted " + counter);
                this.lastLogged = System.currentTimeMillis();
                counter = 0;
            }

            if (LOG.isTraceEnabled())
                LOG.trace("Adding " + runnable.getClass().getSimpleName() + " to " + poolType.getPoolID() + " queue for subscription: " + subscriptionOID);

            try {
                // This relies on the pool for poolType having been built in startService. A
                // rejection from the pool is caught below, so the caller never sees it.
                threadPools.get(poolType).execute(runnable);

            } catch (RejectedExecutionException e) {
                if (LOG.isDebugEnabled())
                    LOG.debug(e, e);
                // The date and count are updated together under this engine's monitor, so
                // concurrent rejections are not lost from the count.
                synchronized (this) {
                    mostRecentRejectedExecution = new Date(System.currentTimeMillis());
                    rejectedExecutionCount++;
                }
            }
        }
    }

    /**
     * State is maintained in memory only for each polling subscription+target combination.
     *
     * @param subscriptionOID subscription ID (all state values are put in caches keyed by subscription but searched
     *                        for by target)
     * @param target          contains the target OID for which caches are looked up
     * @param userKey         the key uniquely identifying a state object from a target
     * @return state associated with the target using the key. If the target OID is associated with a cache and the key
     *         has not been found then null is returned. If the target OID is not associated with any caches then null
     *         is returned.
     */
    public Object getTargetState(String subscriptionOID, IPollingTarget target, String userKey) {
        if (LOG.isTraceEnabled())
            LOG.trace("getTargetState(" + subscriptionOID + ", " + target.getTargetKey() + ", " + userKey + ")");
        // This is a three-step lookup: the subscription's map, then the target's map by its target
        // key, then userKey. A subscription without a prepared cache, a target that never stored
        // state and a missing key all give null.
        Map<String, Map<String, Object>> subscriptionState = targetStateCache.get(subscriptionOID);
        if (subscriptionState != null) {
            Map<String, Object> targetMap = subscriptionState.get(target.getTargetKey());
            if (targetMap != null) {
                return targetMap.get(userKey);
            } else {
                if (LOG.isTraceEnabled())
                    LOG.trace("Ignoring state request for userKey not found in target state: " + userKey);
            }
        } else {
            if (LOG.isTraceEnabled())
                LOG.trace("Ignoring state request for target not on current subscription: " + subscriptionOID);
        }
        return null;
    }

    /**
     * When found it is unconditionally replaced with the given value even if the values are equal. If no cache exists
     * for the target, one is created and the values is put there.
     */
    public void putTargetState(String subscriptionOID, IPollingTarget target, String userKey, Object state) {
        // Writes only into subscription maps created by prepareStateCache. For an unknown or
        // unsubscribed subscription the value is discarded.
        Map<String, Map<String, Object>> subscriptionState = targetStateCache.get(subscriptionOID);
        if (subscriptionState != null) {
            Map<String, Object> targetMap = subscriptionState.get(target.getTargetKey());
            if (targetMap == null) {
                // A target's map is created lazily on its first write, with initial capacity 5.
                // This is the only place where target entries are added to the cache.
                targetMap = new HashMap<String, Object>(5);
                subscriptionState.put(target.getTargetKey(), targetMap);
            }
            targetMap.put(userKey, state);
        } else {
            if (LOG.isTraceEnabled())
                LOG.trace("Ignoring state update for unknown (not active) subscription: " + subscriptionOID);
        }
    }

    @MBeanAttribute(writable = false, desc = "Active polling subscription count")
    public int getSubscriptionCount() {
        // 0 while the engine is stopped.
        return this.scheduler != null ? this.scheduler.getSubscriptionCount() : 0;
    }

    @MBeanOperation(desc = "Lists all subscriptions and all targets for each")
    public String getSubscriptionAndTargetInfo() {
        String retString = "";
        // Holding the synchronized map's lock is required to iterate it, and it also makes
        // subscribe and unsubscribe wait until the report is built.
        synchronized (targetStateCache) {
            // Subscriptions are taken from the state cache, not from the scheduler, while the skip
            // figures for each one are asked of the scheduler.
            for (Map.Entry<String, Map<String, Map<String, Object>>> subsEntry : this.targetStateCache.entrySet()) {
                String subscriptionOID = subsEntry.getKey();
                retString += "Subscription OID: " + subscriptionOID + "\n";
                Map<String, Map<String, Object>> targetMap = subsEntry.getValue();
                retString += "Last skipped execution due to work overload: "
                        + this.scheduler.getMostRecentSkippedExecution(PollingExecutor.Problem.WORK_OVERLOAD, subscriptionOID)
                        + " Skipped execution due to work overload count: "
                        + this.scheduler.getSkippedExecutionCount(PollingExecutor.Problem.WORK_OVERLOAD, subscriptionOID)
                        + "\n";

                retString += "Last skipped execution due to insufficient memory: "
                        + this.scheduler.getMostRecentSkippedExecution(PollingExecutor.Problem.INSUFFICIENT_MEMORY, subscriptionOID)
                        + " Skipped execution due to work insufficient memory count: "
                        + this.scheduler.getSkippedExecutionCount(PollingExecutor.Problem.INSUFFICIENT_MEMORY, subscriptionOID)
                        + "\n";

                retString += "Last time a hung thread was interrupted: "
                        + this.scheduler.getMostRecentSkippedExecution(PollingExecutor.Problem.HUNG_THREAD, subscriptionOID)
                        + " Hung thread interrupt count: "
                        + this.scheduler.getSkippedExecutionCount(PollingExecutor.Problem.HUNG_THREAD, subscriptionOID)
                        + "\n";

                if (targetMap != null) {
                    // Only targets that have stored state through putTargetState are listed,
                    // because prepareStateCache never adds target entries.
                    for (String targetOID : targetMap.keySet()) {
                        retString += "-> Target: " + targetOID + "\n";
                    }
                }
                retString += "\n";
            }
        }
        return retString;
    }

    @MBeanOperation(desc = "Gets the deployed subscriptions and the number of targets for each")
    public Map<String, Integer> getSubscriptionAndTargetCounts() {
        Map<String, Integer> results = new HashMap<String, Integer>();
        // The OIDs come from the state cache under its lock, and each target count is asked of the
        // scheduler. After stopService the cache is empty, so the scheduler is not called.
        synchronized (targetStateCache) {
            for (Map.Entry<String, Map<String, Map<String, Object>>> subsEntry : this.targetStateCache.entrySet()) {
                String subscriptionOID = subsEntry.getKey();
                results.put(subscriptionOID, scheduler.getSubscriptionTargetCount(subscriptionOID));
            }
        }
        return results;
    }

    public int getMaxPoolSizeGeneral() {
        // While running, the live pool value is returned. Before start or after stop, the stored
        // field is returned, which the next startService will use.
        return threadPools != null ? threadPools.get(PoolType.General).getMaximumPoolSize() : this.maxPoolSizeGeneral;
    }

    public void setMaxPoolSizeGeneral(int maxPoolSizeGeneral) {
        // The field is always updated so the value survives a restart. The live pool is resized
        // only while pools exist.
        this.maxPoolSizeGeneral = maxPoolSizeGeneral;
        if (threadPools != null) {
            threadPools.get(PoolType.General).setMaximumPoolSize(maxPoolSizeGeneral);
        }
    }

    public int getCorePoolSizeGeneral() {
        return threadPools != null ? threadPools.get(PoolType.General).getCorePoolSize() : this.corePoolSizeGeneral;
    }

    public void setCorePoolSizeGeneral(int corePoolSizeGeneral) {
        this.corePoolSizeGeneral = corePoolSizeGeneral;
        if (threadPools != null) {
            threadPools.get(PoolType.General).setCorePoolSize(corePoolSizeGeneral);
        }
    }

    public int getMaxPoolSizeHeartbeat() {
        // The Heartbeat and Constrained accessors follow the same live-or-stored rule as the
        // General ones.
        return threadPools != null ? threadPools.get(PoolType.Heartbeat).getMaximumPoolSize() : this.maxPoolSizeHeartbeat;
    }

    public void setMaxPoolSizeHeartbeat(int maxPoolSizeHeartbeat) {
        this.maxPoolSizeHeartbeat = maxPoolSizeHeartbeat;
        if (threadPools != null) {
            threadPools.get(PoolType.Heartbeat).setMaximumPoolSize(maxPoolSizeHeartbeat);
        }
    }

    public int getCorePoolSizeHeartbeat() {
        return threadPools != null ? threadPools.get(PoolType.Heartbeat).getCorePoolSize() : this.corePoolSizeHeartbeat;
    }

    public void setCorePoolSizeHeartbeat(int corePoolSizeHeartbeat) {
        this.corePoolSizeHeartbeat = corePoolSizeHeartbeat;
        if (threadPools != null) {
            threadPools.get(PoolType.Heartbeat).setCorePoolSize(corePoolSizeHeartbeat);
        }
    }

    public int getMaxPoolSizeConstrained() {
        return threadPools != null ? threadPools.get(PoolType.Constrained).getMaximumPoolSize() : this.maxPoolSizeConstrained;
    }

    public void setMaxPoolSizeConstrained(int maxPoolSizeConstrained) {
        this.maxPoolSizeConstrained = maxPoolSizeConstrained;
        if (threadPools != null) {
            threadPools.get(PoolType.Constrained).setMaximumPoolSize(maxPoolSizeConstrained);
        }
    }

    public int getCorePoolSizeConstrained() {
        return threadPools != null ? threadPools.get(PoolType.Constrained).getCorePoolSize() : this.corePoolSizeConstrained;
    }

    public void setCorePoolSizeConstrained(int corePoolSizeConstrained) {
        this.corePoolSizeConstrained = corePoolSizeConstrained;
        if (threadPools != null) {
            threadPools.get(PoolType.Constrained).setCorePoolSize(corePoolSizeConstrained);
        }
    }

    public int getMaxThreadPoolQueueSize() {
        // Unlike the pool-size getters, this returns the stored setting, because an
        // ArrayBlockingQueue's capacity is fixed once startService has built it.
        return maxThreadPoolQueueSize;
    }

    public void setMaxThreadPoolQueueSize(int queueSize) {
        // Values of 10000 or less are ignored, so the size can only be raised above the default.
        // For example, 5000 leaves 10000 in place, while 20000 is stored. The new size applies
        // when startService next builds the General queue.
        if (queueSize > 10000) {
            this.maxThreadPoolQueueSize = queueSize;
        }
    }

    @MBeanAttribute(desc = "The most recent time the execution of work was skipped due to work overload.")
    public Date getMostRecentSkippedExecutionDueToOverload() {
        // These statistics are engine-wide totals from the scheduler, as opposed to the
        // per-subscription figures in getSubscriptionAndTargetInfo. With no scheduler they read as
        // null or 0.
        return this.scheduler != null ? this.scheduler.getMostRecentSkippedExecution(PollingExecutor.Problem.WORK_OVERLOAD) : null;
    }

    @MBeanAttribute(desc = "The total number of times that execution of work was skipped due to work overload.")
    public int getSkippedExecutionDueToOverloadCount() {
        return this.scheduler != null ? this.scheduler.getSkippedExecutionCount(PollingExecutor.Problem.WORK_OVERLOAD) : 0;
    }

    @MBeanAttribute(desc = "The most recent time the execution of work was skipped due to insufficient memory.")
    public Date getMostRecentSkippedExecutionDueToMemory() {
        return this.scheduler != null ? this.scheduler.getMostRecentSkippedExecution(PollingExecutor.Problem.INSUFFICIENT_MEMORY) : null;
    }

    @MBeanAttribute(desc = "The total number of times that execution of work was skipped due to insufficient memory.")
    public int getSkippedExecutionDueToMemoryCount() {
        return this.scheduler != null ? this.scheduler.getSkippedExecutionCount(PollingExecutor.Problem.INSUFFICIENT_MEMORY) : 0;
    }

    @MBeanAttribute(desc = "The total number of times that a hung polling thread was interrupted.")
    public int getHungThreadInterruptedCount() {
        // Hung-thread interrupts are tracked as the HUNG_THREAD problem through the same
        // skipped-execution counters.
        return this.scheduler != null ? this.scheduler.getSkippedExecutionCount(PollingExecutor.Problem.HUNG_THREAD) : 0;
    }

    @MBeanAttribute(desc = "The most recent time the that a hung polling thread was interrupted.")
    public Date getMostRecentHungThreadInterrupted() {
        return this.scheduler != null ? this.scheduler.getMostRecentSkippedExecution(PollingExecutor.Problem.HUNG_THREAD) : null;
    }

    @MBeanOperation(desc = "Resets the counters, including skipped and rejected executions")
    public void resetCounters() {
        // The rejection statistics are kept here, while the skip counters live in the scheduler
        // and are cleared only while it exists.
        this.mostRecentRejectedExecution = null;
        this.rejectedExecutionCount = 0;
        if (this.scheduler != null) {
            this.scheduler.resetSkippedExecutionCounters();
        }
    }

    public int getThreadInterruptThreshold() {
        return threadInterruptThreshold;
    }

    public void setThreadInterruptThreshold(int threadInterruptThreshold) {
        // Zero and negative values are ignored, keeping the previous threshold.
        if (threadInterruptThreshold > 0) {
            this.threadInterruptThreshold = threadInterruptThreshold;
        }
    }

    //.. IOWHAService

    public IOWBaseBean getServiceData() {
        // No HA service data is provided; the result is always null.
        return null;
    }

    private void removeFromStateCache(String subscriptionOID, Collection<String> targetKeys) {
        synchronized (targetStateCache) {
            Map<String, Map<String, Object>> subscriptionState = targetStateCache.get(subscriptionOID);
            if (subscriptionState != null) {
                // Removing through the key set view deletes each target's whole state map. Keys
                // not present, and an unknown subscription, are ignored.
                subscriptionState.keySet().removeAll(targetKeys);
            }
        }
    }

    private void prepareStateCache(PollingSubscription subscription, Collection<IPollingTarget> targets, boolean prune) {
        Map<String, Map<String, Object>> subscriptionState = null;
        boolean newCache = false;
        // Lookup and creation happen under the outer map's lock, so two concurrent subscribes for
        // the same OID cannot install two different maps.
        synchronized (targetStateCache) {
            subscriptionState = targetStateCache.get(subscription.getOID());
            if (subscriptionState == null) {
                newCache = true;
                subscriptionState = new ConcurrentHashMap<String, Map<String, Object>>(); //concurrent map to allow asynchronous put and get
                targetStateCache.put(subscription.getOID(), subscriptionState);
            }
            if (LOG_SUBSCRIBE.isTraceEnabled())
                LOG_SUBSCRIBE.trace("Before state cache changed, for subscription " + subscription.getOID() + " target count " + subscriptionState.keySet().size());
        }

        // A cache that was just created is empty, so pruning is skipped. Pruning runs outside the
        // outer lock, working on the ConcurrentHashMap.
        if (prune && !newCache) {
            // prune state to contain only targets that are to remain
            if (targets == null) {
                // A null target list is treated as empty and clears all state for the
                // subscription.
                subscriptionState.clear();
            } else {
                Set<String> activeKeys = new HashSet<String>(targets.size());
                for (Iterator<IPollingTarget> it = targets.iterator(); it.hasNext(); ) {
                    activeKeys.add(it.next().getTargetKey());
                }
                // For example, cached targets A, B and C with new targets B and D leave only B. D
                // gets an entry only when state is first put for it.
                subscriptionState.keySet().retainAll(activeKeys);
            }
        }

        if (LOG_SUBSCRIBE.isTraceEnabled())
            LOG_SUBSCRIBE.trace("After state cache changed, for subscription " + subscription.getOID() + " target count " + subscriptionState.keySet().size());
    }

    private void removeStateCache(String subscriptionOID) {
        synchronized (targetStateCache) {
            // Removes the subscription's whole state tree. A missing OID is a no-op.
            targetStateCache.remove(subscriptionOID);
        }
    }

    // All setup happens in startService and all teardown in stopService; these two lifecycle hooks
    // do nothing.
    public void createService() throws Exception {
    }

    public void destroyService() throws Exception {
    }

    public static void main(String[] args) {
        // Prints to standard output the settings XML that MBeanDeployer.generateSettingsXML builds
        // for this class.
        System.out.println(MBeanDeployer.generateSettingsXML(new Class[]{OWPollingEngineMBean.class}));
    }
}
