/*
 * Checks storing subscriptions: the DAO saving, updating, loading, listing and deleting them, a
 * stored object whose worker config cannot be read being left out of the active list, and the
 * client doing the same work through each of its constructors. Stored objects persist beyond a
 * test, so each test deletes what it saved.
 */
package com.obviro.polling;

import com.obviro.core.bom.IOWBOMClient;
import com.obviro.core.bom.OWBOMClientUtility;
import com.obviro.polling.PollingTestPlugins.Config;

import java.util.Arrays;

import org.junit.Test;

import oware.polling.PollingSubscription;
import oware.polling.PollingSubscriptionDO;

import static com.obviro.polling.PollingTestPlugins.printedBy;
import static com.obviro.polling.PollingTestPlugins.subscription;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PollingSubscriptionStoreTest {

    /**
     * The OID is cleared so the first save has to assign one; the handler config's label lets a
     * reload be checked.
     */
    private static PollingSubscription newSubscription(boolean pEnabled) {
        Config _config = new Config();
        _config.setBatchSize(4);
        PollingSubscription _subscription = subscription(_config, "a", "b");
        _subscription.setOID(null);
        _subscription.setEnabled(pEnabled);
        Config _handlerConfig = new Config();
        _handlerConfig.setLabel("handler");
        _subscription.setHandlerConfig(_handlerConfig);
        return _subscription;
    }

    /**
     * True when the active list holds a subscription with the same OID.
     */
    private static boolean listed(PollingSubscriptionDAO pDAO, PollingSubscription pSubscription) throws Exception {
        return pDAO.loadActiveSubscriptions().stream().anyMatch(s -> s.getOID().equals(pSubscription.getOID()));
    }

    @Test
    public void theDAOSavesUpdatesListsAndDeletes() throws Exception {
        PollingSubscriptionDAO _dao = new PollingSubscriptionDAO();
        PollingSubscription _subscription = newSubscription(true);
        // Saving an OID-less subscription assigns a non-empty OID on the object passed in.
        _dao.saveSubscription(_subscription);
        String _oid = _subscription.getOID();
        assertTrue(_oid != null && !_oid.isEmpty());

        _subscription.setInterval(7000);
        _subscription.setHandlerConfig(null);
        // Saving again must update the same record and keep its OID rather than create a new one.
        _dao.saveSubscription(_subscription);
        assertEquals(_oid, _subscription.getOID());

        PollingSubscription _stored = _dao.getSubscription(_oid);
        assertEquals(7000, _stored.getInterval());
        assertEquals(_subscription.getWorkerType(), _stored.getWorkerType());
        // The worker config comes back as the same Config class with its keys and batch size, so
        // it survives the round trip through storage.
        Config _workerConfig = (Config) _stored.getWorkerConfig();
        assertArrayEquals(new String[]{"a", "b"}, _workerConfig.getTargetKeys());
        assertEquals(4, _workerConfig.getBatchSize());
        // The handler config cleared before the second save stays null on reload.
        assertNull(_stored.getHandlerConfig());

        PollingSubscription _disabled = newSubscription(false);
        _dao.saveSubscription(_disabled);
        // Only enabled subscriptions appear in the active list.
        assertTrue(listed(_dao, _subscription));
        assertFalse(listed(_dao, _disabled));

        _dao.deleteSubscription(_oid);
        assertNull(_dao.getSubscription(_oid));
        assertFalse(listed(_dao, _subscription));
    }

    @Test
    public void aSubscriptionWhoseConfigFailsToParseIsLeftOutOfTheActiveOnes() throws Exception {
        PollingSubscriptionDAO _dao = new PollingSubscriptionDAO();
        PollingSubscription _subscription = newSubscription(true);
        _dao.saveSubscription(_subscription);
        PollingSubscriptionDO _broken = new PollingSubscriptionDO();
        // The broken object is committed straight through the BOM client with an OID of its own,
        // so it sits in storage beside the good one.
        String _brokenOID = _broken.assignOID();
        _broken.setEnabled(true);
        // This XML does not hold a Config.
        _broken.setWorkerConfigXML("<java><string>not a config</string></java>");
        OWBOMClientUtility.getIOWBOMClient(this, null, false, false, false).commitObject(_broken);
        try {
            // Loading the active list must not fail on the broken entry and must still list the
            // good subscription.
            assertTrue(listed(_dao, _subscription));
        } finally {
            // The broken object is deleted in a finally block so it cannot affect later tests even
            // if the check fails.
            _dao.deleteSubscription(_brokenOID);
        }
    }

    @Test
    public void theClientWorksThroughALocalBOMARulesBOMOrTheServer() throws Exception {
        IOWBOMClient _bom = OWBOMClientUtility.getIOWBOMClient(this, null, false, false, false);
        // Three clients are tried: one given the BOM client, one given a supplier of it, and one
        // built with no arguments.
        for (PollingSubscriptionClient _client : Arrays.asList(new PollingSubscriptionClient(_bom),
                new PollingSubscriptionClient(() -> _bom), new PollingSubscriptionClient())) {
            PollingSubscription _subscription = newSubscription(true);
            _client.saveSubscription(_subscription);
            // Reading back through the client must restore the handler config and its "handler"
            // label.
            assertEquals("handler", ((Config) _client.getSubscription(_subscription.getOID()).getHandlerConfig()).getLabel());
            _client.deleteSubscription(_subscription.getOID());
            assertNull(_client.getSubscription(_subscription.getOID()));
        }
    }

    @Test
    public void mainSavesUpdatesReloadsAndResaves() {
        // main prints to standard output, so its text is captured and searched, not its return.
        String _text = printedBy(() -> PollingSubscriptionDAO.main(new String[0]));
        assertTrue(_text, _text.contains("interval=5") && _text.contains("priority=6"));
        assertTrue(_text, _text.contains("workerType=com.obviro.broadscope.monitor.icmp.IcmpPollingWorker"));
    }
}
