// Stand-in for the application server's object store (BOM) exception for an object not found.
package com.obviro.core.bom;

public class OWBOMNotFoundException extends OWBOMAPIException {

    public OWBOMNotFoundException(String pMessage) {
        super(pMessage);
    }
}
