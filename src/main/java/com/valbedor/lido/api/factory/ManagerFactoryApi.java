package com.valbedor.lido.api.factory;

/**
 * Marker of the vendor factory API; its members (get/setMaxPool, get/setMinPool, get/setMsWait,
 * get/setMetadataFilename, getJdoMetadata) are declared on PersistenceManagerFactory.
 */
public interface ManagerFactoryApi {
}
