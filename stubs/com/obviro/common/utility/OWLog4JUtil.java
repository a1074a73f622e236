// Stand-in for the application server's logging utility.
package com.obviro.common.utility;

import org.apache.log4j.Logger;

public class OWLog4JUtil {

    public static Logger getLogger(Class pClass) {
        return Logger.getLogger(pClass);
    }
}
