/*
 * Starts a polling engine as the server of one partition, then stores and deploys a subscription
 * that checks each host:port argument by opening a TCP connection to it and prints every result.
 * The subscription names its worker, handler and router by class name, so the engine builds
 * ConnectWorker, PrintHandler and TargetListRouter itself. The keys travel in the TargetList
 * config: the router reads them, copies each into its target's context as "address", and the
 * worker reads that address back and keeps a per-target poll count in the engine's state. After a
 * few scheduled passes, main routes the targets itself, runs one synchronous pass through
 * execute(), then undeploys and stops the engine.
 */
package com.obviro.polling.example;

import com.obviro.common.data.IOWDataObject;
import com.obviro.common.utility.OWAppServerUtility;
import com.obviro.polling.IPollingAttributeDef;
import com.obviro.polling.IPollingEngine;
import com.obviro.polling.IPollingHandler;
import com.obviro.polling.IPollingResult;
import com.obviro.polling.IPollingSession;
import com.obviro.polling.IPollingTarget;
import com.obviro.polling.IPollingWorker;
import com.obviro.polling.LocalPollingRouter;
import com.obviro.polling.OWPollingEngineMBean;
import com.obviro.polling.PollingAPI;
import com.obviro.polling.PollingAttributeDef;
import com.obviro.polling.PollingResultFactory;
import com.obviro.polling.PollingRouterFactory;
import com.obviro.polling.PollingSubscriptionClient;
import com.obviro.runtime.OWBaseBean;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import oware.polling.PollingSubscription;

/**
 * Does the server's part for the polling engine: starts the engine, stores a subscription that
 * polls the TCP targets given as arguments (host:port), deploys it, lets it poll a few times, runs
 * one pass synchronously, then undeploys it and stops the engine.
 */
public class PollingExample {

    /**
     * Poll interval in ms. The sleep after deploy is 5 * 2000 / 2 = 5000 ms, two and a half
     * intervals, so scheduled polling gets a few passes before the synchronous one.
     */
    private static final int INTERVAL_MILLIS = 2000;
    /**
     * Per-target connect limit in ms, also passed to the timeout result so the reported limit is
     * the one used.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 1000;

    /**
     * Each argument must hold a colon followed by a numeric port, because the worker splits at the
     * last colon and parses the rest as an int.
     */
    public static void main(String[] args) throws Exception {
        // What the server's start sets: this process is the server, serving one partition.
        System.setProperty(OWAppServerUtility.SERVER_PROPERTY, "true");
        System.setProperty(OWAppServerUtility.PARTITION_PROPERTY, "local");
        // The properties come first because every PollingAPI call throws IllegalStateException
        // while the server property is unset. getInstance(), used by execute() below, throws until
        // startService() has run, and again after stopService().
        OWPollingEngineMBean _engine = new OWPollingEngineMBean();
        _engine.createService();
        _engine.startService();

        // The args array is stored as given. The router sorts it and drops duplicates, so an empty
        // array gives a subscription with no targets.
        TargetList _targets = new TargetList();
        _targets.setTargetKeys(args);
        PollingSubscription _subscription = new PollingSubscription();
        _subscription.setWorkerType(ConnectWorker.class.getName());
        _subscription.setHandlerType(PrintHandler.class.getName());
        // All three types are class names that the polling code instantiates, so each class needs
        // a public no-argument constructor.
        _subscription.setRouterType(TargetListRouter.class.getName());
        _subscription.setInterval(INTERVAL_MILLIS);
        _subscription.setDelay(500);
        _subscription.setEnabled(true);
        // The router casts this config back to TargetList, so the worker config must be of that
        // type.
        _subscription.setWorkerConfig(_targets);
        PollingSubscriptionClient _client = new PollingSubscriptionClient();
        _client.saveSubscription(_subscription);
        // The subscription read back by its OID, not the object built here, is what gets deployed,
        // so the polling runs from the stored form.
        PollingSubscription _stored = _client.getSubscription(_subscription.getOID());
        System.out.println("Stored " + _stored);

        PollingAPI _api = new PollingAPI();
        _api.deploy(_stored);
        Thread.sleep(5 * INTERVAL_MILLIS / 2);

        System.out.println("One pass through execute():");
        Collection<IPollingTarget> _passTargets = new ArrayList<IPollingTarget>();
        // The router is built again from the stored router type, the way deployment builds it. Its
        // map values are target collections, and they are merged into one list because execute()
        // takes a single collection.
        for (Collection<IPollingTarget> _routed : PollingRouterFactory.create(_stored.getRouterType()).assemblePollingTargets(_stored).values()) {
            _passTargets.addAll(_routed);
        }
        // execute() returns only after the pass ends, with one result per target. The results go
        // through the same print format the handler uses for scheduled passes.
        for (IPollingResult _result : OWPollingEngineMBean.getInstance().execute(_stored, _passTargets)) {
            PrintHandler.print(_result);
        }

        // The subscription is undeployed while the engine is still running, so the engine drops it
        // and its per-target state before the service stops.
        _api.undeploy(_stored.getOID());
        _engine.stopService();
    }

    /**
     * The worker's config: the keys of the targets to poll.
     */
    public static class TargetList extends OWBaseBean implements IOWDataObject {

        /**
         * Holds the argument array itself, not a copy.
         */
        private String[] targetKeys;

        public String[] getTargetKeys() {
            return targetKeys;
        }

        public void setTargetKeys(String[] pTargetKeys) {
            targetKeys = pTargetKeys;
        }
    }

