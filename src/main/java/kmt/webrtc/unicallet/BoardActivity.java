/*
 * Shows one board post in three text views held in static fields, so that code outside the
 * activity can fill them while the screen is open.
 */
package kmt.webrtc.unicallet;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

// One post of the board, filled by the server's `board` push.
public class BoardActivity extends Activity {

	static TextView textDate, textTitle, textContent;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_board);

		textDate = findViewById(R.id.textDate);
		textTitle = findViewById(R.id.textTitle);
		textContent = findViewById(R.id.textContent);
	}
}
