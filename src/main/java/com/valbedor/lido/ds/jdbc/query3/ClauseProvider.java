/*
 * Supplies a JoinBuilder for the query clause and resets that clause.
 */
package com.valbedor.lido.ds.jdbc.query3;

public interface ClauseProvider
{
	public JoinBuilder getQueryClause();

	public void resetClause();
}
