/*
 * Runs one polling pass for a group of targets as a Runnable, under a system Subject so privilege
 * checks see the system principal. Each run asks the executor for a worker and hands it this
 * session and the targets. The worker posts results back through postResult to the handler set
 * beforehand. If a task is attached, its start time and thread id mark the run in progress; when
 * the run ends they are cleared and the last-polled time is updated. Failures turn into one
 * internal-fault result per target.
 */
package com.obviro.polling;

import com.obviro.common.utility.OWAppServerUtility;
import com.obviro.core.message.OWMSGQuery;
import com.obviro.core.security.IOWSecurityDef;

import java.nio.channels.ClosedByInterruptException;
import java.security.PrivilegedAction;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import org.apache.log4j.Logger;

public class PollingSession implements IPollingSession, Runnable {


  private static final Logger log = Logger.getLogger(PollingSession.class);
  /**
   * Built once per class and shared by every session.
   */
  private static Subject systemSubject;

  static {
    systemSubject = new Subject();
    systemSubject.getPrincipals().add(IOWSecurityDef.OWARE_SYSTEM_USER_PRINCIPAL);
  }

  
  private PollingExecutor.Task task;
  private PollingExecutor executor;
  private List<IPollingTarget> targets;
  private IPollingHandler handler;

  


  public PollingSession(PollingExecutor pExecutor, List<IPollingTarget> pTargets) {
    this.executor = pExecutor;
    this.targets = pTargets;

  }


    
    
  public void setPollingTask(PollingExecutor.Task task) {
    this.task = task;
  }


  /**
   * Must be set before run; without a handler every result is logged and dropped.
   */
  public void setHandler(IPollingHandler pHandler) {
    this.handler = pHandler;
  }

  


  //* Runnable Interface Implementation *//

  

  @Override
  public void run() {
    Subject.doAs(systemSubject, new PrivilegedSession());
  }



  
  
  
  
  
  

  //* IPollingSession Interface Implementation *//
  
  @Override
  public void postResult(IPollingResult pResult) {
    if (handler != null) {
      handler.processResult(this, pResult);
    }
    else {
      log.warn("No handler for session - result not processed for subscription: " + this.executor.getSubscriptionOID());
    }
  }

  @Override
  public IPollingEngine getEngine() {
    // Returns the engine singleton directly rather than one held by the executor.
    return OWPollingEngineMBean.getInstance();
  }

  @Override
  public String getSubscriptionOID() {
    return this.executor.getSubscriptionOID();
  }




  
  
  
  
  

  @Override
  public IPollingAttributeDef getAttributeDefinition(String pAttributeName)  {
    // Strips a series suffix so composite names share their base definition, e.g. ifInOctets~eth0
    // looks up ifInOctets; a name starting with a tilde is looked up unchanged because the index
    // must be above zero.
    int _idx = pAttributeName.indexOf('~');
    return this.executor.getAttributeDefs().get(_idx > 0 ? pAttributeName.substring(0, _idx) : pAttributeName);
  }



  
  public Map<String, IPollingAttributeDef> getAttributeDefs() {
    return (executor.getAttributeDefs());
  }

  
  public String getAttributeDefKey(String pAttributeName) {
    int _idx = pAttributeName.indexOf('~');
    return (_idx > 0 ? pAttributeName.substring(0, _idx) : pAttributeName);
  }





  
  
  



  
  private class PrivilegedSession implements PrivilegedAction  {


    @Override
    public Object run() {
      long _startMillis = System.currentTimeMillis();
      // These task fields record the run in progress; the finally block clears them to 0 when the
      // run ends. A session of a synchronous or asynchronous execution has no task.
      if (task != null) {
        task.updateLastExecStart(_startMillis);
        task.updateThreadId(Thread.currentThread().getId());
      }
      try {
        IPollingWorker _worker = executor.createPollingWorker();
        if (log.isTraceEnabled()) {
          log.trace("Polling session start: " + executor.getSubscription().getWorkerType() + ", number of targets: " + targets.size());
        }
        _worker.executeWork(PollingSession.this, targets);
        if (log.isTraceEnabled()) {
          log.trace("Polling session end: " + (System.currentTimeMillis() - _startMillis) + "ms");
        }
      }
      catch (ClosedByInterruptException _e) {
        log.error("Polling session for " + executor.getSubscriptionOID() + " interrupted after " + (System.currentTimeMillis() - _startMillis) + "ms in " + executor.getSubscription().getWorkerType());
        String [] _msgParams = new String[]{"Polling", Long.toString(executor.getExecTaskTimeout())};
        String _msg = OWMSGQuery.fetchMessageWithSubstitution(IPollingResult.ERROR_MSG_CATEGORY, IPollingResult.TIMEOUT_ERROR_CODE, _msgParams);
        for (IPollingTarget _target : targets) {
          postResult(PollingResultFactory.internalFault(_target, _msg));
        }
      }
      catch (InterruptedException _e) {
        log.error("Polling session for " + executor.getSubscriptionOID() + " interrupted after " + (System.currentTimeMillis() - _startMillis) + "ms in " + executor.getSubscription().getWorkerType());
        String [] _msgParams = new String[]{"Polling", Long.toString(executor.getExecTaskTimeout())};
        String _msg = OWMSGQuery.fetchMessageWithSubstitution(IPollingResult.ERROR_MSG_CATEGORY, IPollingResult.TIMEOUT_ERROR_CODE, _msgParams);
        for (IPollingTarget _target : targets) {
          postResult(PollingResultFactory.internalFault(_target, _msg));
        }
      }
      catch (Throwable _e) {
        // During shutdown the failure is neither logged nor posted, so targets get no result for
        // that run.
        if (!OWAppServerUtility.isShutDownInProgress()) { // workers can be interrupted in app server shutdown
          log.error("Polling session for " + executor.getSubscriptionOID() + " failed", _e);
          for (IPollingTarget _target : targets) {
            postResult(PollingResultFactory.internalFault(_target, _e.getMessage()));
          }
        }
      }
      finally {
        if (task != null) {
          // Runs on success and failure alike, so the last-polled time advances even when the pass
          // failed.
          task.updateLastPolled(System.currentTimeMillis());
          task.updateThreadId(0L);
          task.updateLastExecStart(0L);
        }
      }
      return (null);
    }
  }


 


}
