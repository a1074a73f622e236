/*
 * Holds the outcome of polling one target: the target and its IP, attribute values by name, the
 * poll time in milliseconds, an error code and text, and availability and reachability states.
 * Setters record no-data, not-available or available outcomes, and availability can also be
 * derived from reachability.
 */
package com.obviro.polling;

import java.util.Map;

public interface IPollingResult
{
  public static final String ERROR_MSG_CATEGORY = "EZMED_POLLING_ERR";
  /**
   * Availability uses 1, 0 and -1 for unknown, the same encoding as reachability below.
   */
  public static final int AVAILABLE = 1;
  public static final int NOT_AVAILABLE = 0;
  public static final int AVAILABILITY_UNKNOWN = -1;
  public static final int REACHABLE = 1;
  public static final int NOT_REACHABLE = 0;
  public static final int REACHABILITY_UNKNOWN = -1;
  /**
   * Numeric error codes 1 to 14, stored as longs and reported through getErrorCode.
   */
  public static final long CONNECTION_FAILED_ERROR_CODE = 1L;
  public static final long CONNECTION_REFUSED_ERROR_CODE = 2L;
  public static final long CONNECTION_DROPPED_ERROR_CODE = 3L;
  public static final long CREDENTIALS_NOT_FOUND_ERROR_CODE = 4L;
  public static final long CREDENTIALS_FAILED_ERROR_CODE = 5L;
  public static final long DEVICE_FAULT_ERROR_CODE = 6L;
  public static final long INTERNAL_FAULT_ERROR_CODE = 7L;
  public static final long TIMEOUT_ERROR_CODE = 8L;
  public static final long TIMEOUT_UNKOWN_ERROR_CODE = 9L;
  public static final long PROTOCOL_NOT_SUPPORTED_ERROR_CODE = 10L;
  public static final long NO_DATA_ERROR_CODE = 11L;
  public static final long NOT_AVAILABLE_ERROR_CODE = 12L;
  public static final long NOT_REACHABLE_ERROR_CODE = 13L;
  public static final long POLLING_TARGET_CONTEXT_NOT_FOUND_ERROR_CODE = 14L;

  public void setTargetIP(String targetIP);

  public String getTargetIP();

  public void addAttributeValue(String name, Object value);

  /**
   * Builds a name for one component of a composite attribute, to be used as a key in
   * addAttributeValue.
   */
  public String createCompositeAttributeName(String name, String component);

  public Map<String, Object> getAttributeValues();

  public long getErrorCode();

  public String getErrorText();

  public void setDeltaPending();

  public boolean isDeltaPending();

  public void setNoDataError(String errorText);

  public void setNotAvailableError(String errorText);

  public void setAvailable();

  public void setAvailabilityFromReachability();

  public long getPolledDateTimeMillis();

  public IPollingTarget getTarget();

  public boolean hasError();

  public int getTargetReachability();

  public int getTargetAvailability();
}
