/*
 * Test plug-ins and helpers shared by the polling tests: a config bean, a worker that records
 * batches and counts polls through the engine's target state, a grouping variant that makes its
 * own batches, a handler that keeps results, routers, trackers, and helpers that start the engine,
 * build subscriptions and targets, and capture output or wait for conditions. Static maps keyed by
 * subscription OID hold what the plug-ins record. Each subscription gets a new OID, so tests that
 * run one after another do not see each other's entries. A subscription from subscription() wires
 * in the recording worker, handler and config router, and startEngine sets the server and
 * partition properties that stopEngine clears again.
 */
package com.obviro.polling;

import com.obviro.common.data.IOWDataObject;
import com.obviro.common.utility.OWAppServerUtility;
import com.obviro.core.security.IOWSecurityDef;
import com.obviro.runtime.OWBaseBean;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.security.auth.Subject;

import oware.polling.PollingSubscription;

import static org.junit.Assert.assertTrue;

/**
 * The tests' own worker, handler, routers and tracker, as a subscription's owner would bring them,
 * and the server's start.
 */
public class PollingTestPlugins {

    /** The config of the worker and the handler. */
    public static class Config extends OWBaseBean implements IOWDataObject {
        /**
         * Starts empty so a config with no keys routes no targets.
         */
        private String[] targetKeys = new String[0];
        /**
         * A default of 1 puts each target in its own batch.
         */
        private int batchSize = 1;
        private boolean fail;
        /**
         * Zero by default, so a poll does not block.
         */
        private int blockMillis;
        private String label;

        public String[] getTargetKeys() { return targetKeys; }
        public void setTargetKeys(String[] pTargetKeys) { targetKeys = pTargetKeys; }
        public int getBatchSize() { return batchSize; }
        public void setBatchSize(int pBatchSize) { batchSize = pBatchSize; }
        public boolean isFail() { return fail; }
        public void setFail(boolean pFail) { fail = pFail; }
        public int getBlockMillis() { return blockMillis; }
        public void setBlockMillis(int pBlockMillis) { blockMillis = pBlockMillis; }
        public String getLabel() { return label; }
        public void setLabel(String pLabel) { label = pLabel; }
    }

    /** Records each batch it is given and posts, per target, a result with its poll count. */
    public static class RecordingWorker implements IPollingBatchWorker {
        /**
         * Static and keyed by subscription OID, so tests can read which batches a worker got; each
         * list is synchronized because polls may add to it from several threads.
         */
        static final Map<String, List<List<String>>> batches = new ConcurrentHashMap<String, List<List<String>>>();
        Config config;

        public void configure(OWBaseBean pConfig) {
            config = (Config) pConfig;
        }

        /**
         * configure must run first, since the batch size is read from the config it sets.
         */
        public int getBatchSize() {
            return config.getBatchSize();
        }

        public void executeWork(IPollingSession pSession, List<IPollingTarget> pTargets) throws Exception {
            List<String> _keys = new ArrayList<String>();
            for (IPollingTarget _target : pTargets) {
                _keys.add(_target.getTargetKey());
            }
            // The batch is recorded before the fail check, so a failing poll still shows which
            // targets it was given.
            batches.computeIfAbsent(pSession.getSubscriptionOID(), k -> Collections.synchronizedList(new ArrayList<List<String>>())).add(_keys);
            if (config.isFail()) {
                throw new IllegalStateException("worker failed");
            }
            // Blocking here keeps the poll running, letting tests act while it is in progress.
            Thread.sleep(config.getBlockMillis());
            Subject _subject = Subject.getSubject(AccessController.getContext());
            for (IPollingTarget _target : pTargets) {
                // The count lives in the engine's target state, not in the worker, so it builds up
                // across polls: the first poll gives 1, the next 2.
                Integer _polls = (Integer) pSession.getEngine().getTargetState(pSession.getSubscriptionOID(), _target, "polls");
                _polls = _polls == null ? 1 : _polls + 1;
                pSession.getEngine().putTargetState(pSession.getSubscriptionOID(), _target, "polls", _polls);
                IPollingResult _result = PollingResultFactory.createResult(_target);
                _result.addAttributeValue("polls", _polls);
                // True only when the calling Subject holds the system user principal, so a result
                // shows whether the poll ran as that user.
                _result.addAttributeValue("system", _subject != null && _subject.getPrincipals().contains(IOWSecurityDef.OWARE_SYSTEM_USER_PRINCIPAL));
                Properties _context = _target.getContext(pSession.getSubscriptionOID());
                // Without a context for this subscription, the attribute is null.
                _result.addAttributeValue("context", _context == null ? null : _context.getProperty("value"));
                pSession.postResult(_result);
            }
        }

