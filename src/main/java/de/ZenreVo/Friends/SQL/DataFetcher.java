/*
 * Runs one arbitrary query on a proxy scheduler thread and hands itself to the callback, which
 * reads the results through getResultSet. Connection, statement and result set stay open in fields
 * until close releases all three and cancels the task.
 */
package de.ZenreVo.Friends.SQL;

import de.ZenreVo.Friends.Caching.Callback;
import de.ZenreVo.FriendsBungee.FriendsBungee;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.scheduler.ScheduledTask;

public class DataFetcher extends AsyncFetcher<FriendsBungee, ScheduledTask, DataFetcher> {
	
	private String statement;
	private Connection con = null;
	private PreparedStatement ps = null;
	private ResultSet rs = null;
	
	public DataFetcher(String statement, Callback<DataFetcher> callback) {
		super(FriendsBungee.getInstance(), null, callback);
		this.statement = statement;
	}
	
	public Connection getConnection() {
		return con;
	}
	
	public PreparedStatement getStatement() {
		return ps;
	}
	
	public ResultSet getResultSet() {
		return rs;
	}
	
	@Override
	public void fetch() {
		setRunner(BungeeCord.getInstance().getScheduler().runAsync(getInstance(), this));
	}

	/**
	 * run never calls this, so whoever receives the callback must call it to give the connection
	 * back.
	 */
	@Override
	public void close(boolean success) {
		if(rs != null)
			try {
				rs.close();
			} catch (SQLException e) {
			}
		if(ps != null)
			try {
				ps.close();
			} catch (SQLException e) {
			}
		FriendsBungee.getInstance().getSQL().closeConnection(con, getClass());
		getRunner().cancel();
	}

	@Override
	public void run() {
		FriendSQL sql = FriendsBungee.getInstance().getSQL();
		con = sql.getConnection(getClass());
		try {
			ps = con.prepareStatement(statement);
			rs = ps.executeQuery();
		} catch(Exception ex) {
			System.out.println("Friends | Cannot fetch data with statement: " + statement);
			System.out.println("Friends | Error #104");
		}
		// Fires even after a failure; then the result set is null, and the statement too if
		// preparing failed.
		getCallback().accept(this);
	}

}
