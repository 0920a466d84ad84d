/*
 * Pins down small helpers with plain inputs and outputs: MAC subtraction and addition, the
 * repeated-tap guard, the permission lists for each Android version, and the permission
 * explanation text.
 */
package com.obravel.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.os.Build;

import com.obravel.www.utils.MacUtil;
import com.obravel.www.utils.PreventClicksUtil;
import com.obravel.www.utils.TBleUtil;
import com.obravel.www.utils.TPermissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** The rules that the jobs rest on: MAC arithmetic, repeated taps, permission lists and text. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void macArithmetic() {
        // Subtracting 1 from "...1100" borrows across bytes to give "...10ff". A short
        // colon-separated value such as "AA:BB" gives an empty string. The input's letter case is
        // kept: lower case for getMacMinus here, upper case for getMacAdd.
        assertEquals("aabbcc001015", MacUtil.getMacMinus("aabbcc001016", 1));
        assertEquals("aabbcc0010ff", MacUtil.getMacMinus("aabbcc001100", 1));
        assertEquals("", MacUtil.getMacMinus("AA:BB", 1));
        assertEquals("0c8b9544217d", MacUtil.getMacMinus("0c8b9544217e", 1));
        assertEquals("0012AC", MacUtil.getMacAdd("0012AB", 1));
    }

    @Test
    public void aRepeatedTapWithinASecondIsDroppedPerKeyAndTheOldestKeyIsForgotten() {
        // false means the tap goes through. The first tap of a key passes, an immediate second tap
        // of it is dropped, and a different key is tracked separately.
        assertFalse(PreventClicksUtil.check("tap-a"));
        assertTrue(PreventClicksUtil.check("tap-a"));
        assertFalse(PreventClicksUtil.check("tap-b"));
        for (int i = 0; i < 20; i++) {
            PreventClicksUtil.check("tap-key-" + i);
        }
        // After twenty other keys, "tap-a" is no longer remembered and passes again.
        assertFalse(PreventClicksUtil.check("tap-a"));
    }

    private static List<String> bluetoothAt(int sdk) {
        int real = Build.VERSION.SDK_INT;
        // SDK_INT is swapped reflectively and restored in finally, so a failing call cannot leave
        // the fake level behind for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            return Arrays.asList(TBleUtil.getBluetoothPermissionList());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", real);
        }
    }

    @Test
    public void bluetoothPermissionsFollowTheSdkLevel() {
        assertEquals(5, bluetoothAt(33).size());
        assertFalse(bluetoothAt(33).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals(7, bluetoothAt(31).size());
        assertEquals(4, bluetoothAt(30).size());
        assertFalse(bluetoothAt(30).contains(Manifest.permission.BLUETOOTH_SCAN));
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                TBleUtil.getLocationPermissionList()[TBleUtil.getLocationPermissionList().length - 1]);
    }

    @Test
    public void permissionTextNamesTheKnownPermissionsOnly() {
        // Coarse and fine location share one label, which appears once. An empty array leaves only
        // the fixed opening and ending with nothing between them.
        assertEquals("为了保证功能正常运行，需要请求相机 获取基础位置信息 等权限",
                TPermissionUtil.formatString(new StringBuffer(), new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}).toString());
        assertEquals("为了保证功能正常运行，需要请求等权限", TPermissionUtil.formatString(new StringBuffer(), new String[0]).toString());
    }
}
