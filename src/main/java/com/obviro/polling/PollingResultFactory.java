/*
 * Builds polling results of two kinds: plain ones stamped with the current or a given time and an
 * optional target IP, and error results for each failure kind. Every error method passes its own
 * code and substitution values to createErrorResult, which looks up the message text once and
 * records code and text through setError. Error results are always stamped with the current time.
 * Methods that take no address leave the target IP null.
 */
package com.obviro.polling;

import com.obviro.common.utility.OWLog4JUtil;
import com.obviro.core.message.OWMSGQuery;

import org.apache.log4j.Logger;

public class PollingResultFactory {

  private static final Logger log = OWLog4JUtil.getLogger(PollingResultFactory.class);




  public static IPollingResult createResult(IPollingTarget pTarget) {
    return (new PollingResult(pTarget));
  }
  
  /**
   * The address goes in through setTargetIP after construction; no error is set, so hasError is
   * false until a caller records one.
   */
  public static IPollingResult createResult(IPollingTarget pTarget, String pAddress) {
    IPollingResult _result = new PollingResult(pTarget);
    _result.setTargetIP(pAddress);
    return (_result);
  }
  
  public static IPollingResult createResult(IPollingTarget pTarget, long pPolledDateTimeMillis) {
    return (new PollingResult(pTarget, pPolledDateTimeMillis));
  }

  public static IPollingResult createResult(IPollingTarget pTarget, String pAddress, long pPolledDateTimeMillis) {
    IPollingResult _result = new PollingResult(pTarget, pPolledDateTimeMillis);
    _result.setTargetIP(pAddress);
    return (_result);
  }



  
  
  
  
  

  
  
  
  
  /**
   * Protocol and address fill the message substitutions in that order; the same address is also
   * set as the target IP.
   */
  public static IPollingResult connectionFailed(IPollingTarget pTarget, String pProtocol, String pAddress) {
    return(createErrorResult(pTarget, pAddress, IPollingResult.CONNECTION_FAILED_ERROR_CODE, new String[]{pProtocol, pAddress}));
  }


  
  public static IPollingResult connectionRefused(IPollingTarget pTarget, String pProtocol, String pAddress) {
    return(createErrorResult(pTarget, pAddress, IPollingResult.CONNECTION_REFUSED_ERROR_CODE, new String[]{pProtocol, pAddress}));
  }


  
  public static IPollingResult connectionDropped(IPollingTarget pTarget, String pProtocol, String pAddress) {
    return(createErrorResult(pTarget, pAddress, IPollingResult.CONNECTION_DROPPED_ERROR_CODE, new String[]{pProtocol, pAddress}));
  }



  public static IPollingResult credentialsNotFound(IPollingTarget pTarget, String pProtocol) {
    return(createErrorResult(pTarget, null, IPollingResult.CREDENTIALS_NOT_FOUND_ERROR_CODE, new String[]{pProtocol}));
  }



  /**
   * The parameter order differs from the connection methods: address comes before protocol, and
   * only the protocol is substituted into the message.
   */
  public static IPollingResult credentialsFailed(IPollingTarget pTarget, String pAddress, String pProtocol) {
    return(createErrorResult(pTarget, pAddress, IPollingResult.CREDENTIALS_FAILED_ERROR_CODE, new String[]{pProtocol}));
  }



  public static IPollingResult deviceFault(IPollingTarget pTarget, String pAddress, String pErrorText) {
    return(createErrorResult(pTarget, pAddress, IPollingResult.DEVICE_FAULT_ERROR_CODE, new String[]{pErrorText}));
  }


  
  public static IPollingResult internalFault(IPollingTarget pTarget, String pErrorText) {
    // Only with debug logging on, a throwaway exception prints the caller's stack to standard
    // error so the origin of the fault can be traced; the result is built either way.
    if (log.isDebugEnabled()) {
      log.debug("Internal fault occurred during polling. Target: " + pTarget + " Error Text: " + pErrorText);
      Exception e = new Exception();
      e.printStackTrace();
    }
    return(createErrorResult(pTarget, null, IPollingResult.INTERNAL_FAULT_ERROR_CODE, new String[]{pErrorText}));
  }


  
  public static IPollingResult protocolNotSupported(IPollingTarget pTarget, String pProtocol) {
    return(createErrorResult(pTarget, null, IPollingResult.PROTOCOL_NOT_SUPPORTED_ERROR_CODE, new String[]{pProtocol}));
  }



  /**
   * TIMEOUT_ERROR_CODE carries the timeout length in the message; the overload below uses
   * TIMEOUT_UNKOWN_ERROR_CODE without one.
   * Both count as unreachable.
   */
  public static IPollingResult timeout(IPollingTarget pTarget, String pProtocol, String pAddress, long pTimeoutMillis) {
    return(createErrorResult(pTarget, pAddress, IPollingResult.TIMEOUT_ERROR_CODE, new String[]{pProtocol, Long.toString(pTimeoutMillis)}));
  }



  public static IPollingResult timeout(IPollingTarget pTarget, String pProtocol, String pAddress) {
    return(createErrorResult(pTarget, pAddress, IPollingResult.TIMEOUT_UNKOWN_ERROR_CODE, new String[]{pProtocol}));
  }



  /**
   * Only the reason is substituted; the protocol argument does not reach the message.
   */
  public static IPollingResult unreachable(IPollingTarget pTarget, String pProtocol, String pAddress, String pReason) {
    return(createErrorResult(pTarget, pAddress, IPollingResult.NOT_REACHABLE_ERROR_CODE, new String[] {pReason}));
  }



  public static IPollingResult pollingTargetContextNotFound(IPollingTarget pTarget, String pProtocol) {
    return(createErrorResult(pTarget, null, IPollingResult.POLLING_TARGET_CONTEXT_NOT_FOUND_ERROR_CODE, new String[]{pProtocol}));
  }



  
  
  
  
  private static IPollingResult createErrorResult(IPollingTarget pTarget, String pAddress, long pErrorCode, String [] pMsgParams) {
    // The code passed here is read back by PollingResult to derive reachability, so the factory
    // method chosen decides whether a failure counts as reachable.
    String _msg = OWMSGQuery.fetchMessageWithSubstitution(IPollingResult.ERROR_MSG_CATEGORY, pErrorCode, pMsgParams);
    PollingResult _result = new PollingResult(pTarget);
    _result.setTargetIP(pAddress);
    _result.setError(pErrorCode, _msg);
    return(_result);
  }
    
  
  
}
