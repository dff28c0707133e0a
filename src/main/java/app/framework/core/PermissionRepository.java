/*
 * Checks whether permissions are granted or need a rationale. It requests a list of permissions
 * and passes a map from each permission to its PermissionRequestStatus into a callback.
 * PermissionsListener mirrors the grant check and the request signature.
 */
package app.framework.core;

import ai.meldavex.mobile.framework.exported.controllers.PermissionController;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.List;
import java.util.Map;

public interface PermissionRepository {
    boolean hasPermission(String permission);

    boolean shouldShowRationale(String permission);

    /**
     * Function1 returning Unit is Kotlin's void callback, so Java implementations of the callback
     * return Unit.INSTANCE.
     */
    void requestPermissions(List<String> permissions, Function1<? super Map<String, ? extends PermissionController.PermissionRequestStatus>, Unit> callback);

    public interface PermissionsListener {
        boolean isPermissionGranted(String permission);

        void onPermissionsResult(List<String> permissions, Function1<? super Map<String, ? extends PermissionController.PermissionRequestStatus>, Unit> handler);
    }
}
