// Stand-in for the application server's binder: bindings are settings (system properties) naming the bound classes.
package com.obviro.common.binder;

import java.util.ArrayList;
import java.util.Collection;

public class Factory {

    // "binder.<type>" lists the classes bound to a type, comma separated; "binder.<type>.<name>"
    // names the class bound under that name.
    public static final String BINDING_PREFIX = "binder.";

    public static <T> Collection<T> getInstances(Class<T> pType) throws ConfigurationException {
        Collection<T> _instances = new ArrayList<T>();
        for (String _className : binding(pType.getName()).split(",")) {
            _instances.add(create(pType, _className.trim()));
        }
        return _instances;
    }

    public static <T> T getNamedInstance(Class<T> pType, String pName) throws ConfigurationException {
        return create(pType, binding(pType.getName() + "." + pName));
    }

    private static String binding(String pKey) throws ConfigurationException {
        String _classNames = System.getProperty(BINDING_PREFIX + pKey);
        if (_classNames == null || _classNames.trim().isEmpty()) {
            throw new ConfigurationException("Nothing bound to " + pKey, null);
        }
        return _classNames;
    }

    private static <T> T create(Class<T> pType, String pClassName) throws ConfigurationException {
        try {
            return pType.cast(Class.forName(pClassName).getDeclaredConstructor().newInstance());
        } catch (Exception _e) {
            throw new ConfigurationException("Cannot make " + pClassName + " for " + pType.getName(), _e);
        }
    }
}
