package com.google.firebase.perf.network;

/**
 * Stand-in for Firebase Performance's FirebasePerfUrlConnection (not served by Maven Central):
 * only {@link #instrument}, which here hands the connection back untraced.
 */
public final class FirebasePerfUrlConnection {
	private FirebasePerfUrlConnection() {
	}

	public static Object instrument(Object connection) {
		// Firebase returns a wrapper here.
		return connection;
	}
}
