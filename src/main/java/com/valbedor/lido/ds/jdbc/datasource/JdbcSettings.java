/*
 * Holds one mapping manager for a session context whose other behaviour comes from
 * NoOpSessionContext.
 */
package com.valbedor.lido.ds.jdbc.datasource;

import com.valbedor.lido.ds.jdbc.mapping.JdbcMappingManager;
import com.valbedor.lido.internal.NoOpSessionContext;

/**
 * Carries the JDBC mapping manager; setSettings can replace it after construction.
 */
public class JdbcSettings extends NoOpSessionContext {

    /**
     * Not final and never null-checked, so null is accepted and getSettings returns whichever
     * manager was stored last.
     */
    private JdbcMappingManager settings;

    public JdbcSettings(final JdbcMappingManager settings) {
        this.settings = settings;
    }

    public JdbcMappingManager getSettings() {
        return settings;
    }

    public void setSettings(JdbcMappingManager settings) {
        this.settings = settings;
    }
}
