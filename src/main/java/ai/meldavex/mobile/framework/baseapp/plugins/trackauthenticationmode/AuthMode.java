/*
 * Authentication modes, each carrying a fixed lowercase string code that getCode returns.
 */
package ai.meldavex.mobile.framework.baseapp.plugins.trackauthenticationmode;

public enum AuthMode {
    Password("password"),
    Biometrics("biometrics");
    
    private final String code;

    AuthMode(String value) {
        this.code = value;
    }

    public final String getCode() {
        return this.code;
    }
}
