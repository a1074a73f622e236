package com.obviro.polling;

import com.obviro.common.utility.OWLog4JUtil;
import com.obviro.core.message.OWMSGQuery;

import org.apache.log4j.Logger;

/**
 * Builds results. Each named error maps to one fixed code whose reachability is decided by
 * PollingResult.getReachability, so changing a code here changes reachability.
 */
public class PollingResultFactory {

  private static final Logger log = OWLog4JUtil.getLogger(PollingResultFactory.class);




  public static IPollingResult createResult(IPollingTarget pTarget) {
    return (new PollingResult(pTarget));
  }
  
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



  
  
  
  
  

  
  
  
  
  public static IPollingResult connectionFailed(IPollingTarget pTarget, String pProtocol, String pAddress) {
    return(createErrorResult(pTarget, pAddress, 1, new String[]{pProtocol, pAddress}));
  }


  
  public static IPollingResult connectionRefused(IPollingTarget pTarget, String pProtocol, String pAddress) {
    return(createErrorResult(pTarget, pAddress, 2, new String[]{pProtocol, pAddress}));
  }


  
  public static IPollingResult connectionDropped(IPollingTarget pTarget, String pProtocol, String pAddress) {
    return(createErrorResult(pTarget, pAddress, 3, new String[]{pProtocol, pAddress}));
  }



  public static IPollingResult credentialsNotFound(IPollingTarget pTarget, String pProtocol) {
    return(createErrorResult(pTarget, null, 4, new String[]{pProtocol}));
  }



  public static IPollingResult credentialsFailed(IPollingTarget pTarget, String pAddress, String pProtocol) {
    return(createErrorResult(pTarget, pAddress, 5, new String[]{pProtocol}));
  }



  public static IPollingResult deviceFault(IPollingTarget pTarget, String pAddress, String pErrorText) {
    return(createErrorResult(pTarget, pAddress, 6, new String[]{pErrorText}));
  }


  
  /**
   * At debug level it also prints the caller's stack to stderr, to locate where the fault was
   * raised.
   */
  public static IPollingResult internalFault(IPollingTarget pTarget, String pErrorText) {
    if (log.isDebugEnabled()) {
      log.debug("Internal fault occurred during polling. Target: " + pTarget + " Error Text: " + pErrorText);
      Exception e = new Exception();
      e.printStackTrace();
    }
    return(createErrorResult(pTarget, null, 7, new String[]{pErrorText}));
  }


  
  public static IPollingResult protocolNotSupported(IPollingTarget pTarget, String pProtocol) {
    return(createErrorResult(pTarget, null, 10, new String[]{pProtocol}));
  }



  /**
   * Code 8 carries the timeout length in the message; the overload below uses code 9 without one.
   * Both count as unreachable.
   */
  public static IPollingResult timeout(IPollingTarget pTarget, String pProtocol, String pAddress, long pTimeoutMillis) {
    return(createErrorResult(pTarget, pAddress, 8, new String[]{pProtocol, Long.toString(pTimeoutMillis)}));
  }



  public static IPollingResult timeout(IPollingTarget pTarget, String pProtocol, String pAddress) {
    return(createErrorResult(pTarget, pAddress, 9, new String[]{pProtocol}));
  }



  /**
   * The protocol and address are not part of the message text; only the reason is substituted.
   */
  public static IPollingResult unreachable(IPollingTarget pTarget, String pProtocol, String pAddress, String pReason) {
    return(createErrorResult(pTarget, pAddress, 13, new String[] {pReason}));
  }



  public static IPollingResult pollingTargetContextNotFound(IPollingTarget pTarget, String pProtocol) {
    return(createErrorResult(pTarget, null, 14, new String[]{pProtocol}));
  }



  
  
  
  
  /**
   * The message text is resolved once here, at creation, from the code and parameters.
   */
  private static IPollingResult createErrorResult(IPollingTarget pTarget, String pAddress, long pErrorCode, String [] pMsgParams) {
    String _msg = OWMSGQuery.fetchMessageWithSubstitution("EZMED_POLLING_ERR", pErrorCode, pMsgParams);
    PollingResult _result = new PollingResult(pTarget);
    _result.setTargetIP(pAddress);
    _result.setError(pErrorCode, _msg);
    return(_result);
  }
    
  
  
}
