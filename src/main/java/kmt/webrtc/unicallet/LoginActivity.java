/*
 * Runs the login screen and also acts as the app-wide receiver for messages from the signaling
 * server. onCreate restores saved credentials, wires the buttons and opens the server connection
 * through WebSocketRTCClient1. Once connected, onConnectedToServer sends the FCM token; the login
 * button validates input, asks for terms acceptance the first time, and sends "login-cast";
 * onLogin then opens MenuActivity. Other screens reach the connection through the static cContext
 * cast to LoginActivity, and the incoming-event callbacks write into their static lists and views
 * on the UI thread. Static fields such as phoneNo are read by those screens, so this activity must
 * be created before them.
 */
package kmt.webrtc.unicallet;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.messaging.FirebaseMessaging;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

public class LoginActivity extends Activity implements AppRTCClient1.SignalingEvents {

	private static final String TAG = "LoginActivity";
	Button ButtonLogin, ButtonTry, ButtonExit;
	EditText Phone, Password, Email;
	//
	public static Context cContext;
	/**
	 * Static so other activities can read them; phoneNo leads most outgoing payloads, and all of
	 * these are refilled from preferences on every onCreate.
	 */
	public static String eMail, phoneNo, passWord, termCheck, kakaoch;
	/**
	 * loginState turns true when the server accepts a login; loginGood mirrors the last onLive
	 * reply.
	 */
	public static boolean loginState, loginGood;
	/**
	 * Uses the JVM system property connection.url when it is set; otherwise the built-in address.
	 */
	private static final String connectionUrl = System.getProperty("connection.url", "https://www.signal.example:6561");
	//
	public static String connectionId = "";
	/**
	 * Latches after the first reported channel error so only one error dialog is shown; it is
	 * never reset.
	 */
	private boolean isError;
	private AppRTCClient1 appRtcClient1;
	////////////////////////////////////////////////////
	private InterstitialAd mInterstitialAd;
	public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	/**
	 * Set when an interstitial finishes loading; the Try button checks it before showing the ad.
	 */
	private boolean  loadAD = false;
	////////////////////////////////////////////////////
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		// The completion listener does nothing, so the ad loads below do not wait for
		// initialization.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {}});

		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Other activities cast this to LoginActivity to call sendMessageToServer, so it is set
		// before the connection starts.
		cContext = this;
		////////////////////////////////////////////////////
		getPermission();
		initSound();
		loadAd();
		////////////////////////////////////////////////////
		Random random = new Random();

		// Reset because the static value outlives the activity; nextInt(9) yields 0 to 8, so five
		// draws give an id such as "30718" that never contains a 9.
		connectionId = "";
		for (int i = 0; i < 5; i++) {
			String ranNum = Integer.toString(random.nextInt(9));
			connectionId += ranNum;
		}

		// parse phone Number from device
		Phone = findViewById(R.id.phoneInput);
		// Any insertion that is not all digits is dropped and a toast is shown.
		Phone.setFilters(new InputFilter[]{new NumberFilter()});
		SharedPreferences pref01 = getSharedPreferences("phone_number", Activity.MODE_PRIVATE);
		phoneNo = pref01.getString("phone_number", "");
		// Prefills the field with the value saved by the last login attempt.
		if (!phoneNo.equals("")) Phone.setText(phoneNo);

		// parse pass word from device
		Password = findViewById(R.id.passInput);
		SharedPreferences pref02 = getSharedPreferences("pass_word", Activity.MODE_PRIVATE);
		passWord = pref02.getString("pass_word", "");
		if (!passWord.equals("")) Password.setText(passWord);

		// parse e mail from device
		Email = findViewById(R.id.emailInput);
		SharedPreferences pref03 = getSharedPreferences("e_mail", Activity.MODE_PRIVATE);
		eMail = pref03.getString("e_mail", "");
		if (!eMail.equals("")) Email.setText(eMail);

