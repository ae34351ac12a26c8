package com.valbedor.lido.ds.jdbc.statement;

import com.valbedor.lido.ds.jdbc.exec.cache.StatementCache;
import com.valbedor.lido.ds.jdbc.exec.cache.factory.StatementFactory;
import com.valbedor.lido.ds.jdbc.holder.HolderFactory;
import com.valbedor.lido.ds.jdbc.holder.Parameter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;

import javax.jdo.JDOFatalDataStoreException;

/**
 * Applies the buffered parameters to the database as JDBC batches.
 */
public class BatchRequest extends ParameterizedStatement
{
	/**
	 * @param connection the connection to associate to this statement
	 * @param batchSize the batch size
	 * @param capacity a check capacity
	 * @param holderFactory the factory to give value holders
	 * @param configuration the statement configuration.
	 * @param sql the statement string
	 * @param context the connection context to which it is associated.
	 */
	public BatchRequest(Connection connection, int batchSize, int capacity, HolderFactory holderFactory, StatementCache configuration, String sql, StatementFactory context)
	{
		super(connection, batchSize,capacity, holderFactory, configuration, sql, context);
	}
	/**
	 * @see com.valbedor.lido.ds.jdbc.statement.PreparedRequest#apply()
	 */
	public void apply()
	{
		PreparedStatement ps = this.config.getPreparedStatement(connection,this.sql);

		try
		{
			Iterator it = parameters.iterator();
			int count = 0;
			int batchCount = 0;
			while (it.hasNext())
			{
				Parameter p = (Parameter) it.next();
				p.apply(ps);
				p.recycle();

				count++;
				// Every capacity bound parameters make one row: with capacity 2, parameters 1 and
				// 2 form the first addBatch.
				if (count == this.capacity)
				{
					count = 0;
					batchCount++;
					ps.addBatch();
				}
				// A batch is sent once bufferSize rows are queued: with capacity 2 and bufferSize
				// 3, 12 parameters give two executeBatch calls of 3 rows.
				if (batchCount == this.bufferSize)
				{
					ps.executeBatch();
					ps.clearBatch();

					ps.clearParameters();
					batchCount = 0;
				}
			}
			// Sends the rows left over when the last batch is not full: 8 rows with bufferSize 3
			// go as 3, 3 and 2.
			if (batchCount != 0)
			{
				ps.executeBatch();
				ps.clearBatch();

				ps.clearParameters();
			}
		}
		catch (SQLException error)
		{
			throw new JDOFatalDataStoreException(
				"Unable to apply batch " + this.sql + "SQLEXP :" + error.getMessage(),
				error);
		}
		finally
		{
			// release() runs on success and on failure alike.
			this.release();
		}
	}
	/**
	 * allow the request recycling
	 */
	protected void releaseResources()
	{
		this.config.releasePreparedStatement(sql);
		this.context.releaseRequest(this,this.sql) ;
	}
	/**
	 * @return the statement string
	 */
	public String toString()
	{
		// Returns the statement text, which also keys removeSql and untrack.
		return this.sql;
	}
}
