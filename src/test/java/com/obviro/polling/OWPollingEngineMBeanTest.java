/*
 * Tests OWPollingEngineMBean against a freshly started engine per test, using the recording
 * plugins: the worker logs each batch of target keys and the handler logs each result, both keyed
 * by subscription OID. Most tests subscribe, then poll with await() until the recorded batches or
 * results show the expected behaviour. That covers batching, per-target state, failures, disabled
 * subscriptions, synchronous and asynchronous passes, target and handler updates, settings limits,
 * overload, hung threads, low memory and a full queue. The counters can only be read or reset
 * while the engine that owns them is alive, so each test uses its own engine.
 */
package com.obviro.polling;

import com.obviro.polling.PollingTestPlugins.Config;
import com.obviro.polling.PollingTestPlugins.RecordingHandler;
import com.obviro.polling.PollingTestPlugins.RecordingWorker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import oware.polling.PollingSubscription;

import static com.obviro.polling.PollingTestPlugins.await;
import static com.obviro.polling.PollingTestPlugins.printedBy;
import static com.obviro.polling.PollingTestPlugins.startEngine;
import static com.obviro.polling.PollingTestPlugins.stopEngine;
import static com.obviro.polling.PollingTestPlugins.subscription;
import static com.obviro.polling.PollingTestPlugins.targets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class OWPollingEngineMBeanTest {

    private OWPollingEngineMBean engine;

    /**
     * Every test gets a new started engine, so counters and subscriptions never carry over.
     */
    @Before
    public void start() throws Exception {
        engine = startEngine();
    }

    @After
    public void stop() throws Exception {
        stopEngine(engine);
        // Clears the memory threshold that workIsSkippedWhileMemoryIsLow sets, so later tests poll
        // normally.
        System.clearProperty("lower.threshold.limit");
    }

    private static List<IPollingResult> results(PollingSubscription pSubscription) {
        return RecordingHandler.results(pSubscription.getOID());
    }

    private static List<List<String>> batches(PollingSubscription pSubscription) {
        // getOrDefault gives an empty list for a subscription that was never polled, so callers
        // can check size without a null test.
        return RecordingWorker.batches.getOrDefault(pSubscription.getOID(), new ArrayList<List<String>>());
    }

    @Test
    public void serviceIsReadyOnlyBetweenStartAndStop() throws Exception {
        assertSame(engine, OWPollingEngineMBean.getInstance());
        assertTrue(engine.isActive());
        engine.setCorePoolSizeHeartbeat(3);
        assertEquals(3, engine.getCorePoolSizeHeartbeat());

        engine.stopService();
        assertFalse(engine.isActive());
        try {
            OWPollingEngineMBean.getInstance();
            fail("getInstance after stop");
        } catch (IllegalStateException _e) {
            assertEquals("Polling Engine MBean Not Ready", _e.getMessage());
        }
        engine.setMaxPoolSizeGeneral(7);
        assertEquals(7, engine.getMaxPoolSizeGeneral());
        try {
            new OWPollingEngineMBean();
            OWPollingEngineMBean.getInstance();
            fail("getInstance before start");
        } catch (IllegalStateException _e) {
            assertEquals("Polling Engine MBean Not Ready", _e.getMessage());
        }
    }

    @Test
    public void subscribedTargetsArePolledInBatchesAsTheSystemUserKeepingState() throws Exception {
        Config _config = new Config();
        _config.setBatchSize(2);
        PollingSubscription _subscription = subscription(_config, "a", "b", "c");
        engine.subscribe(_subscription, targets("a", "b", "c"));

        await("three polls of each target", () -> results(_subscription).stream()
                .filter(r -> r.getAttributeValues().get("polls").equals(3)).count() >= 3);
        for (List<String> _batch : batches(_subscription)) {
            assertTrue(_batch.toString(), _batch.size() == 2 || _batch.equals(Arrays.asList("c")));
        }
        IPollingResult _result = results(_subscription).get(0);
        assertFalse(_result.hasError());
        assertEquals(true, _result.getAttributeValues().get("system"));
        assertEquals(1, engine.getSubscriptionCount());
        assertEquals(Integer.valueOf(3), engine.getSubscriptionAndTargetCounts().get(_subscription.getOID()));
        String _info = engine.getSubscriptionAndTargetInfo();
        assertTrue(_info, _info.contains("Subscription OID: " + _subscription.getOID()) && _info.contains("-> Target: b"));
    }

    @Test
    public void aFailingWorkerGivesAnInternalFaultPerTarget() throws Exception {
        Config _config = new Config();
        _config.setBatchSize(2);
        _config.setFail(true);
        PollingSubscription _subscription = subscription(_config, "a", "b");
        engine.subscribe(_subscription, targets("a", "b"));

        await("a result for each target", () -> results(_subscription).size() >= 2);
        IPollingResult _result = results(_subscription).get(0);
        assertEquals(IPollingResult.INTERNAL_FAULT_ERROR_CODE, _result.getErrorCode());
        assertEquals("Internal fault: worker failed", _result.getErrorText());
    }

    @Test
    public void aDisabledSubscriptionIsHeldButNotPolled() throws Exception {
        PollingSubscription _subscription = subscription(new Config(), "a");
        _subscription.setEnabled(false);
        engine.subscribe(_subscription, targets("a"));
        Thread.sleep(200);
        assertEquals(1, engine.getSubscriptionCount());
        assertTrue(batches(_subscription).isEmpty());
    }

    @Test
    public void executeReturnsTheResultsOfOnePassAndExecuteAsyncRunsOne() throws Exception {
        Config _config = new Config();
        _config.setBatchSize(2);
        PollingSubscription _subscription = subscription(_config, "a", "b", "c");
        Collection<IPollingResult> _results = engine.execute(_subscription, targets("a", "b", "c"));
        assertEquals(3, _results.size());
        assertEquals(2, batches(_subscription).size());

        engine.executeAsync(_subscription, targets("d"), null);
        await("the asynchronous pass", () -> batches(_subscription).size() == 3);
        assertEquals(Arrays.asList("d"), batches(_subscription).get(2));
    }

    @Test
    public void updatedTargetsJoinAndRefreshAndUnsubscribedOnesLoseTheirState() throws Exception {
        Config _config = new Config();
        _config.setLabel("old");
        PollingSubscription _subscription = subscription(_config, "a", "b");
        engine.subscribe(_subscription, targets("a", "b"));
        await("b polled", () -> results(_subscription).stream().anyMatch(r -> r.getTarget().getTargetKey().equals("b")));

        // a new target joins and a known one gets a new context
        List<IPollingTarget> _update = targets("a", "c");
        Properties _context = new Properties();
        _context.setProperty("value", "new");
        _update.get(0).setContext(_subscription.getOID(), _context);
        engine.updateTargetContext(_subscription, _update);
        await("c polled and a refreshed", () -> results(_subscription).stream().anyMatch(r -> r.getTarget().getTargetKey().equals("c"))
                && results(_subscription).stream().anyMatch(r -> "new".equals(r.getAttributeValues().get("context"))));
        assertEquals(Integer.valueOf(3), engine.getSubscriptionAndTargetCounts().get(_subscription.getOID()));

        Config _handlerConfig = new Config();
        _handlerConfig.setLabel("second");
        engine.updateHandlerConfig(_subscription.getOID(), _handlerConfig);
        await("the new handler", () -> results(_subscription).stream().anyMatch(r -> "second".equals(r.getAttributeValues().get("handler"))));

        engine.unsubscribe(_subscription.getOID(), Arrays.asList("b"));
        assertNull(engine.getTargetState(_subscription.getOID(), targets("b").get(0), "polls"));
        assertTrue(engine.getTargetState(_subscription.getOID(), targets("a").get(0), "polls") != null);
        assertEquals(Integer.valueOf(2), engine.getSubscriptionAndTargetCounts().get(_subscription.getOID()));

        engine.unsubscribe(_subscription.getOID());
        assertEquals(0, engine.getSubscriptionCount());
        assertNull(engine.getTargetState(_subscription.getOID(), targets("a").get(0), "polls"));
        Thread.sleep(100);
        int _polled = batches(_subscription).size();
        Thread.sleep(150);
        assertEquals(_polled, batches(_subscription).size());
    }

    @Test
    public void settingsKeepTheirRules() {
        engine.setMaxThreadPoolQueueSize(9999);
        assertEquals(10000, engine.getMaxThreadPoolQueueSize());
        engine.setMaxThreadPoolQueueSize(20000);
        assertEquals(20000, engine.getMaxThreadPoolQueueSize());
        engine.setThreadInterruptThreshold(0);
        assertEquals(15 * 60 * 1000, engine.getThreadInterruptThreshold());
        engine.setThreadInterruptThreshold(100);
        assertEquals(100, engine.getThreadInterruptThreshold());
    }

    @Test
    public void overloadAndHungThreadsAreCountedUntilReset() throws Exception {
        Config _config = new Config();
        _config.setBlockMillis(2000);
        PollingSubscription _subscription = subscription(_config, "a");
        engine.setThreadInterruptThreshold(200);
        engine.subscribe(_subscription, targets("a"));

        await("a hung thread interrupted", () -> engine.getHungThreadInterruptedCount() > 0);
        assertTrue(engine.getSkippedExecutionDueToOverloadCount() > 0);
        assertTrue(engine.getMostRecentHungThreadInterrupted() != null);
        await("the interrupted session's result", () -> !results(_subscription).isEmpty());
        assertEquals("Internal fault: Polling timed out after 120000 ms", results(_subscription).get(0).getErrorText());

        engine.resetCounters();
        assertEquals(0, engine.getHungThreadInterruptedCount());
        assertNull(engine.getMostRecentSkippedExecutionDueToOverload());
    }

    @Test
    public void workIsSkippedWhileMemoryIsLow() throws Exception {
        System.setProperty("lower.threshold.limit", "101");
        PollingSubscription _subscription = subscription(new Config(), "a");
        engine.subscribe(_subscription, targets("a"));
        await("a skip for memory", () -> engine.getSkippedExecutionDueToMemoryCount() > 0);
        assertTrue(batches(_subscription).isEmpty());
    }

    @Test
    public void aFullGeneralQueueRejectsAndCountsUntilReset() throws Exception {
        engine.stopService();
        engine.setCorePoolSizeGeneral(1);
        engine.setMaxPoolSizeGeneral(1);
        engine.startService();
        CountDownLatch _release = new CountDownLatch(1);
        Runnable _blocker = () -> {
            try {
                _release.await();
            } catch (InterruptedException _e) {
                Thread.currentThread().interrupt();
            }
        };
        for (int _i = 0; _i <= engine.getMaxThreadPoolQueueSize() + 1; _i++) {
            engine.run("sub", _blocker, 1000);
        }
        _release.countDown();
        Field _count = OWPollingEngineMBean.class.getDeclaredField("rejectedExecutionCount");
        _count.setAccessible(true);
        assertEquals(1, _count.get(engine));
        engine.resetCounters();
        assertEquals(0, _count.get(engine));
    }

    @Test
    public void mainPrintsTheSettingsXML() {
        String _xml = printedBy(() -> OWPollingEngineMBean.main(new String[0]));
        assertTrue(_xml, _xml.contains("<mbean name=\"oware:service=PollingEngine\">"));
        assertTrue(_xml, _xml.contains("<attribute name=\"maxThreadPoolQueueSize\">10000</attribute>"));
        assertFalse(_xml, _xml.contains("rejectedExecutionCount"));
    }
}