		// used Terms
		SharedPreferences pref04 = getSharedPreferences("term_ck", Activity.MODE_PRIVATE);
		// An empty value means the terms have not been accepted yet, which makes the login button
		// show the terms dialog.
		termCheck = pref04.getString("term_ck", "");

		// used kakaoTalk
		SharedPreferences pref05 = getSharedPreferences("kakao_ch", Activity.MODE_PRIVATE);
		kakaoch = pref05.getString("kakao_ch", "");
		
		ButtonLogin = findViewById(R.id.ButtonLogin);
		ButtonTry = findViewById(R.id.ButtonTry);
		ButtonExit = findViewById(R.id.ButtonExit);

		ButtonLogin.setOnClickListener(v -> {
			String phone = Phone.getText().toString();
			// Checks run in order and stop at the first failure: phone exactly 11 characters,
			// password 7 to 14 characters (6 or 15 are rejected), email not empty; each failure
			// shows the same toast.
			if (phone.length() != 11 ) {
				Toast.makeText(getApplicationContext(),
						R.string.toast_length,
						Toast.LENGTH_LONG).show();
				return;
			}
			String password = Password.getText().toString();
			if (password.length() <= 6 || password.length() >= 15 ) {
				Toast.makeText(getApplicationContext(),
						R.string.toast_length,
						Toast.LENGTH_LONG).show();
				return;
			}
			String email = Email.getText().toString();
			if (email.equals("")) {
				Toast.makeText(getApplicationContext(),
						R.string.toast_length,
						Toast.LENGTH_LONG).show();
				return;
			}
			
			// The values are stored before the server answers, so a refused login still replaces
			// the saved credentials.
			SharedPreferences.Editor spf01 = getSharedPreferences("phone_number", Activity.MODE_PRIVATE).edit();
			spf01.putString("phone_number", phone);
			spf01.apply();
			phoneNo = phone;

			SharedPreferences.Editor spf02 = getSharedPreferences("pass_word", Activity.MODE_PRIVATE).edit();
			spf02.putString("pass_word", password);
			spf02.apply();

			SharedPreferences.Editor spf03 = getSharedPreferences("e_mail", Activity.MODE_PRIVATE).edit();
			spf03.putString("e_mail", email);
			spf03.apply();
			passWord = password;
			eMail = email;
			
			// Only Yes sends the login and stores "TRUE", so later logins skip this dialog; View
			// terms opens a browser without logging in, and No does nothing.
			if (termCheck.equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				builder.setTitle(R.string.text_builder1);
				builder.setPositiveButton(R.string.text_yes, (dialog, which) -> {
					String params = phoneNo + "|" + passWord + "|" + eMail + "|";
					sendMessageToServer("login-cast", params);
					//
					SharedPreferences.Editor spf = getSharedPreferences("term_ck", Activity.MODE_PRIVATE).edit();
					spf.putString("term_ck", "TRUE");
					spf.apply();
					termCheck = "TRUE";
				});
				builder.setNeutralButton(R.string.text_view_terms, (dialog, which) -> {
					String url = "https://www.signal.example/terms/terms.html";
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				});
				builder.setNegativeButton(R.string.text_no, (dialog, which) -> {});
				builder.show();
			} else {
				String params = phoneNo + "|" + passWord + "|" + eMail + "|";
				sendMessageToServer("login-cast", params);
			}
		});
		ButtonTry.setOnClickListener(v -> {
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				builder.setTitle(R.string.text_builder2);
				builder.setPositiveButton(R.string.text_yes, (dialog, which) -> {
					// The ad's dismissal callback in loadAd opens MenuActivity and finishes this
					// screen, so this path reaches the menu without sending "login-cast".
					if (loadAD){
						mInterstitialAd.show(LoginActivity.this);
					} else {
						Toast.makeText(getApplicationContext(), R.string.ad_failed, Toast.LENGTH_LONG).show();
					}
				});
				builder.setNegativeButton(R.string.text_no, (dialog, which) -> {});
				builder.show();			
		});
		// Closes the server connection and finishes the activity.
		ButtonExit.setOnClickListener(v -> disconnect());
		////////////////////////////////////////////////////////////////////////////////////////////
		appRtcClient1 = new WebSocketRTCClient1(this);
		AppRTCClient1.ConnectionParameters params = new AppRTCClient1.ConnectionParameters(connectionUrl, connectionId);
		appRtcClient1.connectToServer(params);
		////////////////////////////////////////////////////////////////////////////////////////////
		ActionBar ab = getActionBar();
		ab.hide();	
	}	
	//
	public void onStart() {
		super.onStart();
	}
	//
	public void onBackPressed() {
        // Back finishes this activity instead of the default handling.
        finish();
	}
	//
	protected void onDestroy() {
		super.onDestroy();
	}
	//
	public void onResume() {
	    super.onResume();
	}
	// =========================================================================================
	// =========================================================================================
	public void onChannelClose() {
		// Posted to the UI thread because disconnect finishes the activity.
		runOnUiThread(this::disconnect);
	}	
	//
	public void onChannelError(final String description) {
		reportError(description);
	}
	//
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key launches the home screen; the event is still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_FORWARD_RESULT| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(i);
		}
		return super.onKeyDown(keyCode, event);
	}
	// =========================================================================================
	private void reportError(final String errorMessage) {
		runOnUiThread(() -> {
            // The flag is read and set on the UI thread, so errors arriving from several threads
            // produce one dialog.
            if (!isError) {
                isError = true;
                disconnectWithErrorMessage(errorMessage);
            }
        });
	}
	//
	private void disconnectWithErrorMessage(final String errorMessage) {
		// The dialog cannot be cancelled, so OK, which disconnects and finishes, is the only way
		// out.
		new AlertDialog.Builder(this)
		.setTitle(getText(R.string.channel_error_title))
		.setMessage(errorMessage)
		.setCancelable(false)
		.setNeutralButton(R.string.ok, (dialog, id) -> {
            dialog.cancel();
            disconnect();
        }).create().show();
	}
	//
	public void sendMessageToServer(String type, String msg) {
		// The single outgoing path, used here and by other activities through cContext.
		appRtcClient1.sendContentMessage(type, msg);
	}
	//
	public void onConnectedToServer(final AppRTCClient1.SignalingParameters params) {
		// The token goes out as soon as the connection is up, before any login.
		runOnUiThread(this::sendToken);
	}
	//
	public void onCaster(final CastActivity.ReceiveItem[] message) {
		runOnUiThread(() -> {
			// Replaces the list with the server's array; the adapter is notified after each added
			// item.
			CastActivity.mMessageList.clear();
			for (CastActivity.ReceiveItem receiveItem : message) {
				CastActivity.mMessageList.add(receiveItem);
				CastActivity.mAdapter.notifyDataSetChanged();
			}
		});
	}
	//
	public void onReplay(final ManageActivity.ReceiveItem[] message) {
		runOnUiThread(() -> {
			// Clearing and notifying first keeps the adapter in step with the emptied list before
			// the new rows arrive.
			ManageActivity.mMessageList.clear();
			ManageActivity.mAdapter.notifyDataSetChanged();
			Collections.addAll(ManageActivity.mMessageList, message);
			ManageActivity.mAdapter.notifyDataSetChanged();
		});
	}
	//
	public void onMessageBox(final MessageBoxActivity.ReceiptItem[] message) {
		runOnUiThread(() -> {
			for (MessageBoxActivity.ReceiptItem receiptItem : message) {
				MessageBoxActivity.mMessageList.add(receiptItem);
				MessageBoxActivity.mAdapter.notifyDataSetChanged();
			}
		});
	}
	//
	public void onMessageTalk(final MessageTalkActivity.TalkItem[] message) {
		runOnUiThread(() -> {
			// A null chatID is taken to mean the talk screen is not set up; the messages are then
			// dropped, but the sound still plays.
			if (MessageTalkActivity.chatID != null) {
				for (int i = 0; i < message.length; i++) {
					MessageTalkActivity.nMessageList.add(message[i]);
					MessageTalkActivity.nAdapter.notifyDataSetChanged();
					// Scrolls to the newest row after each addition.
					MessageTalkActivity.nListView.smoothScrollToPosition(MessageTalkActivity.nMessageList.size() - 1);
				}
				MessageTalkActivity.nAdapter.notifyDataSetChanged();
			}
			playSound_dding();
		});
	}
	//
	public void onLive(final String message) {
		runOnUiThread(() -> {
			// Only the exact reply "pay" sets loginGood; any other text clears it.
			if (message.equals("pay")) {
				loginGood = true;
			} else {
				loginGood = false;
			}
		});
	}
	//
	public void onMessageSend(String channelType, String roomName, String roomID, String chatSend, String chatDate, String chatTime) {
		runOnUiThread(() -> {
			if (MessageTalkActivity.chatID != null) {
				MessageTalkActivity.TalkItem talkItem = new MessageTalkActivity.TalkItem(roomID, roomName, chatSend, chatDate, chatTime);
				MessageTalkActivity.nMessageList.add(talkItem);
				MessageTalkActivity.nAdapter.notifyDataSetChanged();
			}
			playSound_dding();
		});
	}
	//
	public void onMessageCount(final String message) {
		runOnUiThread(() -> {
			// Null or empty counts are ignored; otherwise the label shows receiveID next to the
			// count.
			if(!TextUtils.isEmpty(message)){
				MessageTalkActivity.chatID.setText(MessageTalkActivity.receiveID);
				MessageTalkActivity.chatCount.setText(message);
			}
		});
	}
	//
	public void onLogin(final String message) {
		runOnUiThread(() -> {
			// "NOT" is the only refusal; any other reply counts as success and opens the menu.
			if (message.equals("NOT")) {
				Toast.makeText(getApplicationContext(), R.string.toast_duplicate, Toast.LENGTH_LONG).show();
			} else {
				startActivity(new Intent(this, MenuActivity.class));
				loginState = true;
			}
		});
	}
	//
	public void onBoardList(final String message) {
		runOnUiThread(() -> {
			BoardListActivity.mMessageList.clear();
			//
			String[] boardPack1 = message.split("[|]");
			for(String pack: boardPack1) {
				BoardListActivity.mMessageList.add(new BoardListActivity.ReceiveItem(pack));
				BoardListActivity.mAdapter.notifyDataSetChanged();
			}
		});
	}
	//
	public void onBoard(final String message) {
		runOnUiThread(() -> {
			// Expects at least three fields, date|title|content; fewer makes the index access
			// throw.
			String[] boardPack2 = message.split("[|]");
			BoardActivity.textDate.setText(boardPack2[0]);
			BoardActivity.textTitle.setText(boardPack2[1]);
			BoardActivity.textContent.setText(boardPack2[2]);
		});
	}
	////////////////////////////////////////////////////////////////////////////////////////////////
	public void getPermission(){
		// Both outcomes are ignored; the screen continues whether or not permissions are granted.
		PermissionListener permissionListener = new PermissionListener() {
			@Override
			public void onPermissionGranted() {
			}
			@Override
			public void onPermissionDenied(List<String> deniedPermissions) {
			}
		};
		//
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			TedPermission.create()
					.setPermissionListener(permissionListener)
					.setPermissions(
							Manifest.permission.POST_NOTIFICATIONS)
					.check();
		}
		//
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			TedPermission.create()
					.setPermissionListener(permissionListener)
					.setPermissions(
							Manifest.permission.CAMERA,
							Manifest.permission.RECORD_AUDIO,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.ACCESS_MEDIA_LOCATION)
					.check();
		} else {
			TedPermission.create()
					.setPermissionListener(permissionListener)
					.setPermissions(
							Manifest.permission.CAMERA,
							Manifest.permission.RECORD_AUDIO,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE)
					.check();
		}
	}
	////////////////////////////////////////////////////////////////////////////////////////////////
