/*
 * Loads the menu layout and ties each of its four buttons to one screen: cast list, message box,
 * board list and manage. Each tap starts a new activity and leaves the menu open beneath it.
 */
package kmt.webrtc.unicallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// The menu that a login opens: the cast list, the message box, the board list and the manage screen.
public class MenuActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

		findViewById(R.id.ButtonCast).setOnClickListener(v -> startActivity(new Intent(this, CastActivity.class)));
		findViewById(R.id.ButtonMessageBox).setOnClickListener(v -> startActivity(new Intent(this, MessageBoxActivity.class)));
		findViewById(R.id.ButtonBoardList).setOnClickListener(v -> startActivity(new Intent(this, BoardListActivity.class)));
		findViewById(R.id.ButtonManage).setOnClickListener(v -> startActivity(new Intent(this, ManageActivity.class)));
	}
}
