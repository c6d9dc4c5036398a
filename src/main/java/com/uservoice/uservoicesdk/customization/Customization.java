package com.uservoice.uservoicesdk.customization;

import android.content.Context;
import android.content.pm.PackageManager;

import com.uservoice.uservoicesdk.ekm.AppCatalog;

public class Customization {

    /**
     * True when one of the support app's packages is installed.
     */
    public static boolean isAsusSupportInstalled(Context context) {
        for (String packageName : AppCatalog.ZenUI.AsusSupport.getPackageNames()) {
            try {
                context.getPackageManager().getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // try the next one
            }
        }
        return false;
    }
}
