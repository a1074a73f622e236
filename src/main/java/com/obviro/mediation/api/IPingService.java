/*
 * Contract for pinging an address, returning either a list of Long values or a PingResponse, with
 * optional packet size and count.
 */
package com.obviro.mediation.api;

import java.util.List;

public interface IPingService
{
  public static final int DEFAULT_PACKETSIZE = 64;
  public static final int DEFAULT_COUNT = 1;

  public List<Long> ping(String address);

  public PingResponse pingDevice(String address);

  public List<Long> ping(String address, int packetSize, int count);

  public PingResponse pingDevice(String address, int packetSize, int count);
}
