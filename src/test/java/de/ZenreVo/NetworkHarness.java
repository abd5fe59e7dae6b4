package de.ZenreVo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Runs the stand-in network (stubs/proxy/target/network.jar) with target/FriendsPremium.jar as a child
 * JVM in a fresh temporary directory, on a fresh MariaDB database, for the job tests. Use it in
 * try-with-resources: close() stops the network and drops the database.
 */
public class NetworkHarness implements AutoCloseable {

	private static final String SERVER = "jdbc:mysql://127.0.0.1:3306/";
	private static final String LOGIN = "?user=root&password=";
	public final String db = "it_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
	public final Path dir;
	private final Process process;
	private final Writer in;
	private final List<String> lines = new ArrayList<>();
	private int mark;

	public NetworkHarness() throws Exception {
		this(Map.of());
	}

	/** Writes the files (paths relative to the fresh directory, e.g. "plugins/FriendsPremium/Extensions/a.jar") before the start. */
	public NetworkHarness(Map<String, byte[]> files) throws Exception {
		sqlOn(SERVER + LOGIN, "create database " + db);
		dir = Files.createTempDirectory("network");
		for (Map.Entry<String, byte[]> file : files.entrySet()) {
			Path path = dir.resolve(file.getKey());
			Files.createDirectories(path.getParent());
			Files.write(path, file.getValue());
		}
		process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-jar",
				Path.of("stubs/proxy/target/network.jar").toAbsolutePath().toString(), Path.of("target/FriendsPremium.jar").toAbsolutePath().toString(), "--db", db)
				.directory(dir.toFile()).redirectErrorStream(true).start();
		in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
		Thread reader = new Thread(() -> {
			try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = out.readLine()) != null;) {
					synchronized (lines) {
						lines.add(line);
						lines.notifyAll();
					}
				}
			} catch (IOException e) {
				// the network has ended
			}
		});
		reader.setDaemon(true);
		reader.start();
		await("> ready", 120);
	}

	/** Types a console line and waits until the network has handled it (`> ok <line>`). */
	public void send(String line) throws Exception {
		synchronized (lines) {
			mark = lines.size();
		}
		in.write(line + "\n");
		in.flush();
		String ok = "> ok " + line.strip().replaceAll("(?i)\u00a7[0-9a-fk-orx]", "");
		awaitFrom(mark, l -> l.equals(ok), ok, 60);
	}

	/**
	 * Waits for an output line since the last send (or the start) that contains the text, or that the
	 * text as a regular expression matches whole; returns that line.
	 */
	public String await(String regexOrSubstring, int seconds) throws Exception {
		return awaitFrom(mark, l -> l.contains(regexOrSubstring) || matches(l, regexOrSubstring), regexOrSubstring, seconds);
	}

	private String awaitFrom(int from, Predicate<String> test, String what, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		synchronized (lines) {
			for (int i = from;; i++) {
				while (i >= lines.size()) {
					long left = end - System.currentTimeMillis();
					if (left <= 0 || (!process.isAlive() && i >= lines.size())) {
						throw new AssertionError("no line like \"" + what + "\" within " + seconds + " s; output since:\n" + String.join("\n", lines.subList(from, lines.size())));
					}
					lines.wait(Math.min(left, 200));
				}
				if (test.test(lines.get(i))) return lines.get(i);
			}
		}
	}

	private static boolean matches(String line, String regex) {
		try {
			return line.matches(regex);
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** All output lines so far. */
	public List<String> output() {
		synchronized (lines) {
			return new ArrayList<>(lines);
		}
	}

	/** Runs SQL with parameters on the test database; the rows of a query (column label -> value). */
	public List<Map<String, Object>> sql(String sql, Object... params) throws SQLException {
		return sqlOn(SERVER + db + LOGIN, sql, params);
	}

	private static List<Map<String, Object>> sqlOn(String url, String sql, Object... params) throws SQLException {
		List<Map<String, Object>> rows = new ArrayList<>();
		try (Connection con = DriverManager.getConnection(url); PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
			if (ps.execute()) {
				try (ResultSet rs = ps.getResultSet()) {
					while (rs.next()) {
						Map<String, Object> row = new LinkedHashMap<>();
						for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) row.put(rs.getMetaData().getColumnLabel(c), rs.getObject(c));
						rows.add(row);
					}
				}
			}
		}
		return rows;
	}

	/** Sends stop, waits for the network to end, drops the database and the directory. */
	@Override
	public void close() throws Exception {
		try {
			if (process.isAlive()) {
				in.write("stop\n");
				in.flush();
				if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly();
			}
		} catch (IOException e) {
			process.destroyForcibly();
		} finally {
			sqlOn(SERVER + LOGIN, "drop database if exists " + db);
			try (Stream<Path> files = Files.walk(dir)) {
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}
}
