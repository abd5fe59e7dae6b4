/*
 * Connects the pool to a local MariaDB database named test, reconnects at once, and checks that a
 * connection taken afterwards is valid within two seconds before returning it and closing the
 * pool.
 */
package de.ZenreVo.Friends.SQL;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

/**
 * The pool on the machine's MariaDB.
 */
class FriendSQLTest {

	@Test
	void aReconnectSoonAfterTheConnectKeepsThePoolWorking() throws Exception {
		FriendSQL sql = new FriendSQL(false);
		sql.connect(new String[] { "127.0.0.1", "3306", "test", "root", "" }, new Object[] { 2, 60000L, 1800000L, "com.mysql.jdbc.Driver" });
		try {
			sql.reconnect();
			Connection con = sql.getConnection(getClass());
			assertTrue(con != null && con.isValid(2));
			sql.closeConnection(con, getClass());
		} finally {
			sql.close();
		}
	}
}
