// Stand-in for the application server's bean marker.
package com.obviro.runtime;

public interface IOWBaseBean {
}
