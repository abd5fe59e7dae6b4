/*
 * Manages a HikariCP pool to a MySQL database for the friends data. connect builds a config from
 * positional arrays, opens a pool and, on the first success, starts a background checker that runs
 * this object's run loop. Callers borrow connections with getConnection and return them with
 * closeConnection or close(con, rs, ps), and a shared map records each borrowed connection with
 * its borrow time. A failed borrow triggers one reconnect, which closes tracked connections and
 * the old pool, then reruns connect with the stored arrays. Every pool created is kept in a list
 * so the checker can close the ones that were replaced.
 */
package de.ZenreVo.Friends.SQL;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import de.ZenreVo.Friends.Addons.RedisSynchronizer.RedisSynchronizer;
import de.ZenreVo.FriendsBungee.Utilities.RandomString;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FriendSQL implements Runnable {

	/**
	 * Background thread running run(). It is created once, on the first connect that leaves the
	 * pool open, and stopped by close().
	 */
	private Thread connectionChecker;
	/**
	 * Loop flag for run(). close() clears it before interrupting the checker.
	 */
	private boolean isChecking = true;
	
	/**
	 * Positional connection arguments, kept so reconnect can call connect again: host, port,
	 * database, username, password.
	 */
	private String[] data;
	/**
	 * Positional Hikari settings: maximum pool size (Integer), idle timeout (Long), max lifetime
	 * (Long) and driver class name (String). A different boxed type fails with ClassCastException
	 * in configureHikariConfig.
	 */
	private Object[] configs;
	private String host;
	private String database;
	private String username;
	private String password;
	private String port;
	private String poolName = "";
	private HikariDataSource hDataSource;
	private HikariConfig hConfig;
	private CopyOnWriteArrayList<HikariDataSource> pools = new CopyOnWriteArrayList<>();
	/**
	 * Connections handed out by getConnection, mapped to the millisecond they were borrowed.
	 * closeConnection removes an entry, and the checker closes entries older than five minutes.
	 */
	private ConcurrentHashMap<Connection, Long> connectionsInUse = new ConcurrentHashMap<>();
	/**
	 * Time of the last connect attempt that passed the five-minute limit. It starts at 0, so the
	 * first connect is never blocked.
	 */
	private long lastReconnect;
	/**
	 * When false, setupTables returns at once, so only an instance built with true creates or
	 * alters tables.
	 */
	private boolean proxy;
	public FriendSQL(boolean proxy) {
		this.proxy = proxy;
	}
	
	/**
	 * Unpacks the first five entries of data; an array shorter than five throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void grapSQLData(String[] data) {
		this.host = data[0];
		this.port = data[1];
		this.database = data[2];
		this.username = data[3];
		this.password = data[4];
	}
	
	private void configureHikariConfig(String[] data, Object[] configs) {
		grapSQLData(data);
		this.data = data;
		this.configs = configs;
		
		hConfig = new HikariConfig();
		
		// Each configuration gets a new pool name with a suffix from RandomString(5), so every
		// pool that reconnect builds carries its own name.
		poolName = "friends#" + new RandomString(5).nextString();
		
		hConfig.setPoolName(poolName);
		hConfig.setUsername(this.username);
		hConfig.setPassword(this.password);
		
		// HikariCP settings
		hConfig.setMaximumPoolSize((Integer) configs[0]);
		hConfig.setIdleTimeout((Long) configs[1]);
		hConfig.setMaxLifetime((Long) configs[2]);
        // Hikari reports any connection held longer than 60000 ms as a possible leak.
        hConfig.setLeakDetectionThreshold(60000);
        hConfig.setDriverClassName((String) configs[3]);
		
        // The URL is built by plain concatenation of host, port and database, with SSL off and the
        // server time zone fixed to UTC.
        hConfig.setJdbcUrl("jdbc:mysql://" + this.host + ":" + this.port + "/" + this.database + "?autoReconnect=true&useSSL=false&useUnicode=yes&useJDBCCompliantTimezoneShift=true&useLegacyDatetimeCode=false&serverTimezone=UTC");
		
	}

    /**
     * Connects the FriendSQL with the database.
     *
     * @param data    Includes the connection args.
     * @param configs Includes the hikari configs.
     */
    public void connect(String[] data, Object[] configs) {
        // The config is rebuilt before the lock and before the spam check, so even a call that is
        // blocked replaces hConfig, data and configs.
        configureHikariConfig(data, configs);

        // Serialises pool creation between concurrent connect calls, for example retries from
        // getConnection on several threads.
        synchronized (this) {
            try {
                //Spam Protection for logs
                if (spamProtectionTriggered()) {
                    return;
                }
                // Set before the pool is built, so a failed attempt still counts: an attempt at
                // time t that throws blocks further attempts until t + 300000 ms.
                lastReconnect = System.currentTimeMillis();


                hDataSource = new HikariDataSource(hConfig);
                pools.add(hDataSource);
                // The first successful connect starts the checker thread. Each one, including one
                // made from reconnect, creates the tables.
                if (isConnected()) {
                    if (connectionChecker == null) {
                        connectionChecker = new Thread(this);
                        connectionChecker.start();
                    }
                    setupTables();
                }
            } catch (Exception ex) {
                // Pool construction failures are only printed and hDataSource keeps its previous
                // pool. After reconnect has closed that pool, isConnected reports false.
                ex.printStackTrace();
            }
        }
    }

    //Sets a maximum of 1 reconnect to all 5 mins
    private boolean spamProtectionTriggered() {
        // 5 * 60 * 1000 = 300000 ms. With lastReconnect still 0, the difference is the current
        // epoch time, far above the limit.
        if (System.currentTimeMillis() - getLastReconnect() >= 5 * 60 * 1000) {
            return false;
        }
        return true;
    }

    private void setUnused(Connection con) {
        if (connectionsInUse.containsKey(con)) {
            connectionsInUse.remove(con);
        }
    }

    private void setUsed(Connection con) {
        // Borrowing the same Connection object again just refreshes its timestamp.
        connectionsInUse.put(con, System.currentTimeMillis());
    }

    public boolean isConnected() {
        if (hDataSource == null || hDataSource.isClosed()) {
            return false;
        }

        return true;
    }

    private long getLastReconnect() {
        return lastReconnect;
    }

    /**
     * Gets a Connection to the database.
     *
     * @param clazz The Class of the fetcher.
     * @returns Returns a connection from the pool or null.
     */
    public Connection getConnection(Class<?> clazz) {
        return getConnection(clazz, false);
    }

    /**
     * Retries once. On an SQLException it calls reconnect and then calls itself with secondTry
     * true, so a second failure returns null instead of recursing again. Within five minutes of
     * the last attempt the reconnect is skipped and the retry uses the same pool.
     */
    private Connection getConnection(Class<?> clazz, boolean secondTry) {
        if (hDataSource == null) {
            return null;
        }
        try {
            Connection con = hDataSource.getConnection();
            setUsed(con);
            return con;
        } catch (SQLException e) {
            System.out.println("Friends | §cError resolving a new connection! Error #101");
            if (!secondTry) {
                System.out.println("Friends | §cTrying again..");
                reconnect();
                return getConnection(clazz, true);
            }
            return null;
        }
    }

    /**
     * Closes a Connection.
     *
     * @param con   The Connection instance.
     * @param clazz The Class of the fetcher.
     */
    public void closeConnection(Connection con, Class<?> clazz) {
        if (con != null) {
            try {
                // The entry is removed only after close succeeds; if close throws, the entry stays
                // for the checker to handle after five minutes.
                con.close();
                setUnused(con);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    //Closes the HikariPool
    public void close() {
        if (isConnected()) {
            hDataSource.close();
        }
        if (connectionChecker != null) {
            // The flag is cleared before the interrupt, so the checker, woken from its sleep,
            // leaves the loop at its next check.
            isChecking = false;
            connectionChecker.interrupt();
            try {
                // Waits for the checker to end. An interrupt of the calling thread ends the wait
                // without any message.
                connectionChecker.join();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Closes every connection still recorded as borrowed, without removing it from the map.
     * reconnect calls it before the old pool is closed.
     */
    private void closeTrackedConnections() {
        connectionsInUse.forEach((c, t) -> {
            try {
                c.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Does a reconnect by creating a new pool.
     * If a previous pool exists it will get shutdown.
     */
    public void reconnect() {
        // Within five minutes of the last attempt the current pool is kept, as connect would build
        // no new one.
        if (spamProtectionTriggered()) {
            return;
        }
        // Tracked connections are closed first, then the old pool, then connect builds a new pool
        // from the stored data and configs.
        closeTrackedConnections();
        try {
            if (hDataSource != null) {
                hDataSource.close();
            }
        } catch (Exception e) {
        }
        connect(data, configs);
    }

    /**
     * Creates the four friends tables, and also the three party tables when
     * RedisSynchronizer.isEnabled is set. Every statement uses create if not exists, so tables
     * that already exist are left as they are.
     */
    private void setupTables() {
        if (!proxy) {
            return;
        }
        // connect has just set lastReconnect, so the reconnect in getConnection's retry is skipped
        // here. A failed borrow therefore returns null, and the first prepareStatement throws,
        // which is printed below.
        Connection con = getConnection(getClass());
        PreparedStatement ps = null;
        try {
                ps = con.prepareStatement("create table if not exists friends_frienddata(uuid VARCHAR(50) not null, uuid2 VARCHAR(50) not null, favorite int, timestamp long, nickname TEXT, canSendMessages int, primary key (uuid, uuid2))");
                ps.executeUpdate();
                // A close call with a null connection only closes the statement, so con stays open
                // for the next statement.
                close(null, null, ps);

                ps = con.prepareStatement("create table if not exists friends_options(uuid varchar(50) not null, offline int, receiveMsg int, receiveRequests int, sorting int, status TEXT, jumping int, party int, jumpTPA int, primary key (uuid))");
                ps.executeUpdate();
                close(null, null, ps);

                ps = con.prepareStatement("create table if not exists friends_playerdata(uuid varchar(50) not null, name varchar(50) not null, lastOnline long, server varchar(50), online int, maxFriends int default '0', primary key (uuid))");
                ps.executeUpdate();
                close(null, null, ps);

                ps = con.prepareStatement("create table if not exists friends_requests(uuid varchar(50) not null, uuid2 varchar(50) not null, message text, timestamp long, primary key (uuid,uuid2))");
                ps.executeUpdate();
                close(null, null, ps);

                if (RedisSynchronizer.isEnabled) {
                    ps = con.prepareStatement("create table if not exists fparty_requests(uuid varchar(50), uuid2 varchar(50), party_id int, timestamp long, primary key (uuid,uuid2));");
                    ps.executeUpdate();
                    close(null, null, ps);

                    ps = con.prepareStatement("create table if not exists fparty_parties(party_id int, server varchar(50), primary key (party_id))");
                    ps.executeUpdate();
                    close(null, null, ps);

                    ps = con.prepareStatement("create table if not exists fparty_players(uuid varchar(50), party_id int, leader int, primary key (uuid));");
                    ps.executeUpdate();
                    close(null, null, ps);
                }

                // Adds jumpTPA and maxFriends to tables that lack them. When jumpTPA already
                // exists, the first alter throws, the exception is ignored and the second alter
                // does not run.
                try {
                    ps = con.prepareStatement("alter table friends_options add jumpTPA int default '0'");

                    ps.executeUpdate();
                    close(null, null, ps);

                    ps = con.prepareStatement("alter table friends_playerdata add maxFriends int default '0'");
                    ps.executeUpdate();
                    close(null, null, ps);
                } catch (Exception ignore) {
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            } finally {
                close(con, null, ps);
            }
            close(con, null, ps);
        }

        /**
         * Closes each non-null resource in the order result set, statement, connection, ignoring
         * SQLExceptions from the first two. The connection goes through closeConnection, so it
         * also leaves the tracking map.
         */
        public void close (Connection con, ResultSet rs, PreparedStatement ps){
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                }
            }
            closeConnection(con, getClass());
        }

        @Override
        public void run () {
            // Every five minutes, closes every pool except the current one, then closes and
            // forgets tracked connections borrowed more than 300000 ms ago. For example, a
            // connection borrowed at t is closed by the first pass after t + 300000.
            while (isChecking) {
                try {
                    // An interrupt from close() ends the sleep early, and the cleanup pass still
                    // runs once more before the flag is checked.
                    Thread.sleep(5 * 60 * 1000);
                } catch (InterruptedException e) {
                }
                if (pools.size() > 1) {
                    // Every pool other than hDataSource is closed, including pools already closed
                    // on earlier passes.
                    pools.parallelStream().filter(p -> !p.equals(hDataSource)).forEach(p -> p.close());
                }
                connectionsInUse.forEach((c, t) -> {
                    if (c == null || (c != null && t + 5 * 60 * 1000 < System.currentTimeMillis())) {
                        // closeConnection already removes the entry after a successful close; this
                        // remove also drops an entry whose close threw.
                        closeConnection(c, getClass());
                        connectionsInUse.remove(c);
                    }
                });
            }
        }
    }
