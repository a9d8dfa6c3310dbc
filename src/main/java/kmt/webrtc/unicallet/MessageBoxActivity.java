/*
 * Lists received messages from a static list that the `message-box` handler fills, showing each
 * through TalkItem.toString. Tapping a row writes that row's roomID into
 * MessageTalkActivity.receiveID and then starts the talk screen, which reads it in onCreate.
 * ReceiptItem is a TalkItem under another name, so the parser can build typed arrays.
 */
package kmt.webrtc.unicallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

// The message box, filled by the server's `message-box` push; tapping a message opens the talk with its partner.
public class MessageBoxActivity extends Activity {

	static ArrayList<MessageTalkActivity.TalkItem> mMessageList = new ArrayList<>();
	static ArrayAdapter<MessageTalkActivity.TalkItem> mAdapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		setTitle(R.string.title_message_box);

		ListView mListView = findViewById(R.id.lv_message);
		mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mMessageList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener((parent, view, position, id) -> {
			// Must be set before startActivity, because the talk screen copies receiveID into its
			// header only when it is created.
			MessageTalkActivity.receiveID = mMessageList.get(position).roomID;
			startActivity(new Intent(this, MessageTalkActivity.class));
		});
	}

	public static class ReceiptItem extends MessageTalkActivity.TalkItem {
		public ReceiptItem(String roomID, String roomName, String chatSend, String chatDate, String chatTime) {
			super(roomID, roomName, chatSend, chatDate, chatTime);
		}
	}
}
