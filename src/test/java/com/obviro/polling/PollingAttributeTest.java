/*
 * Checks the attribute model: how a definition picks its display name and trendability, what a
 * clone shares with its source or gets anew, and how the type, metric and pool enums map stored
 * values back to constants. Each test builds its objects inline, so the tests share no state.
 */
package com.obviro.polling;

import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PollingAttributeTest {

    @Test
    public void definitionsFallBackToTheirNameAndAreTrendableWhenMeasured() {
        // A long counter is the baseline case: with no display name set, the attribute's name is
        // used, and the definition is trendable.
        PollingAttributeDef _def = new PollingAttributeDef("ifInOctets", IPollingAttributeDef.TYPE_LONG, IPollingAttributeDef.METRIC_TYPE_COUNTER);
        assertEquals("ifInOctets", _def.getDisplayName());
        // Clearing the display name with null must fall back to the name again, not return null.
        _def.setDisplayName(null);
        assertEquals("ifInOctets", _def.getDisplayName());
        assertTrue(_def.isTrendable());
        // Marking the definition transient is enough to turn trendability off, even for a measured
        // counter.
        _def.setTransient(true);
        assertFalse(_def.isTrendable());
        assertFalse(new PollingAttributeDef("state", IPollingAttributeDef.TYPE_STRING, IPollingAttributeDef.METRIC_TYPE_UNDEFINED).isTrendable());
    }

    @Test
    public void aCloneSharesTheRangesAndCodeTableInANewList() {
        // The third argument "%" and the int gauge type are the parts this test relies on; the
        // null second argument is left as given.
        PollingAttributeDef _def = new PollingAttributeDef("cpu", null, "%", IPollingAttributeDef.TYPE_INT, IPollingAttributeDef.METRIC_TYPE_GAUGE);
        _def.setBounds(0, 100);
        _def.setCodeTable(Collections.<Object, String>singletonMap(0, "idle"));
        PollingAttributeRange _range = new PollingAttributeRange("high", 80, 100, 0xff0000);
        _def.addRange(_range);

        // The clone must carry the scalar settings (display name, the max bound of 100) and
        // reference data, checked below one by one.
        IPollingAttributeDef _clone = _def.clone();
        assertEquals("cpu", _clone.getDisplayName());
        assertEquals(100, _clone.getMaxValue());
        // The code table map is shared by reference, so a change to it shows through both
        // definitions.
        assertSame(_def.getCodeTable(), _clone.getCodeTable());
        assertSame(_range, _clone.getRanges().get(0));
        // The range objects are shared, but the list holding them is new, so adding a range to one
        // definition leaves the other's list alone.
        assertNotSame(_def.getRanges(), _clone.getRanges());

        // A range built from 80 to 100 must exclude its lower bound, include its upper one, and
        // report 80 as its threshold.
        assertFalse(_range.isLowerInclusive());
        assertTrue(_range.isUpperInclusive());
        assertEquals(80, _range.getThreshold());
    }

    @Test
    public void typesResolveFromTheirValues() {
        // Each constant must resolve back to itself from its own message number.
        for (PollingAttributeType _type : PollingAttributeType.values()) {
            assertSame(_type, PollingAttributeType.resolve(_type.getMsgNum()));
        }
        // Out-of-range numbers such as -1 and 14, and null, all give the undefined type instead of
        // failing.
        assertSame(PollingAttributeType.TYPE_UNDEFINED, PollingAttributeType.resolve(-1));
        assertSame(PollingAttributeType.TYPE_UNDEFINED, PollingAttributeType.resolve(14));
        assertSame(PollingAttributeType.TYPE_UNDEFINED, PollingAttributeType.resolve(null));
        for (PollingMetricType _type : PollingMetricType.values()) {
            assertSame(_type, PollingMetricType.resolve(_type.getMsgNum()));
        }
        assertSame(PollingMetricType.METRIC_TYPE_UNDEFINED, PollingMetricType.resolve(9));
        assertSame(IPollingEngine.PoolType.Heartbeat, IPollingEngine.PoolType.getPoolType("Heartbeat"));
        assertSame(IPollingEngine.PoolType.Constrained, IPollingEngine.PoolType.getPoolType("Constrained"));
        // An unknown pool name falls back to General.
        assertSame(IPollingEngine.PoolType.General, IPollingEngine.PoolType.getPoolType("unknown"));
    }
}
