package com.synovo.framework.helper;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class IntentHelper {

    /**
     * Opens this app's details page in the system settings (permissions are changed there).
     */
    public static void goSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", AttrGet.getPackageName(), null));
        AttrGet.getContext().startActivity(intent);
    }
}
