/*
 * Stores and loads polling subscriptions through a BOM client, converting between a
 * PollingSubscription and its persisted PollingSubscriptionDO bean. Reads go through
 * inflateSubscription, which copies the properties and OID and parses the worker and handler
 * config XML back into beans. Writes go through updatePollingSubscriptionAttrs, which does the
 * reverse before the bean is committed. The BOM client is fixed at construction: it is supplied
 * directly, taken from a rule, or created when none is given. Every query, commit and delete uses
 * that client, and deletion first undeploys the subscription through PollingAPI when running on
 * the server.
 */
package com.obviro.polling;

import com.obviro.common.data.IOWDataObject;
import com.obviro.common.data.OWDataXMLUtility;
import com.obviro.common.exception.OWUserException;
import com.obviro.common.utility.BOMUtil;
import com.obviro.common.utility.OWAppServerUtility;
import com.obviro.common.utility.OWOID;
import com.obviro.core.bom.IOWBOMClient;
import com.obviro.core.bom.IOWBOMInternalUseMarker;
import com.obviro.core.bom.OWBOMAPIException;
import com.obviro.core.bom.OWBOMClientUtility;
import com.obviro.core.bom.OWBOMDeleteByOWOID;
import com.obviro.core.bom.OWBOMNotFoundException;
import com.obviro.core.bom.OWBOMQueryByOWOID;
import com.obviro.core.bom.OWBOMQueryByOWOIDs;
import com.obviro.core.ejb.ruleengine.OWRuleEngineException;
import com.obviro.runtime.IOWRule;
import com.obviro.runtime.OWBaseBean;
import com.obviro.runtime.OWRuleException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;

import oware.polling.PollingSubscription;
import oware.polling.PollingSubscriptionDO;

/**
 * DAO for accessing {@link PollingSubscriptionDO} beans.
 */
