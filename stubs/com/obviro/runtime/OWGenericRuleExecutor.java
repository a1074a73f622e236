// Stand-in for the application server's rule executor: one node, so every call runs in this process.
package com.obviro.runtime;

import com.obviro.core.ejb.ruleengine.OWRuleEngineException;

import java.lang.reflect.InvocationTargetException;

public class OWGenericRuleExecutor {

    public OWGenericRuleExecutor() {
    }

    // The partition's node is this one, so its name and URLs are not needed to reach it.
    public OWGenericRuleExecutor(String pPartitionName, String pURLs) {
    }

    public Object executeOnCluster(String pClassName, String pMethodName, Class[] pTypes, Object[] pArgs)
            throws OWRuleEngineException, OWRuleException {
        return executeOnServer(pClassName, pMethodName, pTypes, pArgs);
    }

    // Calls the method on the running service of the class where it has a static getInstance(),
    // else on a new instance.
    public Object executeOnServer(String pClassName, String pMethodName, Class[] pTypes, Object[] pArgs)
            throws OWRuleEngineException, OWRuleException {
        try {
            Class<?> _class = Class.forName(pClassName);
            Object _target;
            try {
                _target = _class.getMethod("getInstance").invoke(null);
            } catch (NoSuchMethodException _e) {
                _target = _class.getDeclaredConstructor().newInstance();
            }
            return _class.getMethod(pMethodName, pTypes).invoke(_target, pArgs);
        } catch (InvocationTargetException _e) {
            throw new OWRuleEngineException(_e.getCause());
        } catch (Exception _e) {
            throw new OWRuleEngineException(_e);
        }
    }
}
