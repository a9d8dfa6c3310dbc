/*
 * Plays the video at ManageActivity.videoPath, which must be set before this screen starts;
 * playback begins as soon as onCreate runs.
 */
package kmt.webrtc.unicallet;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

// Plays the managed item's video (ManageActivity.videoPath).
public class ReplayActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replay);

		VideoView videoView = findViewById(R.id.videoView);
		videoView.setVideoPath(ManageActivity.videoPath);
		videoView.start();
	}
}
