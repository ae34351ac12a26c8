package com.valbedor.lido.ds.jdbc.statement2;

import com.valbedor.lido.ds.jdbc.mapping2.MetadataMapper;
import com.valbedor.lido.ds.jdbc.pool.Node;
import com.valbedor.lido.internal.log.Logger2;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLWarning;
import java.sql.Statement;

import java.util.ArrayList;

/**
 * Statement that only writes the SQL it receives to the log and keeps batched SQL for display.
 */
public class RecordingStatement extends Node implements Statement {
    /**
     * Holds batched SQL in the order added until clearBatch or close.
     */
    protected ArrayList batch = new ArrayList();
    /**
     * One logger shared by all instances, taken once when the class loads.
     */
    protected static Logger2 logger = MetadataMapper.getConfiguration();

    public void addBatch(String s) {
        batch.add(s);
    }

    public void cancel() {
    }

    public void clearBatch() {
        batch.clear();
    }

    public void clearWarnings() {
    }

    /**
     * A new list replaces the old one, so a reference to the old batch keeps its contents.
     */
    public void close() {
        batch = new ArrayList();
    }

    /**
     * Only logs the SQL; false means no result set.
     */
    public boolean execute(String s) {
        logger.log(Logger2.logLevel, s);
        return false;
    }

    /**
     * Logs each batched string in order but keeps the batch. Returns null, not update counts.
     */
    public int[] executeBatch() {
        for (int i = 0; i < batch.size(); i++) {
            String o = (String) batch.get(i);
            logger.log(Logger2.logLevel, o);
        }
        return null;
    }

    /**
     * Logs only; callers get null, not a result set.
     */
    public ResultSet executeQuery(String s) {
        logger.log(Logger2.logLevel, s);
        return null;
    }

    public int executeUpdate(String s) {
        logger.log(Logger2.logLevel, s);
        return 0;
    }

    public Connection getConnection() {
        return null;
    }

    public int getFetchDirection() {
        return 0;
    }

    public int getFetchSize() {
        return 0;
    }

    public int getMaxFieldSize() {
        return 0;
    }

    public int getMaxRows() {
        return 0;
    }

    public boolean getMoreResults() {
        return false;
    }

    public int getQueryTimeout() {
        return 0;
    }

    public ResultSet getResultSet() {
        return null;
    }

    public int getResultSetConcurrency() {
        return 0;
    }

    public int getResultSetType() {
        return 0;
    }

    public int getUpdateCount() {
        return 0;
    }

    public SQLWarning getWarnings() {
        return null;
    }

    public void setCursorName(String s) {
    }

    public void setEscapeProcessing(boolean b) {
    }

    public void setFetchDirection(int i) {
    }

    public void setFetchSize(int i) {
    }

    public void setMaxFieldSize(int i) {
    }

    public void setMaxRows(int i) {
    }

    public void setQueryTimeout(int i) {
    }

    /**
     * Joins batched SQL with newlines and no trailing one; an empty batch gives "".
     */
    public String toString() {
        StringBuffer s = new StringBuffer();
        String delim = "";
        for (int i = 0; i < batch.size(); i++) {
            String o = (String) batch.get(i);
            s.append(delim).append(o);
            delim = "\n";
        }
        return s.toString();
    }

}
