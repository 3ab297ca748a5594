package com.ixbevan.login;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ixbevan.login.core.AccountAssist;
import com.ixbevan.login.core.LoginStorage;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The saved name list that auto-login and the account list read. */
@RunWith(RobolectricTestRunner.class)
public class LoginStorageTest {
    @Test
    public void namesAreMovedAndRemovedWholeNotByPrefix() {
        Context context = RuntimeEnvironment.getApplication();
        LoginStorage.saveLoginName(context, "acc");
        LoginStorage.saveLoginName(context, "acc2");
        LoginStorage.saveLoginName(context, "acc");
        assertEquals(Arrays.asList("acc", "acc2"), AccountAssist.getLoginNameList(context));
        LoginStorage.removeLoginName(context, "acc");
        assertEquals(Arrays.asList("acc2"), AccountAssist.getLoginNameList(context));
    }
}
