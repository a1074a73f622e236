// Stand-in for the application server's object store (BOM) query of one object by its OID.
package com.obviro.core.bom;

import com.obviro.common.utility.OWOID;

public class OWBOMQueryByOWOID {

    private final OWOID oid;
    private Object returnObject;

    public OWBOMQueryByOWOID(OWOID pOID) {
        oid = pOID;
    }

    OWOID getOID() {
        return oid;
    }

    void setReturnObject(Object pObject) {
        returnObject = pObject;
    }

    public Object getReturnObject() {
        return returnObject;
    }
}
