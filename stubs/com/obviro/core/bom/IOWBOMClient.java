// Stand-in for the application server's object store (BOM) client.
package com.obviro.core.bom;

import java.util.List;

public interface IOWBOMClient {

    void commitObject(Object pObject) throws OWBOMAPIException;

    OWBOMQueryByOWOID getObject(OWBOMQueryByOWOID pQuery) throws OWBOMAPIException;

    OWBOMQueryByOWOIDs getObjects(OWBOMQueryByOWOIDs pQuery) throws OWBOMAPIException;

    void deleteObjectsWithQuery(OWBOMDeleteByOWOID pQuery) throws OWBOMAPIException;

    // The stored objects of that class, for BOMUtil's queries.
    <T> List<T> getObjects(Class<T> pClass) throws OWBOMAPIException;
}