public class PollingSubscriptionDAO
    implements IOWBOMInternalUseMarker, IPollingSubscriptionDAO
{

  private static Logger log   = Logger.getLogger(PollingSubscriptionDAO.class);

  /**
   * Client used for every query, commit and delete in this DAO; each constructor assigns it.
   */
  private IOWBOMClient  theBOM;
  /**
   * Set only by the rule constructor when a non-null rule is passed; otherwise it stays null.
   */
  private IOWRule       theRule;
  
  

  /**
   * Constructs a new instance of this DAO.  This ctor will create
   * a new IOWBOMClient.
   */
  public PollingSubscriptionDAO()
      throws OWBOMAPIException
  {
    // The cast selects the IOWBOMClient overload, since a bare null would be ambiguous between the
    // two single-argument constructors.
    this((IOWBOMClient) null);
  }



  public PollingSubscriptionDAO(IOWBOMClient pBOM)
      throws OWBOMAPIException
  {
    // A null client means a new one is obtained from OWBOMClientUtility; otherwise the caller's
    // client is shared.
    if (pBOM == null) {
      theBOM = OWBOMClientUtility.getIOWBOMClient(this, null, false, false, false);
    } else {
      theBOM = pBOM;
    }
  }



  public PollingSubscriptionDAO(IOWRule pRule)
      throws OWBOMAPIException, OWRuleEngineException
  {
    // With a rule, the DAO works through the rule's own BOM client; a null rule falls back to
    // creating a fresh client.
    if (pRule == null) {
      theBOM = OWBOMClientUtility.getIOWBOMClient(this, null, false, false, false);
    } else {
      theRule = pRule;
      theBOM = pRule.getBOM();
    }
  }



  /**
   * Returns a collection of all active subscriptions.
   * 
   * @return a collection of the enabled subscriptions or an empty collection.
   */
  @Override
  public Collection<PollingSubscription> loadActiveSubscriptions()
      throws OWBOMAPIException, OWUserException
  {

    // A not-found query and any other failure both end in the empty list below, so callers cannot
    // tell an error from having no enabled subscriptions.
    try {
      // Fetches only beans whose Enabled attribute equals true.
      List<PollingSubscriptionDO> _queryResults  = BOMUtil.query(PollingSubscriptionDO.class)
                                                          .where("Enabled")
                                                          .eq(true)
                                                          .results(theBOM);

      // Sized to the query result, but it ends smaller when beans are skipped because their config
      // fails to parse.
      Collection<PollingSubscription>        _subscriptions = new ArrayList<>(_queryResults.size());

      // Each bean is inflated in turn; one whose config fails to parse is logged and left out.
      for (PollingSubscriptionDO _subscriptionDO : _queryResults) {
        try {
          _subscriptions.add(inflateSubscription(_subscriptionDO));
        } catch (OWUserException _e) {
          log.error("Error loading subscription: " + _subscriptionDO.getHandle().getOID(), _e);
        }
      }

      if (log.isDebugEnabled()) {
        log.debug("loaded " + _subscriptions.size() + " subscriptions");
      }

      return _subscriptions;

    } catch (OWBOMNotFoundException _e) {
      log.debug("No active subscriptions found");
    } catch (Exception _e) {
      log.error("Error loading active subscriptions", _e);
    }
    // Reached only after one of the exceptions above was caught.
    return Collections.emptyList();
  }



  /**
   * Saves or updates the specified subscription. This method does not make any
   * changes to the provided subscription except to update the OID.
   * 
   * @param pSubscription
   *          the subscription to save
   * @throws OWUserException
   * @throws OWBOMAPIException
   */
  @Override
  public void saveSubscription(PollingSubscription pSubscription) throws OWBOMAPIException, OWUserException
  {
    PollingSubscriptionDO _subscriptionDO = null;
    String                _oid          = pSubscription.getOID();
    // A null or empty OID marks a subscription that has never been stored, so a new bean is
    // created; any other OID must match an existing bean.
    if (_oid == null || _oid.length() == 0) {
      _subscriptionDO = new PollingSubscriptionDO();
      _subscriptionDO.assignOID();
      pSubscription.setOID(_subscriptionDO.assignOID());
    } else {
      // If no bean exists for this OID, the save fails as not found.
      _subscriptionDO = getSubscriptionDO(pSubscription);
      if (_subscriptionDO == null) {
        throw new OWBOMNotFoundException("No stored subscription for OID: " + _oid);
      }
    }
    // If either config fails to serialize, OWUserException is thrown here before anything is
    // committed.
    updatePollingSubscriptionAttrs(pSubscription, _subscriptionDO);
    try {
      // Commit failures are logged with the OID and rethrown unchanged.
      theBOM.commitObject(_subscriptionDO);
    } catch (OWBOMAPIException _e) {
      log.error("Error saving subscription: " + pSubscription.getOID(), _e);
      throw _e;
    }
  }



  /**
   * Deletes the subscription with the specified OID, undeploying it first
   * when running on the server.
   * 
   * @param pOID
   *          the OID of the subscription to delete
   */
  @Override
  public void deleteSubscription(String pOID) throws OWBOMAPIException, OWRuleEngineException, OWRuleException, OWUserException, ClassNotFoundException, IllegalAccessException, InstantiationException
  {
    if (log.isDebugEnabled()) {
      log.debug("delete subscription: " + pOID);
    }
    // Undeploy runs only inside the server process; the stored bean is deleted in either case.
    if (OWAppServerUtility.isCurrentProcessOnServer()) {
      new PollingAPI().undeploy(pOID);
    }
    theBOM.deleteObjectsWithQuery(new OWBOMDeleteByOWOID(new OWOID(pOID)));
    log.debug("subscription deleted: " + pOID);
  }



  /**
   * Returns null when no bean exists for the OID, because getSubscriptionDO yields null on
   * not-found and inflateSubscription passes null through.
   */
  @Override
  public PollingSubscription getSubscription(String pOID) throws OWBOMAPIException, OWUserException
  {
    PollingSubscriptionDO _do = getSubscriptionDO(pOID);
    return inflateSubscription(_do);
  }



  /**
   * Builds a subscription from the stored bean, parsing its worker and
   * handler config XML.
   * 
   * @param pSubscriptionDO
   * @return the subscription, or <code>null</code> if the bean is <code>null</code>
   * @throws OWUserException
   */
  protected PollingSubscription inflateSubscription(PollingSubscriptionDO pSubscriptionDO)
      throws OWUserException
  {
    PollingSubscription _subscription = null;
    // A null bean produces a null subscription rather than an error.
    if (pSubscriptionDO != null) {
      _subscription = new PollingSubscription();
      // Properties are copied first, and the OID is then taken from the bean's handle.
      _subscription.storeProperties(pSubscriptionDO.readProperties());
      _subscription.setOID(pSubscriptionDO.getHandle().getOID());
      try {
        String _xml = pSubscriptionDO.getWorkerConfigXML();
        // Empty or missing XML leaves the worker config unset; only the first object parsed from
        // the XML is used.
        if (_xml != null && _xml.length() > 0) {
          Collection _coll = OWDataXMLUtility.fromXML(_xml);
          if (_coll != null && !_coll.isEmpty()) {
            _subscription.setWorkerConfig((OWBaseBean) _coll.iterator().next());
          }
        }
      } catch (Exception _e) {
        // Parse errors and a failed cast to OWBaseBean are both wrapped, naming which config
        // failed.
        throw new OWUserException(_e, "Error parsing worker config for subscription.");
      }
      try {
        String _xml = pSubscriptionDO.getHandlerConfigXML();
        if (_xml != null && _xml.length() > 0) {
          Collection _coll = OWDataXMLUtility.fromXML(_xml);
          if (_coll != null && !_coll.isEmpty()) {
            _subscription.setHandlerConfig((OWBaseBean) _coll.iterator().next());
          }
        }
      } catch (Exception _e) {
        throw new OWUserException(_e, "Error parsing handler config for subscription.");
      }
    }
    return _subscription;
  }


  private PollingSubscriptionDO getSubscriptionDO(PollingSubscription pSubscription)
      throws OWBOMAPIException
  {
    return getSubscriptionDO(pSubscription.getOID());
  }



  /**
   * Not-found is logged at info level and yields null; any other BOM error is logged and rethrown.
   */
  private PollingSubscriptionDO getSubscriptionDO(String pOID)
      throws OWBOMAPIException
  {
    PollingSubscriptionDO _subscriptionDO = null;
    try {
      _subscriptionDO = (PollingSubscriptionDO) theBOM.getObject(new OWBOMQueryByOWOID(new OWOID(pOID)))
          .getReturnObject();
    } catch (OWBOMNotFoundException _e) {
      log.info("Not found error fetching subscription by OID: " + pOID, _e);
    } catch (OWBOMAPIException _e) {
      log.error("Unexpected BOM error fetching subscription by OID: " + pOID, _e);
      throw _e;
    }
    return _subscriptionDO;
  }



  /**
   * The OIDs pass through a HashSet, so duplicates are queried once; not-found yields an empty
   * list instead of throwing.
   */
  Collection getSubscriptionDOs(Collection<String> pOIDs)
      throws OWBOMAPIException
  {
    Collection _coll = null;
    try {
      OWBOMQueryByOWOIDs _query = new OWBOMQueryByOWOIDs(new HashSet<String>(pOIDs), PollingSubscriptionDO.class.getName(), true);
      _coll = theBOM.getObjects(_query).getReturnObjects();
    } catch (OWBOMNotFoundException _e) {
      _coll = new ArrayList<>(0);
    }
    return _coll;
  }



  /**
   * Updates the specified bean from the specified subscription object,
   * serializing the worker and handler configs to XML, and sets the
   * subscription's OID from the bean.
   * 
   * @param pSubscription
   * @param pSubscriptionDO
   * @throws OWUserException
   */
  private void updatePollingSubscriptionAttrs(PollingSubscription pSubscription, PollingSubscriptionDO pSubscriptionDO)
      throws OWUserException
  {
    // The subscription always takes the bean's OID, so a newly created bean's OID ends up on the
    // subscription as well.
    pSubscription.setOID(pSubscriptionDO.getHandle().getOID());
    pSubscriptionDO.storeProperties(pSubscription.readProperties());
    OWBaseBean worker = pSubscription.getWorkerConfig();
    // A null config clears the stored XML, so an older value does not survive the update.
    if (worker == null) {
      pSubscriptionDO.setWorkerConfigXML(null);
    } else {
      try {
        // The worker config must implement IOWDataObject; a ClassCastException is caught below and
        // wrapped like any serialization error.
        pSubscriptionDO.setWorkerConfigXML(OWDataXMLUtility.toXML((IOWDataObject) worker, false));
      } catch (Exception _e) {
        throw new OWUserException(_e, "Error generating worker config xml for subscription.");
      }
    }
    OWBaseBean handler = pSubscription.getHandlerConfig();
    if (handler == null) {
      pSubscriptionDO.setHandlerConfigXML(null);
    } else {
      try {
        pSubscriptionDO.setHandlerConfigXML(OWDataXMLUtility.toXML((IOWDataObject) handler, false));
      } catch (Exception _e) {
        throw new OWUserException(_e, "Error generating handler config xml for subscription.");
      }
    }

  }



  /*  ============== TEST METHODS ================ */



  public static void main(String[] args)
  {

    // Manual round trip: create and save, save again as an update, reload by OID, edit the loaded
    // bean, rebuild a subscription from it and save that.
    try {
      PollingSubscriptionDAO _dao  = new PollingSubscriptionDAO();

      PollingSubscription    _np   = new PollingSubscription();

      _np.setInterval(2);

      _np.setPriority(3);

      // The first save takes the empty-OID path and assigns an OID to _np.
      _dao.saveSubscription(_np);

      _np.setInterval(5);

      _np.setPriority(6);

      // Now that _np has an OID, this save looks up the existing bean and updates it.
      _dao.saveSubscription(_np);

      PollingSubscription _newNP = _dao.getSubscription(_np.getOID());

      System.out.println("\n\n_np = \n" + _np);
      System.out.println("\n\n_newNP = \n" + _newNP);

      PollingSubscriptionDO _sub = _dao.getSubscriptionDO(_newNP);

      System.out.println("\n\n_sub = \n" + _sub);

      // The loaded bean is edited directly, and _newNP is then rebuilt from it and saved back
      // under the same OID.
      _sub.setWorkerType("com.obviro.broadscope.monitor.icmp.IcmpPollingWorker");
      _sub.setHandlerType("com.obviro.broadscope.monitor.MonitorPollingHandler");

      _newNP = _dao.inflateSubscription(_sub);

      System.out.println("\n\n_newNP = \n" + _newNP);

      _dao.saveSubscription(_newNP);

      System.out.println("_sub after delete:\n" + _sub);

    } catch (Exception _e) {
      System.err.println("An error ocurred while testing PollingSubscriptionDAO:");
      _e.printStackTrace();
      // Any failure ends the process with a nonzero status.
      System.exit(-1);
    }

  }

}
