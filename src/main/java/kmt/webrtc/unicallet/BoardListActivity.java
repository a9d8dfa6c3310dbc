/*
 * Lists board post titles from a static list that outlives the screen, so titles added before or
 * after opening show through the adapter made in onCreate. Tapping any row opens BoardActivity
 * without passing which post was chosen.
 */
package kmt.webrtc.unicallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

// The board's posts, filled by the server's `board-list` push; tapping one opens the board screen.
public class BoardListActivity extends Activity {

	/**
	 * Static so the signalling callbacks can add to it; the adapter wraps this same object, so it
	 * must be changed in place, not replaced.
	 */
	static ArrayList<ReceiveItem> mMessageList = new ArrayList<>();
	static ArrayAdapter<ReceiveItem> mAdapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		setTitle(R.string.title_board_list);

		ListView mListView = findViewById(R.id.lv_message);
		mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mMessageList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, BoardActivity.class)));
	}

	public static class ReceiveItem {
		public String title;

		public ReceiveItem(String title) {
			this.title = title;
		}

		/**
		 * The rows show this text, since ArrayAdapter displays each item's toString.
		 */
		public String toString() {
			return title;
		}
	}
}
