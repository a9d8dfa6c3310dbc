/*
 * Runs the app under Robolectric against a SignalServer started before each test on
 * connection.url's port. The server gets a temp file of items, one per line, fields split by |
 * with the owner's phone first. Each test drives screens through clicks, dialog answers and server
 * broadcasts, then waits with waitFor, which idles the main looper so posted work runs. Every
 * LoginActivity started goes into logins, so stopServer can press Exit on each one before stopping
 * the server.
 */
package kmt.webrtc.unicallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.VideoView;

import com.google.firebase.messaging.FirebaseMessaging;

import kmt.webrtc.unicallet.server.SignalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

// Drives the app as Robolectric starts it from the manifest, against the stand-in signal server.
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * PHONE owns the first item in the file; VIDEO is that item's video path, which the replay
	 * test expects to reach the VideoView.
	 */
	static final String PHONE = "01012345678", VIDEO = "http://localhost/song.mp4";
	SignalServer server;
	/**
	 * Every LoginActivity that start creates, kept so stopServer can press Exit on each.
	 */
	final List<LoginActivity> logins = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		File items = File.createTempFile("items", ".txt");
		// Two items, one for PHONE and one for another number, so tests can check that only
		// PHONE's item is listed and that deleting it leaves the other.
		Files.writeString(items.toPath(), PHONE + "|Song|1000|singer|2026-12-01|" + VIDEO + "\n01099999999|Other|5|x|d|v\n");
		CountDownLatch started = new CountDownLatch(1);
		// Takes only the port of connection.url, so the server listens where the app connects.
		server = new SignalServer(URI.create(System.getProperty("connection.url")).getPort(), items.getPath()) {
			public void onStart() {
				started.countDown();
			}
		};
		server.start();
		// Waits for onStart, so no test starts the app before the server accepts connections.
		started.await();
		// loginState is static and outlives a test, so it is cleared before each one.
		LoginActivity.loginState = false;
	}

	@After
	public void stopServer() throws Exception {
		// Exit closes each app's socket before the server stops, so no connection outlives the
		// test.
		for (LoginActivity login : logins) login.ButtonExit.performClick();
		server.stop(1000);
	}

	@Test
	public void startFillsSavedFieldsAndSendsToken() throws Exception {
		saveLogin();
		LoginActivity login = connect();
		assertEquals(PHONE, login.Phone.getText().toString());
		assertEquals("secret1", login.Password.getText().toString());
		assertEquals("me@example.com", login.Email.getText().toString());
		// getToken gives the same token for the whole run, so this matches only if the app sent
		// that token for PHONE.
		assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), server.tokens.get(PHONE));
	}

	@Test
	public void firstLoginAsksTermsThenLaterLoginsSendAtOnce() throws Exception {
		LoginActivity login = connect();
		type(login, PHONE, "secret1", "me@example.com");
		login.ButtonLogin.performClick();
		// NEUTRAL on the terms dialog opens the terms page instead of logging in; the second click
		// then accepts with POSITIVE.
		answer(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("https://www.signal.example/terms/terms.html", next(login).getDataString());
		login.ButtonLogin.performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> LoginActivity.loginState);
		assertEquals(MenuActivity.class.getName(), opened(login));

		// Once the terms are accepted, a login goes straight through: the count of shown dialogs
		// stays the same.
		int dialogs = ShadowDialog.getShownDialogs().size();
		// Cleared so waitFor can see the next login set it again.
		LoginActivity.loginState = false;
		login.ButtonLogin.performClick();
		waitFor(() -> LoginActivity.loginState);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void secondAppWithTheSamePhoneGetsDuplicateToast() throws Exception {
		saveLogin();
		LoginActivity first = connect();
		first.ButtonLogin.performClick();
		waitFor(() -> LoginActivity.loginState);
		assertEquals(MenuActivity.class.getName(), opened(first));
		LoginActivity second = connect();
		second.ButtonLogin.performClick();
		// A second app logging in with a phone that is already logged in gets toast_duplicate and
		// opens no screen.
		waitFor(() -> second.getString(R.string.toast_duplicate).equals(getTextOfLatestToast()));
		assertNull(next(second));
	}

	@Test
	public void badInputIsRefusedAndNothingSent() throws Exception {
		saveLogin();
		LoginActivity login = connect();
		// Each row breaks one rule: a ten-digit phone, a six-character password, a
		// fifteen-character password, an empty email.
		String[][] bad = {{"0101234567", "secret1", "a@b"}, {PHONE, "secret", "a@b"}, {PHONE, "secret123456789", "a@b"}, {PHONE, "secret1", ""}};
		for (String[] input : bad) {
			type(login, input[0], input[1], input[2]);
			login.ButtonLogin.performClick();
		}
		// One toast per refused click; the last, for the empty email, is toast_length.
		assertEquals(bad.length, ShadowToast.shownToastCount());
		assertEquals(login.getString(R.string.toast_length), getTextOfLatestToast());
		// Gives any login that was sent by mistake time to reach the server before checking that
		// none did.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(LoginActivity.loginState);
		assertTrue(server.logins.isEmpty());
	}

	@Test
	public void phoneFieldTakesDigitsOnly() {
		LoginActivity login = start();
		login.Phone.setText("0101");
		// The field's filter rejects the letter, keeps the text as it was and shows number_filter.
		login.Phone.append("a");
		assertEquals("0101", login.Phone.getText().toString());
		assertEquals(login.getString(R.string.number_filter), getTextOfLatestToast());
	}

	@Test
	public void tryShowsTheAdThenOpensTheMenu() {
		LoginActivity login = start();
		login.ButtonTry.performClick();
		// The interstitial reports itself dismissed as soon as it is shown, so the menu opens
		// within the idle that this answer runs.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(MenuActivity.class.getName(), opened(login));
		assertTrue(login.isFinishing());
	}

	@Test
	public void exitClosesConnectionAndScreen() throws Exception {
		LoginActivity login = connect();
		login.ButtonExit.performClick();
		assertTrue(login.isFinishing());
		// The close reaches the server on another thread, so its connection set is polled until
		// empty.
		waitFor(() -> server.getConnections().isEmpty());
	}

	@Test
	public void serverClosingClosesTheScreen() throws Exception {
		LoginActivity login = connect();
		// A close from the server side counts as remote, and the app then finishes without an
		// error dialog.
		server.getConnections().forEach(connection -> connection.close());
		waitFor(login::isFinishing);
		assertNull(getLatestAlertDialog());
	}

	@Test
	public void refusedConnectionShowsErrorDialogThatCloses() throws Exception {
		// With the server stopped, the app's connect fails and shows channel_error_title; the
		// screen finishes only after the NEUTRAL answer.
		server.stop(1000);
		LoginActivity login = start();
		waitFor(() -> getLatestAlertDialog() != null);
		assertEquals(login.getString(R.string.channel_error_title), shadowOf(getLatestAlertDialog()).getTitle().toString());
		assertFalse(login.isFinishing());
		answer(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(login.isFinishing());
	}

	@Test
	public void backKeyGoesHome() {
		LoginActivity login = start();
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back starts the home screen rather than finishing the login screen.
		assertTrue(next(login).hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void menuOpensEachScreen() {
		// With a null intent, Robolectric builds the menu from its default intent.
		MenuActivity menu = build(MenuActivity.class, null).get();
		int[] buttons = {R.id.ButtonCast, R.id.ButtonMessageBox, R.id.ButtonBoardList, R.id.ButtonManage};
		Class<?>[] screens = {CastActivity.class, MessageBoxActivity.class, BoardListActivity.class, ManageActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			// opened consumes one started intent, so each click is checked against its own screen.
			assertEquals(screens[i].getName(), opened(menu));
		}
	}

	@Test
	public void manageListsReplaysAndDeletesThePhonesItems() throws Exception {
		saveLogin();
		// saveLogin and connect come first so the app is logged in as PHONE before the manage
		// screen asks for its items.
		connect();
		ManageActivity manage = build(ManageActivity.class, null).get();
		// Only PHONE's item arrives, out of the two in the file.
		waitFor(() -> ManageActivity.mMessageList.size() == 1);
		assertEquals("Song", ManageActivity.mMessageList.get(0).title);
		manage.ButtonStore.performClick();
		assertEquals(StoreEntryActivity.class.getName(), opened(manage));
		manage.ButtonEntry.performClick();
		assertEquals(EntryActivity.class.getName(), opened(manage));

		ListView list = manage.findViewById(R.id.lv_message);
		list.performItemClick(null, 0, 0);
		// NEGATIVE on an item's dialog opens the replay screen; POSITIVE below deletes the item.
		answer(AlertDialog.BUTTON_NEGATIVE);
		// build checks that the started intent names ReplayActivity before creating the screen
		// from it.
		ReplayActivity replay = build(ReplayActivity.class, next(manage)).get();
		assertEquals(VIDEO, shadowOf((VideoView) replay.findViewById(R.id.videoView)).getVideoPath());

		list.performItemClick(null, 0, 0);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(manage.getString(R.string.toast_done), getTextOfLatestToast());
		assertTrue(manage.isFinishing());
		// The delete reaches the server on another thread, so its item list is polled until only
		// the other phone's item is left.
		waitFor(() -> server.items.size() == 1);
		assertEquals("Other", server.items.get(0)[1]);
	}

	@Test
	public void casterFillsTheCastList() throws Exception {
		connect();
		build(CastActivity.class, null);
		// Ten fields make two cast items; in the second group, n2 is the third field (name) and v2
		// the fifth (lvideourl).
		server.broadcast("caster|t1|p1|n1|d1|v1|t2|p2|n2|d2|v2");
		waitFor(() -> CastActivity.mMessageList.size() == 2);
		assertEquals("n2", CastActivity.mMessageList.get(1).name);
		assertEquals("v2", CastActivity.mMessageList.get(1).lvideourl);
	}

	@Test
	public void boardListTapAndBoardShowTheirPosts() throws Exception {
		connect();
		BoardListActivity boards = build(BoardListActivity.class, null).get();
		// One title per field, so three fields give three rows.
		server.broadcast("board-list|first|second|third");
		waitFor(() -> BoardListActivity.mMessageList.size() == 3);
		assertEquals("third", BoardListActivity.mMessageList.get(2).title);
		((ListView) boards.findViewById(R.id.lv_message)).performItemClick(null, 1, 1);
		build(BoardActivity.class, next(boards));
		// The fields are date, title and content, in that order.
		server.broadcast("board|2026-12-16|Hello|Body text");
		waitFor(() -> "Body text".equals(BoardActivity.textContent.getText().toString()));
		assertEquals("2026-12-16", BoardActivity.textDate.getText().toString());
		assertEquals("Hello", BoardActivity.textTitle.getText().toString());
	}

	@Test
	public void liveSetsAndClearsLoginGood() throws Exception {
		connect();
		// live with pay sets loginGood; live with free clears it.
		server.broadcast("live|pay");
		waitFor(() -> LoginActivity.loginGood);
		server.broadcast("live|free");
		waitFor(() -> !LoginActivity.loginGood);
	}

	@Test
	public void messageBoxOpensTheTalkThatPushesFill() throws Exception {
		// sound_pool is read by reflection from the connected LoginActivity, so the test can check
		// later which sound played.
		SoundPool sounds = ReflectionHelpers.getField(connect(), "sound_pool");
		MessageBoxActivity box = build(MessageBoxActivity.class, null).get();
		// The list is static and may keep items from an earlier test, so it is emptied first.
		MessageBoxActivity.mMessageList.clear();
		server.broadcast("message-box|room1|Kim|hi|d|t|room2|Lee|yo|d|t");
		waitFor(() -> MessageBoxActivity.mMessageList.size() == 2);
		((ListView) box.findViewById(R.id.lv_message)).performItemClick(null, 1, 1);
		ActivityController<MessageTalkActivity> talk = build(MessageTalkActivity.class, next(box));
		// The header shows the roomID of the tapped second row.
		assertEquals("room2", MessageTalkActivity.chatID.getText().toString());

		server.broadcast("message-talk|room2|Lee|one|d|t|room2|Lee|two|d|t");
		waitFor(() -> MessageTalkActivity.nMessageList.size() == 2);
		// A message-talk push plays R.raw.dding.
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.dding));
		// The six fields map to channelType, roomName, roomID, chatSend, chatDate and chatTime,
		// and the message is added as a third row.
		server.broadcast("message-send|talk|Lee|room2|three|2026-12-16|10:02");
		waitFor(() -> MessageTalkActivity.nMessageList.size() == 3);
		assertEquals("three", MessageTalkActivity.nMessageList.get(2).chatSend);
		assertEquals("10:02", MessageTalkActivity.nMessageList.get(2).chatTime);
		server.broadcast("message-count|7");
		// The message-count payload goes into the talk screen's counter.
		waitFor(() -> "7".equals(MessageTalkActivity.chatCount.getText().toString()));
		server.broadcast("message-talk|room2|Lee|four|d|t");
		waitFor(() -> MessageTalkActivity.nMessageList.size() == 4);
		// After the fourth message, the list scrolls smoothly to index 3, its last row.
		assertEquals(3, shadowOf(MessageTalkActivity.nListView).getSmoothScrolledPosition());

		// Once the talk screen is destroyed, chatID is null. A message-talk push still plays the
		// sound but adds nothing, so the list keeps four rows.
		talk.pause().stop().destroy();
		assertNull(MessageTalkActivity.chatID);
		shadowOf(sounds).clearPlayed();
		server.broadcast("message-talk|room2|Lee|four|d|t");
		waitFor(() -> shadowOf(sounds).wasResourcePlayed(R.raw.dding));
		assertEquals(4, MessageTalkActivity.nMessageList.size());
	}

	/**
	 * Runs the looper after the click, so the work that the click posted finishes before the
	 * caller checks.
	 */
	void answer(int button) {
		getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void saveLogin() {
		// Each value goes into its own preferences file named like its key, and commit writes it
		// before the app starts; term_ck TRUE makes the login skip the terms dialog.
		for (String[] pref : new String[][] {{"phone_number", PHONE}, {"pass_word", "secret1"}, {"e_mail", "me@example.com"}, {"term_ck", "TRUE"}})
			RuntimeEnvironment.getApplication().getSharedPreferences(pref[0], 0).edit().putString(pref[0], pref[1]).commit();
	}

	void type(LoginActivity login, String phone, String password, String email) {
		login.Phone.setText(phone);
		login.Password.setText(password);
		login.Email.setText(email);
	}

	LoginActivity start() {
		// Starts from the package's launch intent, as the manifest's launcher would; build checks
		// that this intent names LoginActivity.
		LoginActivity login = build(LoginActivity.class, RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("kmt.webrtc.unicallet")).get();
		logins.add(login);
		return login;
	}

	LoginActivity connect() throws InterruptedException {
		// Counts connections first, so the wait needs a new connection and one from an earlier app
		// can't satisfy it.
		int open = server.getConnections().size();
		LoginActivity login = start();
		waitFor(() -> server.tokens.containsKey(LoginActivity.phoneNo) && server.getConnections().size() > open);
		return login;
	}

	static <T extends Activity> ActivityController<T> build(Class<T> screen, Intent intent) {
		// A given intent must name the screen being built; this checks which screen an earlier
		// click started.
		if (intent != null) assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup runs create, start, post-create, resume and visible.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	static Intent next(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so each call gives the next one,
		// and null once none are left.
		return shadowOf(activity).getNextStartedActivity();
	}

	static String opened(Activity activity) {
		return next(activity).getComponent().getClassName();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about five seconds, idling the main looper between
		// checks so work posted from other threads runs; then asserts, so a timeout fails the
		// test.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
