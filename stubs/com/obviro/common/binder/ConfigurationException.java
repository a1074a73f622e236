// Stand-in for the application server's binding configuration exception.
package com.obviro.common.binder;

public class ConfigurationException extends Exception {

    public ConfigurationException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
