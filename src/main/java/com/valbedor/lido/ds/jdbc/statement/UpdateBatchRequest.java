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
 * Batch oriented from parameterized statement :
 * Batch sending to the database server by size.
 */
public class UpdateBatchRequest extends ParameterizedStatement implements Reinitializable
{
	/**
	 * @param connection the connection to associate to this statement
	 * @param sql the statement string
	 * @param maxBufferSize the buffer size to use
	 * @param holderFactory the factory to give value holders
	 * @param configuration Statement creation and connection configuration.
	 * @param context the execution context for statement creation and tracking.
	 */
	public UpdateBatchRequest(
		Connection connection,
		String sql,
		int maxBufferSize,
		HolderFactory holderFactory,
		StatementCache configuration,
		StatementFactory context)
	{
		// Passes 0 where BatchRequest passes its batch size, and maxBufferSize where it passes its
		// capacity.
		super(connection, 0, maxBufferSize, holderFactory, configuration, sql, context);
	}
	/**
	 * this batch will be applyed one by one.
	 */
	public void apply()
	{
		PreparedStatement ps = config.getPreparedStatement(this.connection, this.sql);

		try
		{
			Iterator it = parameters.iterator();
			int count = 0;
			while (it.hasNext())
			{
				Parameter p = (Parameter) it.next();
				p.apply(ps);
				p.recycle();

				count++;
				// Runs one update per capacity bound parameters: with capacity 3 and 6 parameters,
				// executeUpdate runs twice with three values each.
				if (count == this.capacity)
				{
					count = 0;
					ps.executeUpdate();
					ps.clearParameters();
				}
			}
		}
		catch (SQLException error)
		{
			// The SQLException becomes an unchecked JDO exception carrying the statement text and
			// the cause.
			throw new JDOFatalDataStoreException(
				"Unable to apply request: " + this.sql + "SQLEXP :" + error.getMessage(),
				error);
		}
		finally
		{
			// release() runs whether binding and execution succeed or fail.
			this.release();
		}
	}
	/**
	 * allow the request recycling
	 */
	public void releaseResources()
	{
		// Both removals are keyed by sql, so sql must still hold the tracked string when this
		// runs.
		this.config.releasePreparedStatement(sql);
		this.context.releaseRequest(this, this.sql);
	}
}
