// Stand-in for the application server's MBean life cycle.
package com.obviro.enterprise.mbean.base;

public interface IMBean {

    void createService() throws Exception;

    void startService() throws Exception;

    void stopService() throws Exception;

    void destroyService() throws Exception;
}
