/*
 * Runs a loop on an async scheduler thread that wakes every five minutes (300000 ms) and reads
 * every player the database marks online. It checks each player against RedisBungee, and for each
 * one RedisBungee reports as gone it runs the quit handling and publishes an OFFLINE message.
 * Those players are then marked offline in one batched SQL update. startValidation must run before
 * stopValidation, because stopValidation cancels the task it stored.
 */
package de.ZenreVo.Friends.Addons.RedisSynchronizer;

import com.imaginarycode.minecraft.redisbungee.RedisBungee;

import de.ZenreVo.Friends.Addons.RedisSynchronizer.BungeeListeners.NetworkQuitListener;
import de.ZenreVo.Friends.SQL.InstantAsyncBungeeSQLUpdate;
import de.ZenreVo.FriendsBungee.FriendsBungee;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.scheduler.ScheduledTask;

public class OnlineValidationChecker implements Runnable {
	
	/**
	 * The flag is volatile so a stop from another thread is seen by the loop, which checks it only
	 * once per cycle, before the next sleep.
	 */
	private volatile boolean running = false;
	private ScheduledTask task;
	
	public void startValidation() {
		this.running = true;
		this.task = BungeeCord.getInstance().getScheduler().runAsync(FriendsBungee.getInstance(), this);
	}
	
	public void stopValidation() {
		this.running = false;
		this.task.cancel();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		while (this.running) {			
			try {
				// An interrupt only ends the wait early, and the check then runs at once.
				Thread.sleep(300000);
			} catch (InterruptedException e) {
			}
			
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			
			try {
				con = FriendsBungee.getInstance().getSQL().getConnection(this.getClass());
				ps = con.prepareStatement("select uuid from friends_playerdata where online='1'");
				rs = ps.executeQuery();
				// Each statement is prefixed with ##, so two stale players a and b give
				// "##update…'a'##update…'b'". Dropping the first two characters and splitting on
				// ## yields the two statements.
				String updates = "";
				while (rs.next()) {
					UUID uuid = UUID.fromString(rs.getString("uuid"));
					// a non-zero last-online value means the player is no longer online anywhere in the network
					if (RedisBungee.getApi().getLastOnline(uuid) != 0L) {
						updates += "##update friends_playerdata set online='0' where uuid='"+uuid.toString()+"'";
						NetworkQuitListener.performQuit(uuid);
						RedisSynchronizer.getPublisher().publish("OFFLINE:"+uuid.toString());
					}
				}
				
				updates = updates.length() > 2 ? updates.substring(2) : updates;
				
				if (updates.length() > 2) {
					new InstantAsyncBungeeSQLUpdate(updates.split("##")).update();
				}
			}catch(Exception ex) {
				ex.printStackTrace();
				// A failed cycle is printed, and the loop goes straight back to sleeping.
				continue;
			}finally {
				FriendsBungee.getInstance().getSQL().close(con, rs, ps);
			}
			
			
			FriendsBungee.getInstance().getSQL().close(con, rs, ps);
		}
	}

}
