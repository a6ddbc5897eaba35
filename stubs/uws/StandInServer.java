/*
 * Stand-in for the UWS table service, which can't be had here: a small HTTP server on loopback,
 * backed by an in-memory H2 database made from schema.sql beside this file. Under
 * http://localhost:PORT/uws it answers /logon, /table, /batch and /downloadfile/ as Query and
 * HttpClient send and read them. Accounts come as "email:password" arguments.
 */
package uws;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {
	private static final String USER_PATH = "/uws/user/";
	private final Map<String, String> mAccounts = new HashMap<String, String>();
	private final Set<String> mTokens = new HashSet<String>();
	private final Map<String, Set<String>> mColumns = new HashMap<String, Set<String>>();
	private final Connection mDb;
	private final HttpServer mServer;
	private long mLastDate;

	/** Starts the server on the port (0 for a free one) of localhost. */
	public StandInServer(int port, String... accounts) throws Exception {
		for (String account : accounts) {
			int colon = account.indexOf(':');
			mAccounts.put(account.substring(0, colon), account.substring(colon + 1));
		}
		mDb = DriverManager.getConnection("jdbc:h2:mem:;DATABASE_TO_LOWER=TRUE");
		mDb.createStatement().execute("RUNSCRIPT FROM 'classpath:/uws/schema.sql'");
		ResultSet rs = mDb.createStatement().executeQuery(
				"SELECT table_name, column_name FROM information_schema.columns WHERE table_schema = 'public'");
		while (rs.next()) {
			mColumns.computeIfAbsent(rs.getString(1), t -> new HashSet<String>()).add(rs.getString(2));
		}
		// The default executor runs every exchange on one thread, so the connection is not shared.
		mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		mServer.createContext("/uws/", this::handle);
		mServer.start();
	}

	public String url() {
		return "http://localhost:" + mServer.getAddress().getPort() + "/uws";
	}

	public void stop() throws SQLException {
		mServer.stop(0);
		mDb.close();
	}

	/** Server time in milliseconds; a write always gets a later time than any earlier answer. */
	private long tick(boolean write) {
		mLastDate = Math.max(System.currentTimeMillis(), write ? mLastDate + 1 : mLastDate);
		return mLastDate;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> args = parse(exchange.getRequestURI().getRawQuery());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		try {
			if (path.equals("/uws/logon")) {
				Map<String, String> form = parse(body);
				String password = mAccounts.get(form.get("email"));
				if (password == null || !password.equals(form.get("password"))) {
					send(exchange, 200, "602", "");
					return;
				}
				String token = UUID.randomUUID().toString().replace("-", "");
				mTokens.add(token);
				send(exchange, 200, null, form.get("email") + ":" + token);
			} else if (path.equals("/uws/batch")) {
				batch(exchange, body);
			} else if (!mTokens.contains(args.get("auth"))) {
				send(exchange, 200, "601", "");
			} else if (path.equals("/uws/table")) {
				send(exchange, 200, null, table(args).toString());
			} else if (path.equals("/uws/downloadfile/")) {
				download(exchange, args.get("id"));
			} else {
				send(exchange, 404, null, "unknown path " + path);
			}
		} catch (Exception e) {
			send(exchange, 500, null, String.valueOf(e));
		}
	}

	private JSONObject table(Map<String, String> args) {
		String table = args.get("table");
		String where = args.getOrDefault("where", "");
		JSONObject answer = new JSONObject();
		if (!mColumns.containsKey(table)) {
			return answer.put("error", "unknown table " + table);
		}
		String sql = "SELECT * FROM \"" + table + "\" WHERE \"flag\" = ?" + (where.isEmpty() ? "" : " AND (" + where + ")");
		try (PreparedStatement st = mDb.prepareStatement(sql)) {
			st.setString(1, args.getOrDefault("flag", "0"));
			ResultSet rs = st.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			JSONArray items = new JSONArray();
			while (rs.next()) {
				JSONObject item = new JSONObject();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					Object value = rs.getObject(i);
					item.put(meta.getColumnName(i), value instanceof Number ? value : rs.getString(i));
				}
				items.put(item);
			}
			return answer.put("lastBuildDate", tick(false)).put("items", items);
		} catch (SQLException e) {
			return answer.put("error", e.getMessage());
		}
	}

	/** Runs the batch's queries in order; the first failure stops it with a 600 status. */
	private void batch(HttpExchange exchange, String body) throws IOException {
		try {
			Element batch = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(body))).getDocumentElement();
			if (!mTokens.contains(batch.getAttribute("auth"))) {
				send(exchange, 200, "601", "");
				return;
			}
			NodeList queries = batch.getElementsByTagName("query");
			for (int i = 0; i < queries.getLength(); i++) {
				Element query = (Element) queries.item(i);
				String path = query.getTextContent();
				String table = path.startsWith(USER_PATH) ? path.substring(USER_PATH.length()) : path;
				write(table, query.getAttribute("type"), parse(query.getAttribute("params")));
			}
			send(exchange, 200, null, "");
		} catch (Exception e) {
			send(exchange, 200, "600", String.valueOf(e.getMessage()));
		}
	}

	/** POST updates the row of an existing id or inserts one; DELETE flags the row as deleted. */
	private void write(String table, String type, Map<String, String> values) throws Exception {
		Set<String> columns = mColumns.get(table);
		if (columns == null) {
			throw new Exception("unknown table " + table);
		}
		boolean delete = "DELETE".equals(type);
		if (!delete && !"POST".equals(type)) {
			throw new Exception("unknown query type " + type);
		}
		if (delete) {
			values.put("flag", "1");
		}
		values.put("_date", String.valueOf(tick(true)));
		for (String name : values.keySet()) {
			if (!columns.contains(name)) {
				throw new Exception("unknown column " + name + " in " + table);
			}
		}
		String id = values.get("id");
		if (id == null) {
			values.put("id", UUID.randomUUID().toString().replace("-", ""));
		}
		List<String> names = new ArrayList<String>(values.keySet());
		List<String> params = new ArrayList<String>(values.values());
		if (id != null) {
			List<String> update = new ArrayList<String>(params);
			update.add(id);
			String sql = "UPDATE \"" + table + "\" SET \"" + String.join("\" = ?, \"", names) + "\" = ? WHERE \"id\" = ?";
			if (run(sql, update) > 0 || delete) {
				return;
			}
		}
		String marks = String.join(", ", Collections.nCopies(names.size(), "?"));
		run("INSERT INTO \"" + table + "\" (\"" + String.join("\", \"", names) + "\") VALUES (" + marks + ")", params);
	}

	private int run(String sql, List<String> params) throws SQLException {
		try (PreparedStatement st = mDb.prepareStatement(sql)) {
			for (int i = 0; i < params.size(); i++) {
				st.setString(i + 1, params.get(i));
			}
			return st.executeUpdate();
		}
	}

	private void download(HttpExchange exchange, String id) throws Exception {
		try (PreparedStatement st = mDb.prepareStatement("SELECT \"content\" FROM \"system.user.files\" WHERE \"id\" = ?")) {
			st.setString(1, id);
			ResultSet rs = st.executeQuery();
			if (!rs.next()) {
				send(exchange, 404, null, "no file " + id);
				return;
			}
			send(exchange, 200, null, Base64.getDecoder().decode(rs.getString(1)));
		}
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		if (form == null || form.isEmpty()) {
			return values;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return values;
	}

	private void send(HttpExchange exchange, int code, String xstatus, String body) throws IOException {
		send(exchange, code, xstatus, body.getBytes(StandardCharsets.UTF_8));
	}

	/** Gzips the body when the request accepts it, as HttpClient always asks. */
	private void send(HttpExchange exchange, int code, String xstatus, byte[] body) throws IOException {
		if (xstatus != null) {
			exchange.getResponseHeaders().set("X-Status-Code", xstatus);
		}
		String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
				gzip.write(body);
			}
			body = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** Arguments: the port, then one "email:password" per account. */
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
		System.out.println("UWS stand-in server at " + server.url());
	}
}
