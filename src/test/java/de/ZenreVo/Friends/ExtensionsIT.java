/*
 * Compiles four extension sources from test resources with the system Java compiler and packs them
 * into three jars, each with a friends.yml descriptor naming main class, name, side and version. A
 * network then starts with those jars in the shared Extensions folder, and the test checks each
 * side's load count and skip messages and the /friends extensions listing. It also checks the
 * FriendsAPI answers the extensions print once rows for four players are inserted directly. Two
 * requests sent through the API, with and without text, are checked in the server notice, the
 * recipient's menu and the stored row.
 */
package de.ZenreVo.Friends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.ZenreVo.NetworkHarness;

/**
 * Extensions: a jar for each side plus a second proxy one (wrong for the server) in the shared Extensions folder;
 * each side loads its own, reports and skips the others, lists them, and the test extensions print FriendsAPI's
 * answers (sources in src/test/resources/extensions).
 */
class ExtensionsIT {

	/**
	 * Path relative to the harness data folder; the jar map's keys place each jar here.
	 */
	private static final String EXT = "plugins/FriendsPremium/Extensions/";

	@Test
	void extensionsLoadListAndCallTheApi(@TempDir Path classes) throws Exception {
		// The sources compile against the test's own classpath and land in the temp directory
		// under ext/, where jar() reads them back.
		List<String> args = new ArrayList<>(List.of("--release", "17", "-cp", System.getProperty("java.class.path"), "-d", classes.toString()));
		for (String name : List.of("Report", "ProxyExt", "ServerExt", "Plain")) {
			Path src = classes.resolve(name + ".java");
			try (InputStream in = getClass().getResourceAsStream("/extensions/ext/" + name + ".java")) {
				Files.write(src, in.readAllBytes());
			}
			args.add(src.toString());
		}
		// run returns 0 only when compilation succeeds; the null streams make it use the default
		// input and output.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
		// ProxyApi also carries ProxyExt$1 (an inner class compiled from ProxyExt), both API jars
		// carry Report, and ProxyPlain holds only Plain; the side argument becomes each jar's
		// dependency field.
		Map<String, byte[]> jars = Map.of(EXT + "ProxyApi.jar", jar(classes, "ProxyExt", "ProxyApi", "bungee", "ProxyExt$1", "Report"),
				EXT + "ServerApi.jar", jar(classes, "ServerExt", "ServerApi", "spigot", "Report"),
				EXT + "ProxyPlain.jar", jar(classes, "Plain", "ProxyPlain", "bungee"));

		try (NetworkHarness net = new NetworkHarness(jars)) {
			List<String> out = net.output();
			assertTrue(out.contains("[console] Friends | Found (2) bungee-extensions!"), "proxy count");
			// The server's line may carry text before "Found", so it is matched by regex instead
			// of by equality.
			assertTrue(out.stream().anyMatch(l -> l.matches("\\[console\\] .*Found \\(1\\) spigot-extensions!")), "server count");
			// both proxy jars reported by the server: its loop went on past the first
			for (String skipped : List.of("ServerApi", "ProxyPlain", "ProxyApi"))
				assertEquals(1, out.stream().filter(("Friends | Cannot load extension: " + skipped)::equals).count(), skipped);
			// Each of the three jars must print its enabled line on the side that loaded it.
			for (String loaded : List.of("ServerApi", "ProxyPlain", "ProxyApi"))
				assertTrue(out.contains("ext " + loaded + " enabled"), loaded);

			String alice = uuid("Alice"), bob = uuid("Bob"), carol = uuid("Carol"), dave = uuid("Dave");
			for (String name : List.of("Alice", "Bob", "Carol", "Dave")) {
				net.sql("insert into friends_playerdata(uuid,name,lastOnline,server,online,maxFriends) values (?,?,0,'lobby',0,0)", uuid(name), name);
				net.sql("insert into friends_options(uuid,offline,receiveMsg,receiveRequests,sorting,status,jumping,party) values (?,0,1,1,0,'',1,1)", uuid(name));
			}
			// Friendship is stored as one row per direction, and favorite is 1 only on Alice's row
			// for Bob, hence favourites=[Bob]. The request row has Alice as uuid and Dave as
			// uuid2, so Dave appears among Alice's requests.
			String friends = "insert into friends_frienddata(uuid,uuid2,favorite,timestamp,canSendMessages) values (?,?,?,'0',1)";
			net.sql(friends, alice, bob, 1);
			net.sql(friends, bob, alice, 0);
			net.sql(friends, alice, carol, 0);
			net.sql(friends, carol, alice, 0);
			net.sql("insert into friends_requests(uuid,uuid2,message,timestamp) values (?,?,'hi','0')", alice, dave);

			// Bob joins before Alice, so when Alice's data loads Bob is online and Carol, who
			// never joins, is offline.
			net.send("join Bob");
			net.send("join Alice");
			String answers = "friends=[Bob, Carol] online=[Bob] offline=[Carol] favourites=[Bob] options=0/1/1/1 requests=[Dave] friend:Bob="
					+ bob + " friend:Carol=" + carol + " request:Dave=" + dave;
			net.await("api server " + answers, 30);
			net.await("[Alice]   0: Bob", 30);
			net.await("friends:spigot: ONLINE | " + bob + " | " + alice, 30); // the proxy has loaded Alice's data

			// The extensions listing needs this permission.
			net.send("perm Alice Friends.Commands.Extensions");
			net.send("Alice /friends extensions");
			for (String line : List.of("Loaded extensions for BungeeCord: (2)", "[+] ProxyApi, v1.0", "[+] ProxyPlain, v1.0", "Loaded extensions for Spigot: (1)", "[+] ServerApi, v1.0"))
				net.await("[Alice] [Friends] " + line, 30);

			net.send("Alice /apitest");
			net.await("api proxy " + answers, 30);

			// Waiting for another server answer line shows the server has reacted to Dave's join
			// before the API request is sent.
			net.send("join Dave");
			net.await("api server ", 30);
			// The proxy extension's /apitest sends a request with text; the ADD plugin message to
			// the server carries that text as its last field.
			net.send("Alice /apitest Dave via_api");
			net.await("friends:spigot: ADD | " + dave + " | " + alice + " | Alice | via_api", 30);
			net.send("Dave /friendsgui");
			// Regex because the menu line holds a slot number and other text around the count of
			// 1.
			net.await("\\[Dave\\]\\s+\\d+: Friend requests\\D*1\\D*", 30);
			assertEquals(List.of(Map.of("message", "via_api")), net.sql("select message from friends_requests where uuid=? and uuid2=?", dave, alice));
			// a request without text reaches the target and its server, and is stored with none
			net.send("join Erin");
			net.await("api server ", 30);
			net.send("Alice /apitest Erin");
			// The text-free request shows NULL in the server notice but is stored as an empty
			// message.
			net.await("friends:spigot: ADD | " + uuid("Erin") + " | " + alice + " | Alice | NULL", 30);
			net.send("Erin /friendsgui");
			net.await("\\[Erin\\]\\s+\\d+: Friend requests\\D*1\\D*", 30);
			assertEquals(List.of(Map.of("message", "")), net.sql("select message from friends_requests where uuid=? and uuid2=?", uuid("Erin"), alice));
		}
	}

	private static String uuid(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
	}

	/** A jar with friends.yml (main class, name, side, version) and the named classes of package ext. */
	private static byte[] jar(Path classes, String main, String name, String side, String... more) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (JarOutputStream jar = new JarOutputStream(bytes)) {
			jar.putNextEntry(new JarEntry("friends.yml"));
			jar.write(("main: ext." + main + "\nname: " + name + "\ndependency: " + side + "\nversion: 1.0\n").getBytes(StandardCharsets.UTF_8));
			List<String> names = new ArrayList<>(List.of(more));
			names.add(main);
			for (String c : names) {
				jar.putNextEntry(new JarEntry("ext/" + c + ".class"));
				jar.write(Files.readAllBytes(classes.resolve("ext/" + c + ".class")));
			}
		}
		return bytes.toByteArray();
	}
}
