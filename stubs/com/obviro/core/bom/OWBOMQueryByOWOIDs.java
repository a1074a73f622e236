// Stand-in for the application server's object store (BOM) query of the objects of a class by their OIDs.
package com.obviro.core.bom;

import java.util.Collection;
import java.util.Set;

public class OWBOMQueryByOWOIDs {

    private final Set<String> oids;
    private final String className;
    private Collection returnObjects;

    // The flag chooses how a server's store runs the query; it doesn't change what it finds here.
    public OWBOMQueryByOWOIDs(Set<String> pOIDs, String pClassName, boolean pFlag) {
        oids = pOIDs;
        className = pClassName;
    }

    Set<String> getOIDs() {
        return oids;
    }

    String getClassName() {
        return className;
    }

    void setReturnObjects(Collection pObjects) {
        returnObjects = pObjects;
    }

    public Collection getReturnObjects() {
        return returnObjects;
    }
}
