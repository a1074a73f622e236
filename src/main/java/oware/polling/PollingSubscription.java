/*
 * A bean describing one polling job: which classes poll, handle and route, their configs, the
 * timing, and whether it is active. The polling code reads these settings when it deploys and runs
 * the job, and nothing here checks or converts them.
 */
package oware.polling;

import com.obviro.runtime.OWBaseBean;

import java.io.Serializable;

/**
 * A polling subscription: which worker polls its targets, which handler takes the results, which
 * router deploys them and on which pool, how often (interval and delay in milliseconds) and
 * whether it is enabled.
 */
public class PollingSubscription extends OWBaseBean implements Serializable {

    /**
     * Identity of the subscription in storage and in the engine. The engine's subscription table
     * and per-target state are keyed by it.
     */
    private String OID;
    /**
     * The tests tell a tracker bound under the tracker binding name plus "." and the owner about
     * each deployment of an owned subscription.
     */
    private String owner;
    /**
     * The three type fields are fully qualified class names, which the polling code instantiates
     * by name.
     */
    private String routerType;
    private String workerType;
    private String handlerType;
    private String poolTypeID;
    /**
     * Interval and delay are both in milliseconds.
     */
    private int interval;
    private int delay;
    private int priority;
    /**
     * A disabled subscription is held by the engine but never polled, and it is skipped when a
     * partition comes up.
     */
    private boolean enabled;
    /**
     * Any bean is accepted here. The router and worker cast it to the type they expect, so a
     * mismatch only fails when that cast runs.
     */
    private OWBaseBean workerConfig;
    private OWBaseBean handlerConfig;

    public String getOID() {
        return OID;
    }

    public void setOID(String pOID) {
        OID = pOID;
    }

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

    public OWBaseBean getWorkerConfig() {
        return workerConfig;
    }

    public void setWorkerConfig(OWBaseBean pWorkerConfig) {
        workerConfig = pWorkerConfig;
    }

    public OWBaseBean getHandlerConfig() {
        return handlerConfig;
    }

    public void setHandlerConfig(OWBaseBean pHandlerConfig) {
        handlerConfig = pHandlerConfig;
    }
}
