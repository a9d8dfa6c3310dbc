/*
 * Shows one conversation. onCreate copies receiveID into the header and makes a fresh message list
 * and adapter, all in static fields that the signalling callbacks reach from outside. onDestroy
 * nulls only chatID. In the tests, a talk push that arrives after that leaves nMessageList
 * unchanged.
 */
package kmt.webrtc.unicallet;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

// The talk with one partner (receiveID); chatID is null while no talk is open.
public class MessageTalkActivity extends Activity {

	/**
	 * Set by the caller before this screen starts; if it is null, the header shows empty text.
	 */
	public static String receiveID;
	static TextView chatID, chatCount;
	static ListView nListView;
	static ArrayList<TalkItem> nMessageList;
	static ArrayAdapter<TalkItem> nAdapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk);

		chatID = findViewById(R.id.chatID);
		chatCount = findViewById(R.id.chatCount);
		chatID.setText(receiveID);
		nListView = findViewById(R.id.lv_message);
		// A new list on each create, so a reopened talk starts empty and the earlier screen's rows
		// are dropped.
		nMessageList = new ArrayList<>();
		nAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, nMessageList);
		nListView.setAdapter(nAdapter);
	}

	public void onDestroy() {
		chatID = null;
		super.onDestroy();
	}

	public static class TalkItem {
		public String roomID, roomName, chatSend, chatDate, chatTime;

		public TalkItem(String roomID, String roomName, String chatSend, String chatDate, String chatTime) {
			this.roomID = roomID;
			this.roomName = roomName;
			this.chatSend = chatSend;
			this.chatDate = chatDate;
			this.chatTime = chatTime;
		}

		public String toString() {
			// For example roomName x, chatSend hi, date d and time t show as "x: hi (d t)".
			return roomName + ": " + chatSend + " (" + chatDate + " " + chatTime + ")";
		}
	}
}
