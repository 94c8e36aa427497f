/*
 * Stand-in for the push server, which can't be had: a plain TCP server on 127.0.0.1 that speaks
 * what com.ixralin.app.push.ServerPushServiceBase writes and reads. It answers the stream opening,
 * accepts a registration whose sign matches the app id, corp id, key and stamp, answers
 * heartbeats, sends messages to registered clients and records the receipts they report.
 */
package pushserver;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer implements Closeable {
	private final String appId, corpId, key;
	private final ServerSocket server;
	private final Map<String, Socket> clients = new ConcurrentHashMap<>();
	/** Message ids the clients reported as received. */
	public final List<String> receipts = Collections.synchronizedList(new ArrayList<String>());
	/** Tokens whose registration was refused. */
	public final List<String> refused = Collections.synchronizedList(new ArrayList<String>());

	public PushServer(String appId, String corpId, String key) throws IOException {
		this.appId = appId;
		this.corpId = corpId;
		this.key = key;
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		daemon(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					daemon(() -> serve(s));
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	public int port() {
		return server.getLocalPort();
	}

	public boolean isRegistered(String token) {
		return clients.containsKey(token);
	}

	/** A message of this server's corp and app, as the client reads it. */
	public String message(String msgId, String title, String abstr, String content, boolean report) {
		return "<message id=\"" + msgId + "\" type=\"normal\"><b corpId=\"" + corpId + "\" appId=\"" + appId
				+ "\" msgId=\"" + msgId + "\"" + (report ? " report=\"1\"" : "") + "/><title><![CDATA[" + title
				+ "]]></title><abstract><![CDATA[" + abstr + "]]></abstract><content><![CDATA[" + content
				+ "]]></content></message>";
	}

	/** Writes the parts to a registered client one by one, as separate packets. */
	public boolean send(String token, String... parts) throws Exception {
		Socket s = clients.get(token);
		if (s == null) return false;
		for (String part : parts) {
			write(s, part);
			Thread.sleep(100);
		}
		return true;
	}

	/** Writes text to a registered client as two packets, cut after its first n bytes (UTF-8). */
	public boolean sendCut(String token, String text, int n) throws Exception {
		Socket s = clients.get(token);
		if (s == null) return false;
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		write(s, Arrays.copyOf(bytes, n));
		Thread.sleep(100);
		write(s, Arrays.copyOfRange(bytes, n, bytes.length));
		return true;
	}

	@Override
	public void close() throws IOException {
		server.close();
		for (Socket s : clients.values()) s.close();
	}

	private void serve(Socket s) {
		String token = null;
		StringBuilder buf = new StringBuilder();
		byte[] b = new byte[2048];
		try (Socket socket = s) {
			InputStream in = socket.getInputStream();
			int n;
			while ((n = in.read(b)) > 0) {
				buf.append(new String(b, 0, n, StandardCharsets.UTF_8));
				String element;
				while ((element = next(buf)) != null) {
					token = handle(socket, element, token);
				}
			}
		} catch (Exception e) {
			// the client went away
		} finally {
			if (token != null) clients.remove(token, s);
		}
	}

	/** Takes the first whole element off the buffer, or null while it is incomplete. */
	private static String next(StringBuilder buf) {
		int start = buf.indexOf("<");
		if (start < 0) return null;
		int nameEnd = start + 1;
		while (nameEnd < buf.length() && " />".indexOf(buf.charAt(nameEnd)) < 0) nameEnd++;
		String name = buf.substring(start + 1, nameEnd);
		int end = name.equals("stream:stream") ? buf.indexOf(">", start) : buf.indexOf("</" + name + ">", start);
		if (end < 0) return null;
		end += name.equals("stream:stream") ? 1 : name.length() + 3;
		String element = buf.substring(start, end);
		buf.delete(0, end);
		return element;
	}

	private String handle(Socket s, String element, String token) throws Exception {
		if (element.startsWith("<stream:stream")) {
			write(s, "<stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\""
					+ " from=\"127.0.0.1\" id=\"" + System.nanoTime() + "\" version=\"1.0\">");
		} else if (element.startsWith("<auth")) {
			String app = element.substring(element.indexOf("<app "));
			String t = attr(element, "token");
			boolean ok = appId.equals(attr(app, "id")) && corpId.equals(attr(app, "corpId"))
					&& md5(appId + corpId + md5(key) + attr(app, "stamp")).equalsIgnoreCase(attr(app, "sign"));
			if (ok) {
				clients.put(t, s);
				token = t;
			} else {
				refused.add(t);
			}
			write(s, "<auth id=\"register\" result=\"" + (ok ? 0 : 1) + "\"/>");
		} else if (element.startsWith("<iq") && "heart".equals(attr(element, "id"))) {
			write(s, "<iq id=\"heart\" type=\"result\"/>");
		} else if (element.startsWith("<res")) {
			String ids = element.substring(element.indexOf('>') + 1, element.lastIndexOf("</res>"));
			receipts.addAll(Arrays.asList(ids.split(",")));
		}
		return token;
	}

	private static String attr(String xml, String name) {
		int pos = xml.indexOf(" " + name + "=\"");
		if (pos < 0) return null;
		pos += name.length() + 3;
		return xml.substring(pos, xml.indexOf('"', pos));
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032X", new BigInteger(1, digest));
	}

	private static void write(Socket s, String text) throws IOException {
		write(s, text.getBytes(StandardCharsets.UTF_8));
	}

	private static synchronized void write(Socket s, byte[] bytes) throws IOException {
		s.getOutputStream().write(bytes);
		s.getOutputStream().flush();
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "push-server");
		t.setDaemon(true);
		t.start();
	}
}
