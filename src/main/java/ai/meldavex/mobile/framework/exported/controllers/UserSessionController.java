/*
 * Lets callers read the current user id or clear stored user credentials.
 */
package ai.meldavex.mobile.framework.exported.controllers;

public interface UserSessionController {
    void clearUserCredentials();

    String getUserId();
}
