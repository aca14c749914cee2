// Stand-in for the app's lost backend (its UserService and ActivityService SOAP 1.1 services at
// <base>/WebService/services/...?wsdl): a small working replacement over com.sun.net.httpserver.
// It also serves the uploaded pictures (/files/<name>) and a placeholder apk (/download/<name>.apk).
package zudui.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** The replacement backend: SOAP dispatch, picture and apk downloads, notices for inspection. */
public class BackendServer {

	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	private static BackendServer started;

	private final HttpServer http;
	final Store store;

	private BackendServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		store = new Store(base, loadSeed());
		loadIcons();
		http.createContext("/WebService/services/", this::soap);
		http.createContext("/files/", this::file);
		http.createContext("/download/", this::download);
		http.createContext("/inspect/", this::inspect);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "zudui-backend");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	/** Base URL, e.g. http://127.0.0.1:8080 */
	public String getBaseUrl() {
		return store.base;
	}

	/** Starts the backend on args[0] (default 8080) and prints its URL. */
	public static void main(String[] args) throws IOException {
		BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		new Thread(() -> ChatAccounts.create(Store.BOARD)).start();
		System.out.println("zudui backend: " + server.getBaseUrl());
	}

	/**
	 * Starts one backend per JVM on a free port unless zudui.server is already set, then sets
	 * zudui.server and (if unset) zudui.download. Returns the backend's base URL.
	 */
	public static synchronized String ensureStarted() {
		if (System.getProperty("zudui.server") == null) {
			// Started from a daemon thread so that the server's own threads do not keep the JVM alive.
			Thread starter = new Thread(() -> {
				try {
					started = new BackendServer(0);
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			});
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			if (started == null) throw new IllegalStateException("backend did not start");
			String base = started.getBaseUrl();
			System.setProperty("zudui.server", base);
			if (System.getProperty("zudui.download") == null)
				System.setProperty("zudui.download", base + "/download/zudui.apk");
			Thread board = new Thread(() -> ChatAccounts.create(Store.BOARD));
			board.setDaemon(true);
			board.start();
		}
		return System.getProperty("zudui.server");
	}

	/** Push notices kept for a device token (in this JVM's backend). */
	public static synchronized List<String> pushes(String token) {
		return started == null ? new ArrayList<>() : new ArrayList<>(started.store.pushes.getOrDefault(token, new ArrayList<>()));
	}

	/** Comment reminders kept for a uid (in this JVM's backend). */
	public static synchronized List<String> reminders(String uid) {
		return started == null ? new ArrayList<>() : new ArrayList<>(started.store.reminders.getOrDefault(uid, new ArrayList<>()));
	}

	/** The SMS code last sent to a phone number and not yet used (in this JVM's backend), or null. */
	public static String smsCode(String tel) {
		synchronized (started.store) {
			return started.store.smsCodes.get(tel);
		}
	}

	private static File seedFile() {
		return new File(System.getProperty("zudui.backend.seed", "stubs/backend/seed.json")).getAbsoluteFile();
	}

	private static Store.Seed loadSeed() throws IOException {
		try (Reader reader = Files.newBufferedReader(seedFile().toPath(), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(reader, Store.Seed.class);
		}
	}

	/** The game icons named in the seed (paths relative to the seed file) are served under /files/. */
	private void loadIcons() throws IOException {
		for (Store.Game game : store.seed.games)
			store.files.put(new File(game.icon).getName(), Files.readAllBytes(new File(seedFile().getParentFile(), game.icon).toPath()));
	}

	// ---- SOAP

	private void soap(HttpExchange exchange) throws IOException {
		String op = "?";
		String text;
		try {
			Element body = null, call = null;
			var factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes())).getDocumentElement();
			for (Node n = envelope.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element && "Body".equals(n.getLocalName())) body = (Element) n;
			for (Node n = body == null ? null : body.getFirstChild(); n != null && call == null; n = n.getNextSibling())
				if (n instanceof Element) call = (Element) n;
			if (call == null) throw new IllegalArgumentException("no operation in the SOAP body");
			op = call.getLocalName();
			Map<String, String> props = new HashMap<>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (!(n instanceof Element)) continue;
				Element prop = (Element) n;
				props.put(prop.getLocalName(), "true".equals(prop.getAttributeNS(XSI, "null")) ? null : prop.getTextContent());
			}
			List<Runnable> after = new ArrayList<>();
			synchronized (store) {
				text = store.call(op, new Store.Props(props), after);
			}
			after.forEach(Runnable::run);  // chat work, outside the store's lock
		} catch (Exception e) {
			e.printStackTrace();
			text = null;
		}
		if (text == null) {
			send(exchange, 500, "text/xml; charset=UTF-8", ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
					+ "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + escape("cannot do " + op)
					+ "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8));
			return;
		}
		String reply = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><ns:" + op
				+ "Response xmlns:ns=\"http://service.example\"><ns:return>" + escape(text) + "</ns:return></ns:" + op
				+ "Response></soapenv:Body></soapenv:Envelope>";
		send(exchange, 200, "text/xml; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- downloads

	private void file(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/files/".length());
		byte[] data;
		synchronized (store) {
			data = store.files.get(name);
		}
		if (data == null) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(exchange, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg", data);
	}

	/** Any /download/*.apk: a small placeholder (an empty zip), which the app's signature check refuses. */
	private void download(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestURI().getPath().endsWith(".apk")) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] emptyZip = new byte[22];
		emptyZip[0] = 'P'; emptyZip[1] = 'K'; emptyZip[2] = 5; emptyZip[3] = 6;
		send(exchange, 200, "application/vnd.android.package-archive", emptyZip);
	}

	/** GET /inspect/push/<token> or /inspect/remind/<uid>: the notices kept, as a JSON array. */
	private void inspect(HttpExchange exchange) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().split("/", 4);  // "", inspect, kind, key
		String json;
		synchronized (store) {
			Map<String, List<String>> kept = parts.length == 4 && parts[2].equals("push") ? store.pushes : store.reminders;
			json = new Gson().toJson(parts.length == 4 ? kept.getOrDefault(parts[3], new ArrayList<>()) : new ArrayList<>());
		}
		send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}
}
