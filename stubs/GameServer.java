/*
 * A stand-in for the game's server, for playing and testing on this machine only: it binds to
 * the loopback address. It is not the real server and sells nothing.
 *
 * Start it from the repository root with the JDK alone (no build):
 *   java stubs/GameServer.java PORT [FOLDER]
 * and point the game at it with the system properties store.url, dynamic.url and music.url.
 *
 * It answers what the game asks of its hosts:
 * - POST /api/store.php: the account store of TouchQuest.loadProperties / saveProperties. The
 *   request is <data user= pass= game= create=...> with <property name= value=/> children on a
 *   save. It creates an account, refuses a taken name or a wrong password with fail="true"
 *   reason1= reason2=, keeps an account's property values and gives them back on a login. It
 *   never keeps or reports a "status" or "__a" property: a status of "" or a non-empty "__a"
 *   marks the game upgraded, and nothing is sold here. Accounts live in memory, and also in
 *   FOLDER/accounts.xml (in the same XML shape) when FOLDER is given.
 * - GET /data/dynamic.dat: the locations of stubs/server/dynamic.xml (a root with children
 *   having x, y, txt and loc attributes), sent in the character-shift encoding that
 *   DynamicLocations.decode reads.
 * - GET /music/NAME: the file NAME from stubs/server/music/ when it is there, else 404.
 */

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A stand-in for the game's server (account store, dynamic locations and music)
 */
public class GameServer {
	/** The file holding the dynamic locations */
	private static final File DYNAMIC = new File("stubs/server/dynamic.xml");
	/** The folder holding the music tracks */
	private static final File MUSIC = new File("stubs/server/music");

	/** The password of each account by user name */
	private static Map<String, String> passwords = new LinkedHashMap<String, String>();
	/** The properties of each account by user name */
	private static Map<String, Map<String, String>> properties = new LinkedHashMap<String, Map<String, String>>();
	/** The file the accounts are kept in, or null to keep them in memory only */
	private static File accountsFile;

