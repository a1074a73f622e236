// Stand-in for the application server's object store (BOM) delete of one object by its OID.
package com.obviro.core.bom;

import com.obviro.common.utility.OWOID;

public class OWBOMDeleteByOWOID {

    private final OWOID oid;

    public OWBOMDeleteByOWOID(OWOID pOID) {
        oid = pOID;
    }

    OWOID getOID() {
        return oid;
    }
}
