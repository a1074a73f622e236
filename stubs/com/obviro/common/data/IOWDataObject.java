// Stand-in for the application server's marker of beans that can be written as XML.
package com.obviro.common.data;

public interface IOWDataObject {
}
