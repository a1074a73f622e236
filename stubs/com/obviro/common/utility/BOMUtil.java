// Stand-in for the application server's object store (BOM) query builder.
package com.obviro.common.utility;

import com.obviro.core.bom.IOWBOMClient;
import com.obviro.core.bom.OWBOMAPIException;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BOMUtil {

    public static <T> Query<T> query(Class<T> pClass) {
        return new Query<T>(pClass);
    }

    public static class Query<T> {

        private final Class<T> beanClass;
        private String attribute;
        private Object value;

        Query(Class<T> pClass) {
            beanClass = pClass;
        }

        // The attribute is the bean property of that name, whatever the case of its first letter.
        public Query<T> where(String pAttribute) {
            attribute = pAttribute;
            return this;
        }

        public Query<T> eq(Object pValue) {
            value = pValue;
            return this;
        }

        // The stored objects of the class whose attribute has the value.
        public List<T> results(IOWBOMClient pBOM) throws OWBOMAPIException {
            List<T> _results = new ArrayList<T>();
            try {
                for (PropertyDescriptor _property : Introspector.getBeanInfo(beanClass).getPropertyDescriptors()) {
                    if (_property.getName().equalsIgnoreCase(attribute) && _property.getReadMethod() != null) {
                        for (T _bean : pBOM.getObjects(beanClass)) {
                            if (Objects.equals(_property.getReadMethod().invoke(_bean), value)) {
                                _results.add(_bean);
                            }
                        }
                    }
                }
            } catch (ReflectiveOperationException | IntrospectionException _e) {
                throw new OWBOMAPIException("Cannot query " + attribute + " of " + beanClass.getName() + ": " + _e);
            }
            return _results;
        }
    }
}
