package com.obviro.mediation.api;

import java.io.Serializable;

/**
 * The answer of an {@link IPingService} to a device ping.
 */
public class PingResponse implements Serializable {
}
