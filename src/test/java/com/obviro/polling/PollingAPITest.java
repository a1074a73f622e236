/*
 * Tests PollingAPI on a started engine, with RecordingTracker bound for owner "owner" so each
 * deployment outcome is logged as "<result> <partition> <OID> [keys]". The tests check that
 * deploy, undeploy and update calls reach the engine, shown by its per-subscription target counts,
 * and that failures and offline partitions are reported to the tracker. They also cover calls that
 * do nothing, refusal of every call outside the server, and the partition up and down
 * notifications.
 */
package com.obviro.polling;

import com.obviro.common.binder.Factory;
import com.obviro.common.utility.OWAppServerUtility;
import com.obviro.polling.PollingTestPlugins.Config;
import com.obviro.polling.PollingTestPlugins.OtherTracker;
import com.obviro.polling.PollingTestPlugins.PartitionRouter;
import com.obviro.polling.PollingTestPlugins.RecordingHandler;
import com.obviro.polling.PollingTestPlugins.RecordingTracker;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import oware.polling.PollingSubscription;

import static com.obviro.polling.PollingTestPlugins.PARTITION;
import static com.obviro.polling.PollingTestPlugins.await;
import static com.obviro.polling.PollingTestPlugins.startEngine;
import static com.obviro.polling.PollingTestPlugins.stopEngine;
import static com.obviro.polling.PollingTestPlugins.subscription;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class PollingAPITest {

    /**
     * Tracker binding property: with the ".owner" suffix it binds a tracker for that owner's
     * subscriptions, and without a suffix it holds a comma-separated list of trackers told about
     * partitions going down.
     */
    private static final String TRACKERS = Factory.BINDING_PREFIX + IPollingTracker.class.getName();

    private OWPollingEngineMBean engine;
    private PollingAPI api = new PollingAPI();

    @Before
    public void start() throws Exception {
        engine = startEngine();
        System.setProperty(TRACKERS + ".owner", RecordingTracker.class.getName());
        // The event list is static and shared, so it is cleared before each test.
        RecordingTracker.events.clear();
    }

    @After
    public void stop() throws Exception {
        stopEngine(engine);
        System.clearProperty(TRACKERS + ".owner");
        // Both bindings are cleared so a tracker list set in one test cannot reach the next.
        System.clearProperty(TRACKERS);
    }

    private static PollingSubscription owned(String... pTargetKeys) {
        PollingSubscription _subscription = subscription(new Config(), pTargetKeys);
        // The owner must be "owner" to match the binding set in start().
        _subscription.setOwner("owner");
        return _subscription;
    }

    private Integer deployedTargets(PollingSubscription pSubscription) {
        return engine.getSubscriptionAndTargetCounts().get(pSubscription.getOID());
    }

    @Test
    public void deployingReachesTheEngineAndTellsTheOwnersTracker() throws Exception {
        PollingSubscription _subscription = owned("a", "b");
        api.deploy(_subscription);
        assertEquals(Integer.valueOf(2), deployedTargets(_subscription));
        assertEquals(Arrays.asList("succeeded local " + _subscription.getOID() + " [a, b]"), RecordingTracker.events);
        await("polled", () -> !RecordingHandler.results(_subscription.getOID()).isEmpty());

        api.undeploy(_subscription.getOID(), Arrays.asList("a"));
        assertEquals(Integer.valueOf(1), deployedTargets(_subscription));
        api.updateTargetContext(_subscription, Arrays.asList("c", "d"));
        assertEquals(Integer.valueOf(3), deployedTargets(_subscription));
        // deploying some keys makes them the subscription's targets
        api.deploy(_subscription, Arrays.asList("e"));
        assertEquals(Integer.valueOf(1), deployedTargets(_subscription));

        Config _handlerConfig = new Config();
        _handlerConfig.setLabel("updated");
        api.updateHandlerConfig(_subscription.getOID(), _handlerConfig);
        await("the updated handler", () -> RecordingHandler.results(_subscription.getOID()).stream()
                .anyMatch(r -> "updated".equals(r.getAttributeValues().get("handler"))));

        api.undeploy(_subscription.getOID());
        assertEquals(0, engine.getSubscriptionCount());
    }

    @Test
    public void anOfflinePartitionIsSkippedAndReportedAsFailed() throws Exception {
        PollingSubscription _subscription = owned(PARTITION + "/a", "remote/b");
        _subscription.setRouterType(PartitionRouter.class.getName());
        api.deploy(_subscription);
        assertEquals(Integer.valueOf(1), deployedTargets(_subscription));
        assertTrue(RecordingTracker.events.contains("succeeded local " + _subscription.getOID() + " [local/a]"));
        assertTrue(RecordingTracker.events.contains("failed remote " + _subscription.getOID() + " [remote/b]"));

        RecordingTracker.events.clear();
        api.deploy(_subscription, "remote");
        assertEquals(Arrays.asList("failed remote " + _subscription.getOID() + " [remote/b]"), RecordingTracker.events);
    }

    @Test
    public void deployingNoKeysOrADisabledSubscriptionsUpdateDoesNothing() throws Exception {
        PollingSubscription _subscription = owned("a");
        api.deploy(_subscription, Collections.<String>emptyList());
        _subscription.setEnabled(false);
        api.updateTargetContext(_subscription, Arrays.asList("a"));
        assertEquals(0, engine.getSubscriptionCount());
        assertTrue(RecordingTracker.events.isEmpty());
    }

    @Test
    public void aFailedSubscribeIsReportedAsFailed() throws Exception {
        PollingSubscription _subscription = owned("a");
        engine.stopService();
        api.deploy(_subscription);
        assertEquals(Arrays.asList("failed local " + _subscription.getOID() + " [a]"), RecordingTracker.events);
    }

    @Test
    public void everyCallIsRefusedOutsideTheServer() throws Exception {
        System.clearProperty(OWAppServerUtility.SERVER_PROPERTY);
        PollingSubscription _subscription = owned("a");
        for (PollingCall _call : Arrays.<PollingCall>asList(
                () -> api.deploy(_subscription),
                () -> api.deploy(_subscription, Arrays.asList("a")),
                () -> api.deploy(_subscription, PARTITION),
                () -> api.undeploy(_subscription.getOID()),
                () -> api.undeploy(_subscription.getOID(), Arrays.asList("a")),
                () -> api.updateTargetContext(_subscription, Arrays.asList("a")),
                () -> api.updateHandlerConfig(_subscription.getOID(), null))) {
            try {
                _call.run();
                fail("allowed outside the server");
            } catch (IllegalStateException _e) {
                assertEquals("Polling deployment service not available", _e.getMessage());
            }
        }
    }

    /**
     * Lets the lambdas throw checked exceptions, which Runnable does not allow.
     */
    private interface PollingCall {
        void run() throws Exception;
    }

    @Test
    public void aPartitionComingUpGetsEveryEnabledStoredSubscription() throws Exception {
        PollingSubscriptionDAO _dao = new PollingSubscriptionDAO();
        PollingSubscription _enabled = owned("a");
        _enabled.setOID(null);
        _dao.saveSubscription(_enabled);
        PollingSubscription _disabled = owned("b");
        _disabled.setOID(null);
        _disabled.setEnabled(false);
        _dao.saveSubscription(_disabled);

        api.partitionUp(PARTITION);
        assertEquals(Integer.valueOf(1), deployedTargets(_enabled));
        assertNull(deployedTargets(_disabled));

        // deleting on the server undeploys first
        _dao.deleteSubscription(_enabled.getOID());
        assertNull(deployedTargets(_enabled));
        assertNull(_dao.getSubscription(_enabled.getOID()));
    }

    @Test
    public void aPartitionGoingDownIsToldToEveryBoundTracker() {
        System.setProperty(TRACKERS, RecordingTracker.class.getName() + "," + OtherTracker.class.getName());
        api.partitionDown("remote");
        assertEquals(Arrays.asList("down remote", "other down remote"), RecordingTracker.events);

        System.clearProperty(TRACKERS);
        api.partitionDown("remote");
        assertEquals(2, RecordingTracker.events.size());
        assertFalse(RecordingTracker.events.contains("down local"));
    }
}
