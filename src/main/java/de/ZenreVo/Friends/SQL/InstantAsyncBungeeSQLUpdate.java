/*
 * Runs SQL updates on BungeeCord's async scheduler with connections from the plugin's FriendSQL.
 * An instance holds fixed statements that run in order on one connection once update() schedules
 * it. The static update binds values as parameters to a single statement. Failures of an instance
 * are reported by throwError, which prints nothing when RedisSynchronizer is enabled or when the
 * first statement mentions fparty.
 */
package de.ZenreVo.Friends.SQL;

import de.ZenreVo.Friends.Addons.RedisSynchronizer.RedisSynchronizer;
import de.ZenreVo.FriendsBungee.FriendsBungee;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.scheduler.ScheduledTask;

public class InstantAsyncBungeeSQLUpdate implements Runnable {

	private String[] statements;
	/**
	 * Handle returned by update(). It is null if run is called directly, and then close only
	 * closes the statement.
	 */
	private ScheduledTask task;
	private Connection con = null;
	private PreparedStatement ps = null;
	
	public InstantAsyncBungeeSQLUpdate(String... statement) {
		this.statements = statement;
	}

	/**
	 * Schedules run on an async thread and keeps the task so close can cancel it.
	 */
	public void update(){
		this.task = BungeeCord.getInstance().getScheduler().runAsync(FriendsBungee.getInstance(), this);
	}

	/**
	 * Runs one statement with its values as parameters, on a BungeeCord async thread.
	 */
	public static void update(String statement, Object... values) {
		BungeeCord.getInstance().getScheduler().runAsync(FriendsBungee.getInstance(), () -> {
			FriendSQL sql = FriendsBungee.getInstance().getSQL();
			// If getConnection returns null, prepareStatement throws NullPointerException, which
			// is printed; closeConnection skips a null connection.
			Connection con = sql.getConnection(InstantAsyncBungeeSQLUpdate.class);
			try (PreparedStatement ps = con.prepareStatement(statement)) {
				// JDBC parameters are 1-based, so values[0] binds to the first placeholder.
				for (int i = 0; i < values.length; i++)
					ps.setObject(i + 1, values[i]);
				ps.executeUpdate();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				sql.closeConnection(con, InstantAsyncBungeeSQLUpdate.class);
			}
		});
	}

	public void close(){
		try {
			if(ps != null) {
				try {
					ps.close();
				} catch (SQLException e1) {
				}
			}
			if(task != null) {
				task.cancel();
			}
		}catch (Exception e) {}
	}
	
	@Override
	public void run() {

		FriendSQL sql = FriendsBungee.getInstance().getSQL();
		try {
			con = sql.getConnection(getClass());
			if(con == null) {
				throwError();
				return;
			}
			// Statements run in array order; a failure skips the ones after it and reports
			// statements[0].
			for(String statement : statements) {
				ps = con.prepareStatement(statement);
				ps.executeUpdate();
				if(ps != null) {
					try {
						ps.close();
					} catch (SQLException e1) {}
				}
			}
		}catch (Exception ex) {
			throwError();
			return;
		}finally {
			sql.closeConnection(con, getClass());
			close();
		}
		sql.closeConnection(con, getClass());
		close();
	}
	
	private void throwError() {
	    if(RedisSynchronizer.isEnabled) {
	        return;
        }
	    // Only the first statement is checked, without regard to case, so a batch whose first
	    // statement names an fparty table is never reported.
	    if(statements[0].toLowerCase().contains("fparty")) {
	        return;
        }
		System.out.println("Friends | Cannot update data on statement: " + statements[0]);
		System.out.println("Friends | Error #104");
	}

}
