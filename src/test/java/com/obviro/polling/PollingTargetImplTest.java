/*
 * Checks the target implementation: each subscription's context is kept apart on a target, and
 * targets are equal, hashed and ordered by key alone.
 */
package com.obviro.polling;

import java.util.Properties;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PollingTargetImplTest {

    @Test
    public void eachSubscriptionHasItsOwnContext() {
        IPollingTarget _target = PollingTargetFactory.createTarget("t");
        // A new target has no context for any subscription.
        assertNull(_target.getContext("s1"));
        Properties _first = new Properties();
        Properties _second = new Properties();
        _target.setContext("s1", _first);
        _target.setContext("s2", _second);
        assertSame(_first, _target.getContext("s1"));
        // Clearing one subscription's context leaves the others in place.
        _target.clearContext("s1");
        assertNull(_target.getContext("s1"));
        assertSame(_second, _target.getContext("s2"));
        _target.clearAllContexts();
        // After all contexts are cleared, the map itself is null, not empty.
        assertNull(_target.getContextMap());
    }

    @Test
    public void targetsAreEqualAndOrderedByKey() {
        PollingTargetImpl _a = new PollingTargetImpl("a");
        PollingTargetImpl _otherA = new PollingTargetImpl("a");
        // A context is added to only one of the two targets to show it plays no part in equality.
        _otherA.setContext("s", new Properties());
        assertEquals(_a, _otherA);
        assertEquals(_a.hashCode(), _otherA.hashCode());
        assertNotEquals(_a, new PollingTargetImpl("b"));
        // A target never equals a plain string, even one that matches its key.
        assertNotEquals(_a, "a");
        // Ordering follows the key, so "a" sorts before "b".
        assertTrue(_a.compareTo(new PollingTargetImpl("b")) < 0);
    }
}
