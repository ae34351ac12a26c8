/*
 * Hands out a new JoinBuilder on each call and holds no state, so resetClause has nothing to
 * clear.
 */
package com.valbedor.lido.ds.jdbc.query3;

public class ClauseFactory implements ClauseProvider {

  public JoinBuilder getQueryClause() {
    return new JoinBuilder();
  }

  public void resetClause() {
  }

}
