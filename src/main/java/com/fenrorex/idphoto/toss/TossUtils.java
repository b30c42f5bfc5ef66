/*
 * Checks whether the package in TOSS_PACKAGE is installed, and can open that package's store page
 * through a market URI.
 */
package com.fenrorex.idphoto.toss;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class TossUtils {

    private static final String TOSS_PACKAGE = "viva.republica.toss";

    public static boolean isTossInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException for a missing package, and the method
            // turns that into false.
            context.getPackageManager().getPackageInfo(TOSS_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void goToPlayStore(Context context) {
        // If no app handles the market URI, startActivity throws and the exception reaches the
        // caller.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + TOSS_PACKAGE)));
    }
}