    /**
     * Routes the keys of the worker's config to this partition, each with its address.
     */
    public static class TargetListRouter extends LocalPollingRouter {

        /**
         * The TreeSet sorts the keys and drops duplicates, so "b:80 a:80 b:80" yields [a:80,
         * b:80]. The config must be a TargetList with a non-null array: a null array makes
         * Arrays.asList throw NullPointerException.
         */
        protected Set<String> getAllTargetKeys(PollingSubscription pSubscription) {
            return new TreeSet<String>(Arrays.asList(((TargetList) pSubscription.getWorkerConfig()).getTargetKeys()));
        }

        /**
         * Each target gets its own Properties, stored under this subscription's OID, with the key
         * itself as the "address". ConnectWorker reads it back under the same OID and name.
         */
        protected void initTargetContext(PollingSubscription pSubscription, Collection<IPollingTarget> pTargets) {
            for (IPollingTarget _target : pTargets) {
                Properties _context = new Properties();
                _context.setProperty("address", _target.getTargetKey());
                _target.setContext(pSubscription.getOID(), _context);
            }
        }
    }

    /**
     * Opens a TCP connection to each target and posts how it went, with the connect time and the
     * number of polls of that target.
     */
    public static class ConnectWorker implements IPollingWorker {

        /**
         * Nothing to configure, since each target carries its address in its context.
         */
        public void configure(OWBaseBean pConfig) {
        }

        /**
         * Handles the targets one at a time in the given order and posts exactly one result per
         * target, unless an exception escapes the try first.
         */
        public void executeWork(IPollingSession pSession, List<IPollingTarget> pTargets) throws Exception {
            IPollingEngine _engine = pSession.getEngine();
            for (IPollingTarget _target : pTargets) {
                String _address = _target.getContext(pSession.getSubscriptionOID()).getProperty("address");
                // Splitting at the last colon keeps colons inside the host: "::1:80" gives host
                // "::1" and port 80. A key with no colon makes substring(0, -1) throw, and a
                // non-numeric port makes parseInt throw. Either exception leaves executeWork and
                // skips the remaining targets in the batch.
                int _colon = _address.lastIndexOf(':');
                InetSocketAddress _socketAddress = new InetSocketAddress(_address.substring(0, _colon), Integer.parseInt(_address.substring(_colon + 1)));
                // The count lives in the engine under (subscription OID, target, "polls"), so it
                // survives between passes. The first poll reads null and stores 1. The count rises
                // before connecting, so refused and timed-out polls count too.
                Integer _polls = (Integer) _engine.getTargetState(pSession.getSubscriptionOID(), _target, "polls");
                _polls = _polls == null ? 1 : _polls + 1;
                _engine.putTargetState(pSession.getSubscriptionOID(), _target, "polls", _polls);
                IPollingResult _result;
                // The clock starts before the socket is created, so connectMillis also covers
                // creating it.
                long _start = System.currentTimeMillis();
                // try-with-resources closes the socket on every path. The connection only proves
                // the port accepts and is never used.
                try (Socket _socket = new Socket()) {
                    _socket.connect(_socketAddress, CONNECT_TIMEOUT_MILLIS);
                    _result = PollingResultFactory.createResult(_target, _address);
                    _result.setAvailable();
                    _result.addAttributeValue("connectMillis", System.currentTimeMillis() - _start);
                    _result.addAttributeValue("polls", _polls);
                } catch (ConnectException _e) {
                    _result = PollingResultFactory.connectionRefused(_target, "TCP", _address);
                } catch (SocketTimeoutException _e) {
                    _result = PollingResultFactory.timeout(_target, "TCP", _address, CONNECT_TIMEOUT_MILLIS);
                } catch (IOException _e) {
                    _result = PollingResultFactory.connectionFailed(_target, "TCP", _address);
                }
                pSession.postResult(_result);
            }
        }

        /**
         * Skipped passes are ignored, and the poll count only moves on passes that actually run.
         */
        public void registerExecutionSkip(IPollingEngine pEngine, String pSubscriptionOID, List<IPollingTarget> pTargets) {
        }

        /**
         * The keys and types match what executeWork adds: connectMillis is a long difference of
         * clock readings, and polls is the Integer count.
         */
        public Map<String, IPollingAttributeDef> createAttributeDefs() {
            Map<String, IPollingAttributeDef> _defs = new HashMap<String, IPollingAttributeDef>();
            _defs.put("connectMillis", new PollingAttributeDef("connectMillis", "Connect time", "ms", IPollingAttributeDef.TYPE_LONG, IPollingAttributeDef.METRIC_TYPE_GAUGE));
            _defs.put("polls", new PollingAttributeDef("polls", "Polls", IPollingAttributeDef.TYPE_INT, IPollingAttributeDef.METRIC_TYPE_COUNTER));
            return _defs;
        }
    }

    /**
     * Prints each result.
     */
    public static class PrintHandler implements IPollingHandler {

        public void configure(OWBaseBean pConfig) {
        }

        public void processResult(IPollingSession pSession, IPollingResult pResult) {
            print(pResult);
        }

        /**
         * Output looks like "host:80: error <code>, attributes {...}", with the error text added
         * after the code only when hasError() is true. It is package-visible and static so main
         * can print results from execute() directly.
         */
        static void print(IPollingResult pResult) {
            System.out.println(pResult.getTarget().getTargetKey() + ": error " + pResult.getErrorCode()
                    + (pResult.hasError() ? " " + pResult.getErrorText() : "") + ", attributes " + pResult.getAttributeValues());
        }
    }
}
