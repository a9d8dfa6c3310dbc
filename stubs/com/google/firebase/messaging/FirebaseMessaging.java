// Stand-in for Firebase Messaging, whose tokens need Google's servers: the token is made on this device,
// once per run of the app.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
	private static final FirebaseMessaging instance = new FirebaseMessaging();
	private final String token = UUID.randomUUID().toString();

	public static FirebaseMessaging getInstance() {
		return instance;
	}

	/**
	 * Ignored here; the real call turns automatic token generation on or off.
	 */
	public void setAutoInitEnabled(boolean enabled) {}

	public Task<String> getToken() {
		return new Task<>(token);
	}
}
