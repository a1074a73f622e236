// Stand-in for the application server's exception for a full thread pool.
package com.obviro.common.threads;

public class OWThreadPoolFullException extends RuntimeException {

    public OWThreadPoolFullException(String pMessage) {
        super(pMessage);
    }
}
