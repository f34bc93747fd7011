/*
 * Asks the package manager which receivers in this app handle the device-admin enabled broadcast.
 * It checks there is exactly one, that it is AdminReceiver, and that it has the bind permission
 * and the device-admin metadata entry.
 */
package com.renroren.onelockbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdminReceiverTest {

    @Test
    public void adminReceiverIsFoundForDeviceAdminEnabled() {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        // GET_META_DATA is needed; without it activityInfo.metaData is not filled in, and the last
        // assertion would find no key.
        List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(
                new Intent("android.app.action.DEVICE_ADMIN_ENABLED").setPackage(app), PackageManager.GET_META_DATA);
        assertEquals(1, receivers.size());
        assertEquals(AdminReceiver.class.getName(), receivers.get(0).activityInfo.name);
        assertEquals("android.permission.BIND_DEVICE_ADMIN", receivers.get(0).activityInfo.permission);
        assertTrue(receivers.get(0).activityInfo.metaData.containsKey("android.app.device_admin"));
    }
}
