package com.valbedor.lido.api.access;

/**
 * Marker of the vendor persistence manager API; its members (getExecutionContext, getDataAccess,
 * getConnectionHandle, isManaged, getSequence) are declared on BasePersistenceManager.
 */
public interface PersistenceManagerApi {
}