        public void registerExecutionSkip(IPollingEngine pEngine, String pSubscriptionOID, List<IPollingTarget> pTargets) {
        }

        /**
         * Returns a new empty map on every call.
         */
        public Map<String, IPollingAttributeDef> createAttributeDefs() {
            return new HashMap<String, IPollingAttributeDef>();
        }
    }

    /** Batches the targets by the part of their key before '/'. */
    public static class GroupingWorker extends RecordingWorker implements IPollingBatchProvider {
        public boolean isBatchPollingEnabled() {
            return true;
        }

        /**
         * The keys "x/1", "y/1", "x/2" and "x/3" give the batches [x/1, x/2, x/3] and [y/1]; the
         * batches come out in HashMap order, which is not fixed.
         */
        public List<List<IPollingTarget>> getBatches(Collection<IPollingTarget> pTargets) {
            Map<String, List<IPollingTarget>> _groups = new HashMap<String, List<IPollingTarget>>();
            for (IPollingTarget _target : pTargets) {
                _groups.computeIfAbsent(_target.getTargetKey().split("/")[0], k -> new ArrayList<IPollingTarget>()).add(_target);
            }
            return new ArrayList<List<IPollingTarget>>(_groups.values());
        }
    }

    /** Keeps every result per subscription, marked with the label of the handler's config. */
    public static class RecordingHandler implements IPollingHandler {
        /**
         * Static and keyed by subscription OID, like the worker's batches.
         */
        static final Map<String, List<IPollingResult>> results = new ConcurrentHashMap<String, List<IPollingResult>>();
        private String label;

        public void configure(OWBaseBean pConfig) {
            // A null config leaves the label null.
            label = pConfig == null ? null : ((Config) pConfig).getLabel();
        }

        public void processResult(IPollingSession pSession, IPollingResult pResult) {
            // The handler's label is stamped onto each result as it is stored.
            pResult.addAttributeValue("handler", label);
            results(pSession.getSubscriptionOID()).add(pResult);
        }

        /**
         * Creating the list on first access lets a test fetch it before any result arrives and
         * then wait on its size.
         */
        static List<IPollingResult> results(String pSubscriptionOID) {
            return results.computeIfAbsent(pSubscriptionOID, k -> Collections.synchronizedList(new ArrayList<IPollingResult>()));
        }
    }

    /** Routes the worker config's keys to this partition, each with a context for the subscription. */
    public static class ConfigRouter extends LocalPollingRouter {
        protected Set<String> getAllTargetKeys(PollingSubscription pSubscription) {
            // The TreeSet sorts the keys and drops duplicates.
            return new TreeSet<String>(Arrays.asList(((Config) pSubscription.getWorkerConfig()).getTargetKeys()));
        }

        protected void initTargetContext(PollingSubscription pSubscription, Collection<IPollingTarget> pTargets) {
            String _value = ((Config) pSubscription.getWorkerConfig()).getLabel();
            for (IPollingTarget _target : pTargets) {
                Properties _context = new Properties();
                // A null label is stored as an empty string, since Properties cannot hold a null
                // value.
                _context.setProperty("value", _value == null ? "" : _value);
                _target.setContext(pSubscription.getOID(), _context);
            }
        }
    }

    /** Routes a key "partition/name" to that partition, the worker config's keys two at a time. */
    public static class PartitionRouter extends ConfigRouter {
        protected boolean isBatchDeployMode(PollingSubscription pSubscription) {
            return true;
        }

        protected Object initBatchEnv(PollingSubscription pSubscription) {
            // The keys come back sorted, so each batch is a run of neighbouring keys; keys "a",
            // "b", "c" give [a, b] and [c].
            List<String> _keys = new ArrayList<String>(getAllTargetKeys(pSubscription));
            List<List<String>> _batches = new ArrayList<List<String>>();
            for (int _i = 0; _i < _keys.size(); _i += 2) {
                _batches.add(_keys.subList(_i, Math.min(_i + 2, _keys.size())));
            }
            // The iterator is the batch state passed back on each getNextTargetBatch call.
            return _batches.iterator();
        }

        protected List<String> getNextTargetBatch(Object pBatchEnv) {
            Iterator<List<String>> _batches = (Iterator<List<String>>) pBatchEnv;
            // null signals that no batches are left.
            return _batches.hasNext() ? _batches.next() : null;
        }

