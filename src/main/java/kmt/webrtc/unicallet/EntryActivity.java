/*
 * Opens a screen that only sets its title; no layout is loaded, so the window stays empty.
 */
package kmt.webrtc.unicallet;

import android.app.Activity;
import android.os.Bundle;

public class EntryActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_entry);
	}
}
