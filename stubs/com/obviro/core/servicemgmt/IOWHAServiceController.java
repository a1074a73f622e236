// Stand-in for the application server's high-availability service controller.
package com.obviro.core.servicemgmt;

public interface IOWHAServiceController {

    void register(IOWHAService pService);

    void unregister(IOWHAService pService);

    boolean isActive(IOWHAService pService);
}
