// Stand-in for the application server's high-availability controller, for one node: a registered service is the active one.
package com.obviro.mbeans;

import com.obviro.core.servicemgmt.IOWHAService;
import com.obviro.core.servicemgmt.IOWHAServiceController;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class OWHAServiceControllerMBean implements IOWHAServiceController {

    private static final OWHAServiceControllerMBean instance = new OWHAServiceControllerMBean();

    private final Set<IOWHAService> services = ConcurrentHashMap.newKeySet();

    public static IOWHAServiceController getInstance() {
        return instance;
    }

    public void register(IOWHAService pService) {
        services.add(pService);
    }

    public void unregister(IOWHAService pService) {
        services.remove(pService);
    }

    public boolean isActive(IOWHAService pService) {
        return services.contains(pService);
    }
}
