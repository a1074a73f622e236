// Stand-in for the application server's high-availability service.
package com.obviro.core.servicemgmt;

import com.obviro.runtime.IOWBaseBean;

public interface IOWHAService {

    IOWBaseBean getServiceData();
}
