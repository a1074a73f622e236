// Stand-in for the application server's object store (BOM): one in-memory store that every client in the process shares.
package com.obviro.core.bom;

import com.obviro.runtime.OWBaseBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OWBOMClientUtility {

    // The stored objects by OID, as one database holds them for every client.
    private static final Map<String, OWBaseBean> store = new ConcurrentHashMap<String, OWBaseBean>();

    // The context and the flags choose how a server's client reaches its database; here every
    // client reaches the one store.
    public static IOWBOMClient getIOWBOMClient(Object pOwner, Object pContext, boolean pFlag1, boolean pFlag2, boolean pFlag3) {
        return new Client();
    }

    private static class Client implements IOWBOMClient {

        public void commitObject(Object pObject) throws OWBOMAPIException {
            OWBaseBean _bean = (OWBaseBean) pObject;
            if (_bean.getHandle() == null) {
                throw new OWBOMAPIException("No OID assigned to " + _bean);
            }
            store.put(_bean.getHandle().getOID(), _bean);
        }

        public OWBOMQueryByOWOID getObject(OWBOMQueryByOWOID pQuery) throws OWBOMAPIException {
            OWBaseBean _bean = store.get(pQuery.getOID().getOID());
            if (_bean == null) {
                throw new OWBOMNotFoundException("No object with OID " + pQuery.getOID());
            }
            pQuery.setReturnObject(_bean);
            return pQuery;
        }

        public OWBOMQueryByOWOIDs getObjects(OWBOMQueryByOWOIDs pQuery) throws OWBOMAPIException {
            List<OWBaseBean> _found = new ArrayList<OWBaseBean>();
            for (String _oid : pQuery.getOIDs()) {
                OWBaseBean _bean = store.get(_oid);
                if (_bean != null && _bean.getClass().getName().equals(pQuery.getClassName())) {
                    _found.add(_bean);
                }
            }
            if (_found.isEmpty()) {
                throw new OWBOMNotFoundException("No " + pQuery.getClassName() + " with OIDs " + pQuery.getOIDs());
            }
            pQuery.setReturnObjects(_found);
            return pQuery;
        }

        public void deleteObjectsWithQuery(OWBOMDeleteByOWOID pQuery) {
            store.remove(pQuery.getOID().getOID());
        }

        public <T> List<T> getObjects(Class<T> pClass) {
            List<T> _found = new ArrayList<T>();
            for (OWBaseBean _bean : store.values()) {
                if (pClass.isInstance(_bean)) {
                    _found.add(pClass.cast(_bean));
                }
            }
            return _found;
        }
    }
}
