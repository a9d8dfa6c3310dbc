// Stand-in for the app's own signal server, which cannot be had here: a WebSocket server on localhost that
// answers the app's frames from what it holds and hands each `type|payload` line typed at its input to every
// open connection. Start: SignalServer <port> <item file of lines phone|title|price|name|date|videourl>
package kmt.webrtc.unicallet.server;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SignalServer extends WebSocketServer {

	public final Map<WebSocket, String> logins = new ConcurrentHashMap<>();
	public final Map<String, String> tokens = new ConcurrentHashMap<>();
	public final List<String[]> items = new CopyOnWriteArrayList<>();

	public SignalServer(int port, String itemFile) throws IOException {
		super(new InetSocketAddress("localhost", port));
		setReuseAddr(true);
		for (String line : Files.readAllLines(Paths.get(itemFile)))
			if (!line.isEmpty()) items.add(line.split("[|]", -1));
	}

	public static void main(String[] args) throws IOException {
		SignalServer server = new SignalServer(Integer.parseInt(args[0]), args[1]);
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; )
			server.broadcast(line);
	}

	public synchronized void onMessage(WebSocket conn, String text) {
		int cut = text.indexOf('|');
		String[] f = text.substring(cut + 1).split("[|]", -1);
		switch (text.substring(0, Math.max(cut, 0))) {
			case "login-cast":
				boolean elsewhere = logins.containsValue(f[0]) && !f[0].equals(logins.get(conn));
				if (!elsewhere) logins.put(conn, f[0]);
				conn.send(elsewhere ? "login|NOT" : "login|OK");
				break;
			case "login-token":
				tokens.put(f[0], f[1]);
				break;
			case "replay-item":
				StringBuilder replay = new StringBuilder("replay");
				for (String[] item : items)
					if (item[0].equals(f[0])) replay.append('|').append(String.join("|", List.of(item).subList(1, 6)));
				conn.send(replay.toString());
				break;
			case "item-delete":
				items.removeIf(item -> item[3].equals(f[0]) && item[0].equals(f[1]) && item[1].equals(f[2]));
				break;
		}
	}

	public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
		logins.remove(conn);
	}

	public void onOpen(WebSocket conn, ClientHandshake handshake) {}

	public void onError(WebSocket conn, Exception e) {
		e.printStackTrace();
	}

	public void onStart() {}
}