// Fetch the FCM token and send it to the server
	public void sendToken() {
		// Auto init messaging
		FirebaseMessaging.getInstance().setAutoInitEnabled(true);
		// Get token from FCM
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(task -> {
					// A failed fetch is only logged, and no token is sent for this connection.
					if (!task.isSuccessful()) {
						Log.w(TAG, "Fetching FCM registration token failed", task.getException());
						return;
					}
					// Get the data from FCM
					String token = task.getResult();
					// send the token to server
					String sendToken = phoneNo + "|" + token + "|";
					sendMessageToServer("login-token", sendToken);
				});
	}
	// Disconnect from the server and exit
	private void disconnect() {
		// The null check makes repeated calls harmless; later calls only finish the activity.
		if (appRtcClient1 != null) {
			appRtcClient1.disconnectFromServer();
			appRtcClient1 = null;
		}
		finish();
	}
	////////////////////////////////////////////////////////////////////////////////////////////////
	private  SoundPool sound_pool;
	private  int sound_dding;

	public void initSound(){
		// Allows up to 50 simultaneous streams; loading is asynchronous, and the returned id is
		// what play uses.
		sound_pool = new SoundPool(50, AudioManager.STREAM_MUSIC, 0);
		sound_dding = sound_pool.load(getApplicationContext(),R.raw.dding, 1 );
	}
	public void playSound_dding(){
		float volume = 1;
		// Full volume on both channels, priority 0, no loop, normal rate.
		sound_pool.play(sound_dding, volume, volume, 0, 0, 1);
	}
	// accepts digits only
	protected class NumberFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dlast) {
			// The pattern requires the whole inserted text to be digits, so pasting "12a" rejects
			// all three characters.
			Pattern ps = Pattern.compile("^[0-9]+$");
			if (source.equals("") || ps.matcher(source).matches())
				return source;
			else {
				Toast.makeText(getApplicationContext(),
						R.string.number_filter,
						Toast.LENGTH_LONG).show();
				return "";
			}
		}
	}
	////////////////////////////////////////////////////////////////////////////////////////////////
	public void loadAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		//
		InterstitialAd.load(this, AD_UNIT_ID, adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
						// The mInterstitialAd reference will be null until
						// an ad is loaded.
						mInterstitialAd = interstitialAd;
						// From here the Try button shows this ad instead of the failure toast.
						loadAD = true;
						//
						Log.d("TAG", "The ad was load");
						mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
								// Called when fullscreen content is dismissed.
								Log.d("TAG", "The ad was dismissed.");
								// Closing the ad is the route into MenuActivity from the Try
								// button.
								startActivity(new Intent(LoginActivity.this, MenuActivity.class));
								finish();
							}

							@Override
							public void onAdImpression() {
								Log.d("TAG", "The ad was Impression.");
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								// Called when fullscreen content failed to show.
								Log.d("TAG", "The ad failed to show.");
							}

							@Override
							public void onAdShowedFullScreenContent() {
								// Called when fullscreen content is shown.
								// Make sure to set your reference to null so you don't
								// show it a second time.
								Log.d("TAG", "The ad was Impression.");
								// Cleared once shown, as the SDK requires a fresh ad for each
								// showing.
								mInterstitialAd = null;
							}
						});
					}
					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
						// Handle the error
						Log.i(TAG, loadAdError.getMessage());
						// loadAD stays false, so the Try button shows the ad_failed toast.
						mInterstitialAd = null;
					}
				});
	}
}
