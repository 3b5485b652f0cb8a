package com.selvivo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void valueSetThroughSettingUtilIsReadBackFromNewSetting() {
        Context context = RuntimeEnvironment.getApplication();
        SettingUtil.setUid(context, "13800000000");
        SettingUtil.setShowTip(context, true);
        assertEquals("13800000000", new Setting(context, "user").get("uid", null));
        // Same key in another group is a separate value.
        assertEquals(false, new Setting(context, "down").get("is_has_song", false));

        // Logout stores a null token: the key is cleared and the default comes back.
        SettingUtil.setToken(context, "t1");
        SettingUtil.setToken(context, null);
        assertEquals("", SettingUtil.getToken(context));
        SettingUtil.setPhone(context, null);
        assertNull(SettingUtil.getPhone(context));
    }
}