        public Map<String, Collection<IPollingTarget>> assignTargets(PollingSubscription pSubscription, Collection<IPollingTarget> pTargets) {
            Map<String, Collection<IPollingTarget>> _routes = new HashMap<String, Collection<IPollingTarget>>();
            for (IPollingTarget _target : pTargets) {
                // Each target goes to the partition named before its '/'.
                _routes.computeIfAbsent(_target.getTargetKey().split("/")[0], k -> new ArrayList<IPollingTarget>()).add(_target);
            }
            return _routes;
        }
    }

    /** Records what it is told, as "event partition subscription keys". */
    public static class RecordingTracker implements IPollingTracker {
        /**
         * Static and synchronized so calls from other threads can be checked in order afterwards.
         */
        static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        public void partitionDown(String pPartition) {
            events.add("down " + pPartition);
        }

        public void deploymentFailed(String pSubscriptionOID, String pPartition, Collection<String> pTargetKeys) {
            // The keys are printed as a TreeSet so the event text does not depend on the order
            // they came in.
            events.add("failed " + pPartition + " " + pSubscriptionOID + " " + new TreeSet<String>(pTargetKeys));
        }

        public void deploymentSucceeded(String pSubscriptionOID, String pPartition, Collection<String> pTargetKeys) {
            events.add("succeeded " + pPartition + " " + pSubscriptionOID + " " + new TreeSet<String>(pTargetKeys));
        }

        public void updateTargets(Collection<String> pTargetKeys, int pState) {
        }
    }

    /** A second tracker bound to the same interface. */
    public static class OtherTracker extends RecordingTracker {
        /**
         * Prefixes "other" so its events can be told apart from the base tracker's in the shared
         * list.
         */
        public void partitionDown(String pPartition) {
            events.add("other down " + pPartition);
        }
    }

    static final String PARTITION = "local";

    /** Sets what the server's start sets and starts the engine as the server does. */
    static OWPollingEngineMBean startEngine() throws Exception {
        // These properties are set before the engine is created so it starts as a server in the
        // "local" partition.
        System.setProperty(OWAppServerUtility.SERVER_PROPERTY, "true");
        System.setProperty(OWAppServerUtility.PARTITION_PROPERTY, PARTITION);
        OWPollingEngineMBean _engine = new OWPollingEngineMBean();
        _engine.createService();
        _engine.startService();
        return _engine;
    }

    static void stopEngine(OWPollingEngineMBean pEngine) throws Exception {
        // The service is stopped before it is destroyed, and the properties are cleared afterwards
        // so later tests do not start in server mode.
        pEngine.stopService();
        pEngine.destroyService();
        System.clearProperty(OWAppServerUtility.SERVER_PROPERTY);
        System.clearProperty(OWAppServerUtility.PARTITION_PROPERTY);
    }

    /** An enabled subscription polled every 50 ms with the recording plug-ins. */
    static PollingSubscription subscription(Config pConfig, String... pTargetKeys) {
        // The given config is changed in place to hold the keys.
        pConfig.setTargetKeys(pTargetKeys);
        PollingSubscription _subscription = new PollingSubscription();
        // nanoTime gives each subscription a new OID, keeping the static maps of separate tests
        // apart.
        _subscription.setOID("sub-" + System.nanoTime());
        _subscription.setWorkerType(RecordingWorker.class.getName());
        _subscription.setHandlerType(RecordingHandler.class.getName());
        _subscription.setRouterType(ConfigRouter.class.getName());
        _subscription.setInterval(50);
        _subscription.setDelay(1);
        _subscription.setEnabled(true);
        _subscription.setWorkerConfig(pConfig);
        return _subscription;
    }

    static List<IPollingTarget> targets(String... pKeys) {
        List<IPollingTarget> _targets = new ArrayList<IPollingTarget>();
        for (String _key : pKeys) {
            _targets.add(PollingTargetFactory.createTarget(_key));
        }
        return _targets;
    }

    /** What the call prints to standard output. */
    static String printedBy(Runnable pCall) {
        // The old stream is put back in a finally block, so a failing call does not leave standard
        // output redirected.
        PrintStream _out = System.out;
        ByteArrayOutputStream _printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(_printed));
        try {
            pCall.run();
        } finally {
            System.setOut(_out);
        }
        return _printed.toString();
    }

    /** Waits up to five seconds for the condition. */
    static void await(String pWhat, BooleanSupplier pCondition) throws InterruptedException {
        // The condition is checked every 10 ms until it holds or five seconds pass.
        long _end = System.currentTimeMillis() + 5000;
        while (!pCondition.getAsBoolean() && System.currentTimeMillis() < _end) {
            Thread.sleep(10);
        }
        // The last check reruns the condition, so one that turns true right at the deadline still
        // passes, and a timeout fails with the given message.
        assertTrue(pWhat, pCondition.getAsBoolean());
    }
}
