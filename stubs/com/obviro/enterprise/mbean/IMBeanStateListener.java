// Stand-in for the application server's MBean state listener marker.
package com.obviro.enterprise.mbean;

public interface IMBeanStateListener {
}
