/*
 * Makes one WebSocketClient per connectToServer call, whose callbacks turn open, close and error
 * into SignalingEvents calls. Each text frame goes through receive, which splits off the type and
 * calls one handler. These callbacks run on the socket's own thread, not the Android main thread.
 * sendContentMessage and disconnectFromServer use the socket that connectToServer created, so it
 * must run first.
 */
package kmt.webrtc.unicallet;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

// AppRTCClient1 over a WebSocket: an http(s) address is taken as ws(s).
public class WebSocketRTCClient1 implements AppRTCClient1 {

	private final SignalingEvents events;
	private WebSocketClient webSocket;

	public WebSocketRTCClient1(SignalingEvents events) {
		this.events = events;
	}

	public void connectToServer(ConnectionParameters connectionParameters) {
		webSocket = new WebSocketClient(URI.create(connectionParameters.roomUrl.replaceFirst("^http", "ws"))) {
			public void onOpen(ServerHandshake handshake) {
				events.onConnectedToServer(new SignalingParameters());
			}

			public void onMessage(String text) {
				receive(text);
			}

			public void onClose(int code, String reason, boolean remote) {
				// Only a close started by the server is reported; a close through
				// disconnectFromServer stays silent.
				if (remote) events.onChannelClose();
			}

			public void onError(Exception e) {
				// getMessage may be null; String.valueOf turns that into the text "null" rather
				// than passing null on.
				events.onChannelError(String.valueOf(e.getMessage()));
			}
		};
		// connect returns at once; the connection opens on the socket's thread, and onOpen reports
		// it later.
		webSocket.connect();
	}

	public void sendContentMessage(String type, String msg) {
		try {
			// Type login with payload a|b goes out as login|a|b. Sending before the socket is open
			// throws WebsocketNotConnectedException, which becomes an onChannelError call instead.
			webSocket.send(type + "|" + msg);
		} catch (WebsocketNotConnectedException e) {
			events.onChannelError("not connected");
		}
	}

	public void disconnectFromServer() {
		webSocket.close();
	}

	// a frame is `type|payload`; list payloads are groups of five fields
	private void receive(String text) {
		int cut = text.indexOf('|');
		String type = cut < 0 ? text : text.substring(0, cut);
		String payload = cut < 0 ? "" : text.substring(cut + 1);
		// Limit -1 keeps empty trailing fields: a|b| gives three fields, and an empty payload
		// gives one empty field.
		String[] f = payload.split("[|]", -1);
		switch (type) {
			// These types hand over the whole payload unsplit, bars included.
			case "login": events.onLogin(payload); break;
			case "live": events.onLive(payload); break;
			case "message-count": events.onMessageCount(payload); break;
			case "board-list": events.onBoardList(payload); break;
			case "board": events.onBoard(payload); break;
			// Expects at least six fields, in the order channelType, roomName, roomID, chatSend,
			// chatDate, chatTime.
			case "message-send": events.onMessageSend(f[0], f[1], f[2], f[3], f[4], f[5]); break;
			// The array length is fields/5 rounded down, so leftover fields are dropped: ten
			// fields give two items, eleven still give two, and an empty payload gives none.
			case "caster": events.onCaster(items(f, new CastActivity.ReceiveItem[f.length / 5], CastActivity.ReceiveItem::new)); break;
			case "replay": events.onReplay(items(f, new ManageActivity.ReceiveItem[f.length / 5], ManageActivity.ReceiveItem::new)); break;
			case "message-box": events.onMessageBox(items(f, new MessageBoxActivity.ReceiptItem[f.length / 5], MessageBoxActivity.ReceiptItem::new)); break;
			case "message-talk": events.onMessageTalk(items(f, new MessageTalkActivity.TalkItem[f.length / 5], MessageTalkActivity.TalkItem::new)); break;
		}
	}

	interface Item<T> {
		T make(String a, String b, String c, String d, String e);
	}

	/**
	 * Fills the given array in order, item i taking fields 5i to 5i+4; the array's length,
	 * fields/5, keeps every index in range.
	 */
	private static <T> T[] items(String[] f, T[] items, Item<T> item) {
		for (int i = 0; i < items.length; i++)
			items[i] = item.make(f[5 * i], f[5 * i + 1], f[5 * i + 2], f[5 * i + 3], f[5 * i + 4]);
		return items;
	}
}
