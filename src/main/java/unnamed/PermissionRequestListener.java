package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The host of a PermissionRequester: it is told which permissions the user granted and which
 * stay denied.
 */
public interface PermissionRequestListener {
    void onPermissionsGranted(ArrayList<String> permissions);

    void onPermissionsDenied(List<String> permissions);
}
