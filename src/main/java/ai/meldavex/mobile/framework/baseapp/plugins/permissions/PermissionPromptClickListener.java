/*
 * Shared click listener for two prompts: action 0 hands the click to a PermissionController's
 * rationale handler, and any other action confirms a JsPromptResult through ChromeClient.
 */
package ai.meldavex.mobile.framework.baseapp.plugins.permissions;

import ai.meldavex.mobile.framework.ui.webview.CustomizableWebView.ChromeClient;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

public final class PermissionPromptClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;

    public PermissionPromptClickListener(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }

    @Override 
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                PermissionController.onRationaleConfirmed((PermissionController) this.target, dialogInterface, i);
                return;
            // The target cast must match the action; a PermissionController passed with a nonzero
            // action throws ClassCastException here.
            default:
                ChromeClient.confirmJsPrompt((JsPromptResult) this.target, dialogInterface, i);
                return;
        }
    }
}
