package com.valbedor.lido.ds.jdbc.dialect;

import java.text.SimpleDateFormat;

/**
 * This is a simple utility class that wraps around SimpleDateFormat
 * so we keep track of an expanded pattern that includes the
 * rdbms dependent prefix and suffix that represent a JDBC date,
 * time or timestamp literal.
 */
public class DateLiteralFormat {
    private SimpleDateFormat dateFormat;
    private String pattern;
    private String prefix;
    private String suffix;
    
    /**
     * Uses fmt as given instead of building a format from the parts, so fmt need not match prefix,
     * pattern and suffix.
     */
    protected DateLiteralFormat(String prefix, String pattern, String suffix ,SimpleDateFormat fmt) {
        this.pattern = pattern;
        this.prefix = prefix;
        this.suffix = suffix;
        dateFormat = fmt;
    }
    /**
     * The three parts are joined into one SimpleDateFormat pattern, where quoted text is literal
     * and '' is a single quote. For example, "'{d' ''" + "yyyy-MM-dd" + "'''}'" formats a date as
     * {d '2001-02-03'}.
     */
    public DateLiteralFormat(String prefix, String pattern, String suffix) {
        this.pattern = pattern;
        this.prefix = prefix;
        this.suffix = suffix;
        initFormat();
    }
    /**
     * Call this again after setPrefix, setPattern or setSuffix, because those setters do not
     * rebuild dateFormat.
     */
    public void initFormat() {
        dateFormat = new SimpleDateFormat(prefix+pattern+suffix);
    }
    public SimpleDateFormat getDateFormat() {
        return dateFormat;
    }
    public void setDateFormat(SimpleDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }
    public String getPattern() {
        return pattern;
    }
    public void setPattern(String pattern) {
        this.pattern = pattern;
    }
    public String getPrefix() {
        return prefix;
    }
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
    public String getSuffix() {
        return suffix;
    }
    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
    
    /**
     * Makes a copy with the same patterns that shares this
     * instance's SimpleDateFormat.
     */
    public DateLiteralFormat copy() {
        return new DateLiteralFormat(prefix, pattern, suffix, dateFormat);
    }
}
