// Stand-in for the application server's MBean deployer: it writes the settings XML of MBean classes.
package com.obviro.enterprise.mbean.impl;

import com.obviro.enterprise.mbean.annotations.MBean;
import com.obviro.enterprise.mbean.annotations.MBeanAttribute;

import java.lang.reflect.Field;

public class MBeanDeployer {

    // Each class's MBean name and its writable attributes with their values in a new instance.
    public static String generateSettingsXML(Class[] pClasses) {
        StringBuilder _xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<mbeans>\n");
        for (Class<?> _class : pClasses) {
            try {
                Object _instance = _class.getDeclaredConstructor().newInstance();
                _xml.append("  <mbean name=\"").append(_class.getAnnotation(MBean.class).name()).append("\">\n");
                for (Field _field : _class.getDeclaredFields()) {
                    MBeanAttribute _attribute = _field.getAnnotation(MBeanAttribute.class);
                    if (_attribute != null && _attribute.writable()) {
                        _field.setAccessible(true);
                        _xml.append("    <!-- ").append(_attribute.desc()).append(" -->\n")
                            .append("    <attribute name=\"").append(_field.getName()).append("\">")
                            .append(_field.get(_instance)).append("</attribute>\n");
                    }
                }
                _xml.append("  </mbean>\n");
            } catch (ReflectiveOperationException _e) {
                throw new IllegalArgumentException("Cannot read the settings of " + _class.getName(), _e);
            }
        }
        return _xml.append("</mbeans>\n").toString();
    }
}
