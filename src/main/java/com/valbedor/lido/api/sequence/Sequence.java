package com.valbedor.lido.api.sequence;

/**
 * A named sequence of the datastore (nextval / currval).
 */
public interface Sequence {

   long current();

   long next();

   long next(long increment);
}
