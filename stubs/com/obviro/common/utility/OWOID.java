// Stand-in for the application server's object identifier.
package com.obviro.common.utility;

import java.io.Serializable;

public class OWOID implements Serializable {

    private final String oid;

    public OWOID(String pOID) {
        oid = pOID;
    }

    public String getOID() {
        return oid;
    }

    @Override
    public String toString() {
        return oid;
    }
}
