package com.google.firebase.messaging;

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (not served by Maven Central): the type
 * only, as the SDK's entry point takes it.
 */
public class RemoteMessage {
}
