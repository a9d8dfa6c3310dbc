/*
 * Declares the link between the activities and the signal server, and the callbacks it drives.
 * connectToServer must come before sendContentMessage or disconnectFromServer. Each frame from the
 * server ends in at most one SignalingEvents method, chosen by the frame's type.
 */
package kmt.webrtc.unicallet;

// The app's side of the signal server: a connection that sends `type|payload` frames and hands each
// frame from the server to its handler in SignalingEvents.
public interface AppRTCClient1 {

	void connectToServer(ConnectionParameters connectionParameters);
	void sendContentMessage(String type, String msg);
	void disconnectFromServer();

	class ConnectionParameters {
		/**
		 * roomUrl is the server address; WebSocketRTCClient1 turns a leading http into ws before
		 * connecting.
		 */
		public final String roomUrl, roomId;

		public ConnectionParameters(String roomUrl, String roomId) {
			this.roomUrl = roomUrl;
			this.roomId = roomId;
		}
	}

	/**
	 * Has no fields, so onConnectedToServer tells only that the connection opened.
	 */
	class SignalingParameters {}

	interface SignalingEvents {
		void onConnectedToServer(SignalingParameters params);
		void onChannelClose();
		void onChannelError(String description);
		void onCaster(CastActivity.ReceiveItem[] message);
		void onReplay(ManageActivity.ReceiveItem[] message);
		void onMessageBox(MessageBoxActivity.ReceiptItem[] message);
		void onMessageTalk(MessageTalkActivity.TalkItem[] message);
		void onLive(String message);
		/**
		 * Takes the six fields of a `message-send` frame in the order they arrive.
		 */
		void onMessageSend(String channelType, String roomName, String roomID, String chatSend, String chatDate, String chatTime);
		void onMessageCount(String message);
		void onLogin(String message);
		void onBoardList(String message);
		void onBoard(String message);
	}
}
