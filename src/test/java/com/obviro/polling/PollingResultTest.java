/*
 * Checks the result model: the factory's error results with their codes and texts, how
 * reachability and availability are derived from an error code, that the first error set on a
 * result is kept, and how composite attribute names are formed. Every result is built on one
 * shared target, which the tests only read.
 */
package com.obviro.polling;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PollingResultTest {

    /**
     * A single target serves every test, since no test changes it.
     */
    private static final IPollingTarget TARGET = PollingTargetFactory.createTarget("t");

    /**
     * Every error check also requires hasError to report true.
     */
    private static void assertError(IPollingResult pResult, long pCode, String pText) {
        assertEquals(pCode, pResult.getErrorCode());
        assertEquals(pText, pResult.getErrorText());
        assertTrue(pResult.hasError());
    }

    @Test
    public void errorResultsCarryTheirCodeAndCatalogueText() {
        // The error text is built from the protocol and host arguments; each factory method has
        // its own fixed code.
        assertError(PollingResultFactory.connectionFailed(TARGET, "SNMP", "host1"), 1, "SNMP connection to host1 failed");
        assertError(PollingResultFactory.connectionRefused(TARGET, "SNMP", "host1"), 2, "SNMP connection to host1 refused");
        assertError(PollingResultFactory.connectionDropped(TARGET, "SNMP", "host1"), 3, "SNMP connection to host1 dropped");
        assertError(PollingResultFactory.credentialsNotFound(TARGET, "SNMP"), 4, "No SNMP credentials found");
        assertError(PollingResultFactory.credentialsFailed(TARGET, "host1", "SNMP"), 5, "SNMP credentials rejected");
        assertError(PollingResultFactory.deviceFault(TARGET, "host1", "fan"), 6, "Device fault: fan");
        assertError(PollingResultFactory.internalFault(TARGET, "bug"), 7, "Internal fault: bug");
        // A timeout with a duration gives code 8 and names the milliseconds; without one it gives
        // code 9.
        assertError(PollingResultFactory.timeout(TARGET, "SNMP", "host1", 1500), 8, "SNMP timed out after 1500 ms");
        assertError(PollingResultFactory.timeout(TARGET, "SNMP", "host1"), 9, "SNMP timed out");
        assertError(PollingResultFactory.protocolNotSupported(TARGET, "FTP"), 10, "Protocol FTP not supported");
        assertError(PollingResultFactory.unreachable(TARGET, "ICMP", "host1", "no route"), 13, "Not reachable: no route");
        assertError(PollingResultFactory.pollingTargetContextNotFound(TARGET, "SNMP"), 14, "No polling target context for SNMP");
        // The host argument becomes the result's target IP.
        assertEquals("host1", PollingResultFactory.connectionRefused(TARGET, "SNMP", "host1").getTargetIP());
    }

    @Test
    public void reachabilityAndAvailabilityFollowTheErrorCode() {
        // Each error code is paired with the expected reachability at the same index: 1 reachable,
        // 0 unreachable, -1 unknown.
        long[] _codes = {0, 1, 2, 3, 5, 6, 7, 8, 9, 11, 12, 13, 14};
        int[] _reachability = {1, 0, 0, -1, 1, 1, -1, 0, 0, 1, 1, 0, -1};
        for (int _i = 0; _i < _codes.length; _i++) {
            PollingResult _result = new PollingResult(TARGET);
            _result.setError(_codes[_i], "x");
            assertEquals("code " + _codes[_i], _reachability[_i], _result.getTargetReachability());
            // Before derivation, availability is 0 only for code 12 and -1 for every other code
            // listed.
            assertEquals("code " + _codes[_i], _codes[_i] == 12 ? 0 : -1, _result.getTargetAvailability());
            // Copying reachability into availability must make the two match for each code.
            _result.setAvailabilityFromReachability();
            assertEquals("code " + _codes[_i], _reachability[_i], _result.getTargetAvailability());
        }
        // This overload takes a host and a poll time; 42 must come back as the polled time.
        IPollingResult _available = PollingResultFactory.createResult(TARGET, "host1", 42L);
        _available.setAvailable();
        assertEquals(1, _available.getTargetAvailability());
        assertEquals(42L, _available.getPolledDateTimeMillis());
        assertFalse(_available.hasError());
    }

    @Test
    public void theFirstErrorIsKept() {
        IPollingResult _result = PollingResultFactory.createResult(TARGET);
        // A no-data error gets code 11 and the "No data: " prefix.
        _result.setNoDataError("empty table");
        assertError(_result, 11, "No data: empty table");
        // A second error must not replace the first one, so code 11 and its text remain.
        _result.setNotAvailableError("down");
        assertError(_result, 11, "No data: empty table");

        _result = PollingResultFactory.createResult(TARGET);
        // Marking the result available sets no error, so the later not-available error is the
        // first one and is recorded.
        _result.setAvailable();
        _result.setNotAvailableError("down");
        assertError(_result, 12, "Not available: down");
        // The not-available error also sets availability to 0, overriding the earlier available
        // state.
        assertEquals(0, _result.getTargetAvailability());
    }

    @Test
    public void compositeNamesJoinNameAndSeries() {
        IPollingResult _result = PollingResultFactory.createResult(TARGET);
        // The composite name is the attribute name and the series joined by '~'.
        assertEquals("ifInOctets~eth0", _result.createCompositeAttributeName("ifInOctets", "eth0"));
        assertTrue(_result.getAttributeValues().isEmpty());
    }
}
