package com.valbedor.lido.ds.fdb;

/**
 * Stand-in for a reference of the FDB back end, which is not shipped: the object id it points to.
 * Only the FDB branches of OptimisticVerifier name it.
 */
public interface FdbObjectReference {

   Object getObjectId();
}
