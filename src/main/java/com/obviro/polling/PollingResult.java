/*
 * Holds the outcome of polling one target: its timestamp, an optional IP, attribute values keyed
 * by a plain name or by a composite name with a series suffix, and a single error code with its
 * message text. The error setters differ in precedence: setError overwrites, while setNoDataError
 * and setNotAvailableError only fill an empty code, so the first such error wins. Reachability is
 * derived from the error code alone. Availability comes from flags set by the poller and falls
 * back to the code. The factory builds these results, and the polling session reads attribute
 * names through the same tilde convention.
 */
package com.obviro.polling;

import com.obviro.common.utility.OWLog4JUtil;
import com.obviro.core.message.OWMSGQuery;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class PollingResult implements IPollingResult, Serializable {

  private IPollingTarget target;
  private String targetIP;
  /**
   * Epoch milliseconds; defaults to construction time, which for factory error results is the
   * moment the error was recorded.
   */
  private long polledDateTime;
  private Map<String, Object> attributeValues;
  /**
   * Zero means no error; hasError and the two conditional error setters all test for zero.
   */
  private long errorCode;
  private String errorText;
  /**
   * When set, availability simply mirrors reachability and the available flag is ignored.
   */
  private boolean reachableAsAvailable;
  private boolean available;
  private boolean deltaPending;
  private static Logger log = OWLog4JUtil.getLogger(PollingResult.class);




  public PollingResult(IPollingTarget pTarget) {
    this.target = pTarget;
    this.polledDateTime = System.currentTimeMillis();
  }


  public PollingResult(IPollingTarget pTarget, long pPolledDateTimeMillis) {
    this.target = pTarget;
    this.polledDateTime = pPolledDateTimeMillis;
  }





  //* IPollingResult Interface Implementation *//





  public void setError(long pErrorCode, String pErrorText) {
    // Overwrites any earlier code and text unconditionally, unlike the two setters below that keep
    // the first error.
    this.errorCode = pErrorCode;
    this.errorText = pErrorText;
  }

  @Override
  public void setDeltaPending() {
    this.deltaPending = true;
  }

  @Override
  public boolean isDeltaPending() {
    return this.deltaPending;
  }

  @Override
  public void setNoDataError(String pReason) {
    if (this.errorCode == 0) {
      this.errorCode = NO_DATA_ERROR_CODE;
      this.errorText = OWMSGQuery.fetchMessageWithSubstitution(ERROR_MSG_CATEGORY, this.errorCode, new String[]{pReason});
    }
  }

  @Override
  public void setNotAvailableError(String pReason) {
    // Availability is cleared even when an earlier error code is kept, so NOT_AVAILABLE_ERROR_CODE
    // is not required for the result to read as unavailable.
    this.available = false;

    if (this.errorCode == 0) {
      this.errorCode = NOT_AVAILABLE_ERROR_CODE;
      this.errorText = OWMSGQuery.fetchMessageWithSubstitution(ERROR_MSG_CATEGORY, this.errorCode, new String[]{pReason});
    }
  }

  @Override
  public void setAvailable() {
    this.available = true;
  }

  @Override
  public void setAvailabilityFromReachability() {
    this.reachableAsAvailable = true;
  }

 @Override
  public void setTargetIP(String pTargetIP) {
   targetIP = pTargetIP;
  }

  @Override
  public String getTargetIP() {
    return targetIP;
  }

  @Override
  public void addAttributeValue(String pAttributeName, Object pValue) {
    // The map is created lazily, so a result holds no map until the first put; a repeated name
    // replaces its earlier value.
    if (this.attributeValues == null) {
      this.attributeValues = new HashMap<String, Object>();
    }
    this.attributeValues.put(pAttributeName, pValue);
  }

  @Override
  public String createCompositeAttributeName(String attributeName, String seriesName) {
    // For example, attribute ifInOctets and series eth0 give ifInOctets~eth0, which the session
    // splits back at the first tilde to find the definition.
    return new StringBuilder(attributeName).append('~').append(seriesName).toString();
  }

  @Override
  public Map<String, Object> getAttributeValues() {
    if (this.attributeValues == null) {
      // Returns the live map, so callers that add to it change this result.
      this.attributeValues = new HashMap<String, Object>(0);
    }
    return this.attributeValues;
  }

  @Override
  public long getErrorCode() {
    return (this.errorCode);
  }

  @Override
  public String getErrorText() {
    return (this.errorText);
  }

  @Override
  public long getPolledDateTimeMillis() {
    return (this.polledDateTime);
  }

  @Override
  public IPollingTarget getTarget() {
    return (this.target);
  }

  @Override
  public boolean hasError() {
    return (this.errorCode != 0);
  }

  @Override
  public int getTargetReachability() {
    return getReachability();
  }

  @Override
  public int getTargetAvailability() {
    // Checked in order: reachableAsAvailable wins, so the answer follows getReachability even if
    // setAvailable was called; otherwise setAvailable gives AVAILABLE regardless of any error
    // code.
    if (this.reachableAsAvailable) {
      return getReachability();
    }
    else if (this.available) {
      return AVAILABLE;
    }
    else if (this.errorCode == NOT_AVAILABLE_ERROR_CODE) {
        return NOT_AVAILABLE;
    }
    else {
      return AVAILABILITY_UNKNOWN;
    }
  }

  private int getReachability() {
    // No error, rejected credentials, a device fault, no data or not available mean the device
    // answered, even if it was in error, so it counts as reachable. A failed or refused
    // connection, a timeout or an unreachable device mean it could not be reached. All other codes
    // are indeterminate.
    if (this.errorCode == 0 || this.errorCode == CREDENTIALS_FAILED_ERROR_CODE || this.errorCode == NO_DATA_ERROR_CODE || this.errorCode == DEVICE_FAULT_ERROR_CODE || this.errorCode == NOT_AVAILABLE_ERROR_CODE) {
      return REACHABLE;
    }
    else if (this.errorCode == CONNECTION_FAILED_ERROR_CODE || this.errorCode == CONNECTION_REFUSED_ERROR_CODE || this.errorCode == TIMEOUT_ERROR_CODE || this.errorCode == TIMEOUT_UNKOWN_ERROR_CODE || this.errorCode == NOT_REACHABLE_ERROR_CODE) {
      return NOT_REACHABLE;
    }
    else {
      if (log.isDebugEnabled()) {
        log.debug("Polling result error code: " + this.errorCode + " decoding to rechability code -1 (indeterminate)");
      }
      return REACHABILITY_UNKNOWN;
    }
  }





  @Override
  public String toString() {
    StringBuilder _builder = new StringBuilder();

    _builder.append("targetKey: ").append(this.target.getTargetKey()).append("\n");
    _builder.append(" targetIP: ").append(this.targetIP).append("\n");
    _builder.append("errorCode: ").append(this.errorCode).append("\n");
    _builder.append("errorText: ").append(this.errorText).append("\n");
    _builder.append("attrCount: ").append(this.attributeValues == null?0:this.attributeValues.size()).append("\n");

    return (_builder.toString());
  }

}
