package com.obviro.polling;

import com.obviro.common.utility.OWLog4JUtil;
import com.obviro.core.message.OWMSGQuery;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Outcome of polling one target: error code and text, availability flags and attribute values. An
 * error code of 0 means no error; the codes match those set by PollingResultFactory.
 */
public class PollingResult implements IPollingResult, Serializable {

  private IPollingTarget target;
  private String targetIP;
  private long polledDateTime;
  private Map<String, Object> attributeValues;
  private long errorCode;
  private String errorText;
  private boolean reachableAsAvailable;
  private boolean available;
  private boolean deltaPending;
  private static Logger log = OWLog4JUtil.getLogger(PollingResult.class);




  /**
   * Stamps the poll time with the current clock at construction, not at the moment values are
   * added.
   */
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
    // Only the first error is kept: a code already set is never overwritten, so an earlier
    // connection or timeout error takes precedence over this one.
    if (this.errorCode == 0) {
      this.errorCode = 11;
      this.errorText = OWMSGQuery.fetchMessageWithSubstitution("EZMED_POLLING_ERR", this.errorCode, new String[]{pReason});
    }
  }

  @Override
  public void setNotAvailableError(String pReason) {
    // Availability is cleared even when an earlier error code is kept, so code 12 is not required
    // for the result to read as unavailable.
    this.available = false;

    if (this.errorCode == 0) {
      this.errorCode = 12;
      this.errorText = OWMSGQuery.fetchMessageWithSubstitution("EZMED_POLLING_ERR", this.errorCode, new String[]{pReason});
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
    if (this.attributeValues == null) {
      this.attributeValues = new HashMap<String, Object>();
    }
    this.attributeValues.put(pAttributeName, pValue);
  }

  @Override
  public String createCompositeAttributeName(String attributeName, String seriesName) {
    return new StringBuilder(attributeName).append('~').append(seriesName).toString();
  }

  @Override
  public Map<String, Object> getAttributeValues() {
    if (this.attributeValues == null) {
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
    if (this.reachableAsAvailable) {
      return getReachability();
    }
    else if (this.available) {
      return 1;
    }
    else if (this.errorCode == 12) {
        return 0;
    }
    else {
      return -1;
    }
  }

  private int getReachability() {
    // Codes 0, 5, 6, 11 and 12 mean the device answered, even if it was in error, so it counts as
    // reachable. Codes 1, 2, 8, 9 and 13 mean it could not be reached. All other codes, including
    // 3, 4, 7, 10 and 14, are indeterminate (-1).
    if (this.errorCode == 0 || this.errorCode == 5 || this.errorCode == 11 || this.errorCode == 6 || this.errorCode == 12) {
      return 1;
    }
    else if (this.errorCode == 1 || this.errorCode == 2 || this.errorCode == 8 || this.errorCode == 9 || this.errorCode == 13) {
      return 0;
    }
    else {
      if (log.isDebugEnabled()) {
        log.debug("Polling result error code: " + this.errorCode + " decoding to rechability code -1 (indeterminate)");
      }
      return -1;
    }
  }





  @Override
  public String toString() {
    StringBuilder _builder = new StringBuilder();

    // Throws if the target is null.
    _builder.append("targetKey: ").append(this.target.getTargetKey()).append("\n");
    _builder.append(" targetIP: ").append(this.targetIP).append("\n");
    _builder.append("errorCode: ").append(this.errorCode).append("\n");
    _builder.append("errorText: ").append(this.errorText).append("\n");
    _builder.append("attrCount: ").append(this.attributeValues == null?0:this.attributeValues.size()).append("\n");

    return (_builder.toString());
  }

}
