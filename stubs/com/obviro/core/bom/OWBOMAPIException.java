// Stand-in for the application server's object store (BOM) exception.
package com.obviro.core.bom;

public class OWBOMAPIException extends Exception {

    public OWBOMAPIException(String pMessage) {
        super(pMessage);
    }
}
