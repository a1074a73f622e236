// Stand-in for the application server's rule engine exception.
package com.obviro.core.ejb.ruleengine;

public class OWRuleEngineException extends Exception {

    public OWRuleEngineException(Throwable pCause) {
        super(pCause);
    }
}
