/*
 * Bukkit version of the update runner. update() schedules run on Bukkit's async scheduler, and run
 * borrows a connection from the FriendsSpigot SQL handler, executes each statement in order and
 * returns the connection. A missing connection or any failure prints the first statement with
 * error #104.
 */
package de.ZenreVo.Friends.SQL;

import de.ZenreVo.FriendsSpigot.FriendsSpigot;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

public class InstantAsyncSpigotSQLUpdate implements Runnable {

	private String[] statements;
	private BukkitTask task;
	private Connection con = null;
	private PreparedStatement ps = null;
	
	public InstantAsyncSpigotSQLUpdate(String... statement) {
		this.statements = statement;
	}

	public void update(){
		this.task = Bukkit.getScheduler().runTaskAsynchronously(FriendsSpigot.getInstance(), this);
	}

	/**
	 * run's finally block also calls this, so the task running it is cancelled as it ends.
	 */
	public void close(){
		if(ps != null) {
			try {
				ps.close();
			} catch (SQLException e1) {
			}
		}
		if(task != null) {
			task.cancel();
		}
	}
	
	@Override
	public void run() {

		FriendSQL sql = FriendsSpigot.getInstance().getSQL();
		try {
			con = sql.getConnection(getClass());
			if(con == null) {
				throwError();
				return;
			}
			// The first failing statement ends the batch; the message names statements[0], not the
			// statement that failed.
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
		System.out.println("Friends | Cannot update data on statement: " + statements[0]);
		System.out.println("Friends | Error #104");
	}

}
