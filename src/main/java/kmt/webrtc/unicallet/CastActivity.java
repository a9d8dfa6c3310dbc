/*
 * Shows the cast list with ManageActivity's row adapter over a static list that the `caster`
 * handler fills. CastActivity.ReceiveItem only renames ManageActivity.ReceiveItem, so the parser
 * can build arrays of this type.
 */
package kmt.webrtc.unicallet;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

// The cast list, filled by the server's `caster` push; its items are those of the manage list.
public class CastActivity extends Activity {

	/**
	 * Shared by every instance and kept after the screen closes; the adapter wraps this object, so
	 * refill it in place.
	 */
	static ArrayList<ManageActivity.ReceiveItem> mMessageList = new ArrayList<>();
	static ManageActivity.ReceiveAdapter mAdapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		setTitle(R.string.title_cast);

		mAdapter = new ManageActivity.ReceiveAdapter(this, mMessageList);
		((ListView) findViewById(R.id.lv_message)).setAdapter(mAdapter);
	}

	public static class ReceiveItem extends ManageActivity.ReceiveItem {
		public ReceiveItem(String title, String price, String name, String date, String lvideourl) {
			super(title, price, name, date, lvideourl);
		}
	}
}
