package com.valbedor.lido.ds.jdbc.dialect;

/** Test helper: a dialect as DialectRegistry builds it, before the licence check that getDialect runs. */
public final class Dialects {
    private Dialects() {
    }

    public static AbstractDictionary beforeLicenceCheck(String key) {
        return (AbstractDictionary) new DialectRegistry().get(key);
    }
}
