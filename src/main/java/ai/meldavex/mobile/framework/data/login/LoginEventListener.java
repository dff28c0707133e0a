/*
 * Login lifecycle callbacks with empty default bodies, so subclasses override only the events they
 * need; Keep retains the class when shrinking.
 */
package ai.meldavex.mobile.framework.data.login;

import androidx.annotation.Keep;

@Keep
public abstract class LoginEventListener {
    public void onLoggedIn() {
    }

    public void onLoginFailed() {
    }

    public void onLoginSuccessful() {
    }

    public void onLoggedOut() {
    }

    public void onLoginRequired() {
    }

    public void onReLoginRequired() {
    }
}
