package com.valbedor.lido.ds.fdb;

import com.valbedor.lido.internal.BasePersistenceManager;

import java.util.Map;

/**
 * Stand-in for a lazily loaded map of the FDB back end, which is not shipped. Only the FDB
 * branches of OptimisticVerifier name it.
 */
public interface FdbMapLoader {

   Map load(BasePersistenceManager manager);
}
