// Stand-in for the application server's base of beans and configurations.
package com.obviro.runtime;

import com.obviro.common.utility.OWOID;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class OWBaseBean implements IOWBaseBean, Serializable {

    private OWOID handle;

    public String assignOID() {
        if (handle == null) {
            handle = new OWOID(UUID.randomUUID().toString());
        }
        return handle.getOID();
    }

    public OWOID getHandle() {
        return handle;
    }

    // The bean properties by name, read through their getters.
    public Map<String, Object> readProperties() {
        Map<String, Object> _properties = new TreeMap<String, Object>();
        try {
            for (PropertyDescriptor _property : properties()) {
                if (_property.getReadMethod() != null && !_property.getName().equals("class")) {
                    _properties.put(_property.getName(), _property.getReadMethod().invoke(this));
                }
            }
        } catch (Exception _e) {
            throw new IllegalStateException(_e);
        }
        return _properties;
    }

    // Sets each property of the map that this bean has a setter for.
    public void storeProperties(Map<String, Object> pProperties) {
        try {
            for (PropertyDescriptor _property : properties()) {
                if (_property.getWriteMethod() != null && pProperties.containsKey(_property.getName())) {
                    Object _value = pProperties.get(_property.getName());
                    if (_value != null || !_property.getPropertyType().isPrimitive()) {
                        _property.getWriteMethod().invoke(this, _value);
                    }
                }
            }
        } catch (Exception _e) {
            throw new IllegalStateException(_e);
        }
    }

    private PropertyDescriptor[] properties() throws IntrospectionException {
        return Introspector.getBeanInfo(getClass()).getPropertyDescriptors();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + readProperties();
    }
}
