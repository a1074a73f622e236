/*
 * Checks how routers turn a subscription into a map from partition name to targets. The local
 * router sends every key to the partition named by a system property and gives each target a
 * context for the subscription. The batch-mode router reads the keys two at a time and merges the
 * routes of all batches per partition.
 */
package com.obviro.polling;

import com.obviro.common.utility.OWAppServerUtility;
import com.obviro.polling.PollingTestPlugins.Config;
import com.obviro.polling.PollingTestPlugins.ConfigRouter;
import com.obviro.polling.PollingTestPlugins.PartitionRouter;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;

import oware.polling.PollingSubscription;

import static com.obviro.polling.PollingTestPlugins.subscription;
import static org.junit.Assert.assertEquals;

public class PollingRouterTest {

    /**
     * The partition property is JVM-wide, so it is cleared after each test to keep it from leaking
     * into the others.
     */
    @After
    public void clearPartition() {
        System.clearProperty(OWAppServerUtility.PARTITION_PROPERTY);
    }

    /**
     * Collects the target keys into a sorted set, so the checks ignore the router's order and
     * duplicates.
     */
    private static TreeSet<String> keys(Collection<IPollingTarget> pTargets) {
        TreeSet<String> _keys = new TreeSet<String>();
        for (IPollingTarget _target : pTargets) {
            _keys.add(_target.getTargetKey());
        }
        return _keys;
    }

    @Test
    public void theLocalRouterRoutesEveryTargetWithItsContextToThisPartition() throws Exception {
        // The local router takes the partition name from this property, so "here" becomes the only
        // route key.
        System.setProperty(OWAppServerUtility.PARTITION_PROPERTY, "here");
        Config _config = new Config();
        _config.setLabel("ctx");
        // The config's label becomes each target's context value and "a", "b" its keys.
        PollingSubscription _subscription = subscription(_config, "a", "b");
        IPollingRouter _router = PollingRouterFactory.create(ConfigRouter.class.getName());

        Map<String, Collection<IPollingTarget>> _routes = _router.assemblePollingTargets(_subscription);
        assertEquals(1, _routes.size());
        assertEquals(new TreeSet<String>(Arrays.asList("a", "b")), keys(_routes.get("here")));
        // The context is stored under the subscription's OID, and its "value" property carries the
        // label.
        assertEquals("ctx", _routes.get("here").iterator().next().getContext(_subscription.getOID()).getProperty("value"));

        // Given an explicit key list, the router routes only those keys, here just "c", not the
        // config's.
        _routes = _router.assemblePollingTargets(_subscription, Arrays.asList("c"));
        assertEquals(new TreeSet<String>(Arrays.asList("c")), keys(_routes.get("here")));
    }

    @Test
    public void batchModeMergesTheRoutesOfEveryBatchPerPartition() throws Exception {
        // The sorted keys are read in batches of two: "p/1, p/2", then "p/3, q/1", then "q/2"; the
        // middle batch spans both partitions, so its targets must be merged with the others per
        // partition.
        PollingSubscription _subscription = subscription(new Config(), "p/1", "p/2", "p/3", "q/1", "q/2");
        Map<String, Collection<IPollingTarget>> _routes = new PartitionRouter().assemblePollingTargets(_subscription);
        assertEquals(new TreeSet<String>(Arrays.asList("p/1", "p/2", "p/3")), keys(_routes.get("p")));
        assertEquals(new TreeSet<String>(Arrays.asList("q/1", "q/2")), keys(_routes.get("q")));
        assertEquals(2, _routes.size());

        // A subscription with no keys yields an empty map.
        assertEquals(0, new PartitionRouter().assemblePollingTargets(subscription(new Config())).size());
    }
}
