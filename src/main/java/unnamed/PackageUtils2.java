/*
 * Reads package metadata through the PackageManager from InstallTimeUtils.getPackageManager: the
 * permissions a package requests, its basic PackageInfo, and this app's signing certificate.
 * Inside each try block, any Throwable (including NameNotFoundException for a missing package) is
 * swallowed, and the method returns null.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

public final class PackageUtils2 {

    /**
     * Get permissions requested by pkgName.
     */
    public static String[] getRequestedPermissions(Context context, final String pkgName) {
        String[] requestedPermissions = null;

        try {
            PackageManager pm = InstallTimeUtils.getPackageManager(context);
            PackageInfo pkgInfo = pm.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
            if (pkgInfo != null) {
                String[] permissions = pkgInfo.requestedPermissions;
                // A package that declares no permissions yields null, never an empty array.
                if (permissions != null && permissions.length > 0) {
                    requestedPermissions = permissions;
                }
            }
        } catch (Throwable e) {
        }

        return requestedPermissions;
    }

    public static PackageInfo getPackageInfo2(Context context, final String pkgName) {
        PackageInfo pkgInfo = null;

        try {
            PackageManager pm = InstallTimeUtils.getPackageManager(context);
            // Flags 0 asks for no optional fields, so permissions and signatures are absent from
            // the result.
            pkgInfo = pm.getPackageInfo(pkgName, 0);
        } catch (Throwable e) {
        }

        return pkgInfo;
    }

    /**
     * Get app's signature
     */
    public static Signature getSignature(Context context) {
        // This lookup runs outside the try block, so an exception from it reaches the caller.
        PackageManager pkgUtils = InstallTimeUtils.getPackageManager(context);
        String pkgName = context.getPackageName();
        Signature signature = null;

        try {
            // API 28 deprecated GET_SIGNATURES in favour of GET_SIGNING_CERTIFICATES, so each
            // branch requests the flag suited to its platform level.
            if (Build.VERSION.SDK_INT >= 28) {

                PackageInfo pkgInfo = pkgUtils.getPackageInfo(pkgName, PackageManager.GET_SIGNING_CERTIFICATES);
                if (pkgInfo != null) {
                    SigningInfo signingInfo = ApiCompat.signingInfo(pkgInfo);
                    if (signingInfo != null) {
                        Signature[] signatures = ApiCompat.signingCertificateHistory(signingInfo);
                        // Only a history of exactly one certificate is accepted; a rotated key
                        // with two entries, or an empty array, leaves the result null.
                        if (signatures != null && signatures.length == 1) {
                            signature = signatures[0];
                        }
                    }
                }

            } else {

                PackageInfo pkgInfo = pkgUtils.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
                if (pkgInfo != null) {
                    Signature[] signatures = pkgInfo.signatures;
                    // Likewise, several signers or none give null.
                    if (signatures != null && signatures.length == 1) {
                        signature = signatures[0];
                    }
                }

            }
        } catch (Throwable e) {
        }

        return signature;
    }

    public static String[] getOwnRequestedPermissions(Context context) {
        // Applies the same result rules as getRequestedPermissions to this app's own package.
        String[] requestedPermissions = getRequestedPermissions(context, context.getPackageName());
        return requestedPermissions;
    }
}
