// Stand-in for the application server's user-facing exception.
package com.obviro.common.exception;

public class OWUserException extends Exception {

    public OWUserException(Throwable pCause, String pMessage) {
        super(pMessage, pCause);
    }
}
