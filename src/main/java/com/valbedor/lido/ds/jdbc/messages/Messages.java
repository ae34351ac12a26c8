package com.valbedor.lido.ds.jdbc.messages;

import javax.jdo.I18NHelper;

/**
 * Interface Messages, describes I18N facility for this module.
 */
public interface Messages {

    /**
     * Instance of I18NHelper.
     */
    I18NHelper MESSAGES = I18NHelper.getInstance("com.valbedor.lido.jdbc.resources.JdbcBundle");

}
