/*
 * Holds the same nine settings as PollingSubscription in plain fields. The two config beans become
 * XML strings and there is no OID field, so everything here is stored as text or primitives.
 * Nothing in the class converts between the two forms or checks values; the getters and setters
 * only copy references. Interval and delay keep the same millisecond meaning as in
 * PollingSubscription.
 */
package oware.polling;

import com.obviro.runtime.OWBaseBean;

import java.io.Serializable;

/**
 * The stored form of a {@link PollingSubscription}: its OID is its handle's, and the worker and
 * handler configs are kept as XML.
 */
public class PollingSubscriptionDO extends OWBaseBean implements Serializable {

    /**
     * Owner name, matching PollingSubscription's owner, used by the tests to bind a tracker for
     * the subscription.
     */
    private String owner;
    /**
     * The router, worker and handler types are class names kept as text, just as in
     * PollingSubscription.
     */
    private String routerType;
    private String workerType;
    private String handlerType;
    private String poolTypeID;
    /**
     * Kept in milliseconds, as in PollingSubscription.
     */
    private int interval;
    private int delay;
    private int priority;
    /**
     * Kept so that stored disabled subscriptions can be left undeployed when a partition comes up.
     */
    private boolean enabled;
    /**
     * XML text standing for the worker config bean, which PollingSubscription holds as an
     * OWBaseBean.
     */
    private String workerConfigXML;
    /**
     * XML text standing for the handler config bean, in the same form as the worker config.
     */
    private String handlerConfigXML;

    public String getOwner() {
        return owner;
    }

    public void setOwner(String pOwner) {
        owner = pOwner;
    }

    public String getRouterType() {
        return routerType;
    }

    public void setRouterType(String pRouterType) {
        routerType = pRouterType;
    }

    public String getWorkerType() {
        return workerType;
    }

    public void setWorkerType(String pWorkerType) {
        workerType = pWorkerType;
    }

    public String getHandlerType() {
        return handlerType;
    }

    public void setHandlerType(String pHandlerType) {
        handlerType = pHandlerType;
    }

    public String getPoolTypeID() {
        return poolTypeID;
    }

    public void setPoolTypeID(String pPoolTypeID) {
        poolTypeID = pPoolTypeID;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int pInterval) {
        interval = pInterval;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int pDelay) {
        delay = pDelay;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int pPriority) {
        priority = pPriority;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean pEnabled) {
        enabled = pEnabled;
    }

    public String getWorkerConfigXML() {
        return workerConfigXML;
    }

    public void setWorkerConfigXML(String pWorkerConfigXML) {
        workerConfigXML = pWorkerConfigXML;
    }

    public String getHandlerConfigXML() {
        return handlerConfigXML;
    }

    public void setHandlerConfigXML(String pHandlerConfigXML) {
        handlerConfigXML = pHandlerConfigXML;
    }
}