	/**
	 * Start the server
	 * 
	 * @param args PORT and optionally the FOLDER to keep the accounts in
	 * @throws Exception Indicates a failure to start
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.out.println("Usage: java stubs/GameServer.java PORT [FOLDER]");
			System.exit(1);
		}
		if (args.length > 1) {
			new File(args[1]).mkdirs();
			accountsFile = new File(args[1], "accounts.xml");
			if (accountsFile.exists()) {
				readAccounts();
			}
		}

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
				Integer.parseInt(args[0])), 0);
		server.createContext("/api/store.php", GameServer::store);
		server.createContext("/data/dynamic.dat", GameServer::dynamic);
		server.createContext("/music/", GameServer::music);
		server.start();
		System.out.println("GameServer on http://127.0.0.1:" + args[0] + "/");
	}

	/**
	 * Answer a request to the account store
	 * 
	 * @param exchange The request and its response
	 * @throws IOException Indicates a failure to answer
	 */
	private static void store(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(body)).getDocumentElement();
		} catch (Exception e) {
			send(exchange, 200, fail("Could not read the request", "Avoid & and < in names"));
			return;
		}
		String user = root.getAttribute("user");
		String pass = root.getAttribute("pass");
		String reply;

		synchronized (GameServer.class) {
			if ("true".equals(root.getAttribute("create"))) {
				if (passwords.containsKey(user)) {
					reply = fail("That name is taken", "Please choose another");
				} else {
					passwords.put(user, pass);
					properties.put(user, new LinkedHashMap<String, String>());
					writeAccounts();
					reply = "<data/>";
				}
			} else if (!pass.equals(passwords.get(user))) {
				reply = fail("Wrong name or password", "Please try again");
			} else {
				NodeList list = root.getElementsByTagName("property");
				if (list.getLength() > 0) {
					// a save: the properties sent replace those kept
					Map<String, String> props = new LinkedHashMap<String, String>();
					for (int i = 0; i < list.getLength(); i++) {
						keep(props, (Element) list.item(i));
					}
					properties.put(user, props);
					writeAccounts();
				}
				reply = "<data>\n" + propertiesXML(properties.get(user)) + "</data>";
			}
		}
		System.out.println("store " + user + ": " + (reply.contains("fail=") ? "refused" : "ok"));
		send(exchange, 200, reply);
	}

	/**
	 * Answer a request for the dynamic locations
	 * 
	 * @param exchange The request and its response
	 * @throws IOException Indicates a failure to answer
	 */
	private static void dynamic(HttpExchange exchange) throws IOException {
		if (!DYNAMIC.isFile()) {
			send(exchange, 404, "Not found");
			return;
		}
		String xml = new String(Files.readAllBytes(DYNAMIC.toPath()), StandardCharsets.ISO_8859_1);
		// the inverse of DynamicLocations.decode: shift each character up by (i % 10) - 5, 0 made 1
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < xml.length(); i++) {
			int offset = (i % 10) - 5;
			if (offset == 0) {
				offset = 1;
			}
			result.append((char) (xml.charAt(i) + offset));
		}
		send(exchange, 200, result.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * Answer a request for a music track
	 * 
	 * @param exchange The request and its response
	 * @throws IOException Indicates a failure to answer
	 */
	private static void music(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/music/".length());
		File file = new File(MUSIC, name);
		if (name.isEmpty() || name.contains("/") || name.startsWith(".") || !file.isFile()) {
			send(exchange, 404, "Not found");
			return;
		}
		send(exchange, 200, Files.readAllBytes(file.toPath()));
	}

	/**
	 * Keep a property element's value, unless it is one that would mark the game upgraded
	 * 
	 * @param props The properties to keep it in
	 * @param property The property element
	 */
	private static void keep(Map<String, String> props, Element property) {
		String name = property.getAttribute("name");
		if (!name.equals("status") && !name.equals("__a")) {
			props.put(name, property.getAttribute("value"));
		}
	}

	/**
	 * Give the store's refusal
	 * 
	 * @param reason1 The first line of the reason
	 * @param reason2 The second line of the reason
	 * @return The XML of the refusal
	 */
	private static String fail(String reason1, String reason2) {
		return "<data fail=\"true\" reason1=\"" + escape(reason1) + "\" reason2=\"" + escape(reason2) + "\"/>";
	}

	/**
	 * Write properties as property elements, one a line
	 * 
	 * @param props The properties to write
	 * @return The XML of the properties
	 */
	private static String propertiesXML(Map<String, String> props) {
		String xml = "";
		for (Map.Entry<String, String> entry : props.entrySet()) {
			xml += "<property name=\"" + escape(entry.getKey()) + "\" value=\"" + escape(entry.getValue()) + "\"/>\n";
		}
		return xml;
	}

	/**
	 * Escape a value for an XML attribute
	 * 
	 * @param value The value to escape
	 * @return The escaped value
	 */
	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("\n", "&#10;").replace("\r", "&#13;");
	}

	/**
	 * Read the accounts from the accounts file
	 * 
	 * @throws Exception Indicates a failure to read
	 */
	private static void readAccounts() throws Exception {
		NodeList accounts = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(accountsFile).getDocumentElement().getElementsByTagName("data");
		for (int i = 0; i < accounts.getLength(); i++) {
			Element account = (Element) accounts.item(i);
			Map<String, String> props = new LinkedHashMap<String, String>();
			NodeList list = account.getElementsByTagName("property");
			for (int j = 0; j < list.getLength(); j++) {
				keep(props, (Element) list.item(j));
			}
			passwords.put(account.getAttribute("user"), account.getAttribute("pass"));
			properties.put(account.getAttribute("user"), props);
		}
	}

	/**
	 * Write the accounts to the accounts file, when there is one
	 * 
	 * @throws IOException Indicates a failure to write
	 */
	private static void writeAccounts() throws IOException {
		if (accountsFile == null) {
			return;
		}
		String xml = "<accounts>\n";
		for (String user : passwords.keySet()) {
			xml += "<data user=\"" + escape(user) + "\" pass=\"" + escape(passwords.get(user)) + "\">\n";
			xml += propertiesXML(properties.get(user));
			xml += "</data>\n";
		}
		xml += "</accounts>\n";
		Files.write(accountsFile.toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Send a text response
	 * 
	 * @param exchange The request and its response
	 * @param code The HTTP status code
	 * @param text The text to send
	 * @throws IOException Indicates a failure to send
	 */
	private static void send(HttpExchange exchange, int code, String text) throws IOException {
		send(exchange, code, text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Send a response with its Content-Length
	 * 
	 * @param exchange The request and its response
	 * @param code The HTTP status code
	 * @param data The bytes to send
	 * @throws IOException Indicates a failure to send
	 */
	private static void send(HttpExchange exchange, int code, byte[] data) throws IOException {
		exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
