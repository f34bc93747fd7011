/*
 * Declares the device admin receiver for the app; its onEnabled callback performs no work when
 * admin rights are granted.
 */
package com.renroren.onelockbusiness;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Device admin receiver for OneLock Business.
 */
public final class AdminReceiver extends DeviceAdminReceiver {

    @Override
    public void onEnabled(Context context, Intent intent) {}
}
