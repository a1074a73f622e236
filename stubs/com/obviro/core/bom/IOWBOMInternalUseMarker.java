// Stand-in for the application server's marker of object store (BOM) internal users.
package com.obviro.core.bom;

public interface IOWBOMInternalUseMarker {
}
