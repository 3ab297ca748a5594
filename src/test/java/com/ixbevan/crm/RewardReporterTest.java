/*
 * Checks the playtime report that IXCRMProxy.sendData sends through RewardReporter. The stub
 * CrmServer records each report's query string, which carries app id, channel, player, level, pay
 * and the minutes stored for the player; those stored minutes are reset after sending.
 */
package com.ixbevan.crm;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.CrmServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RewardReporterTest {
    @Test
    public void sendDataReportsLevelAmountAndStoredMinutesThenResetsThem() throws Exception {
        final SharedPreferences data = RuntimeEnvironment.getApplication().getSharedPreferences("ixbevan_crm_data", Context.MODE_PRIVATE);
        // Minutes are stored per player under the player id plus _time, so this 5 is what the
        // report sends as playtime.
        data.edit().putInt("p1_time", 5).commit();
        Activity activity = CrmTests.startGame("ch1", "p1");
        IXCRMProxy.getInstance().sendData(activity.getApplication(), "LV10", 648);
        CrmTests.waitFor(() -> !CrmServer.reports.isEmpty());
        assertEquals("aid=10001&channel=ch1&player=p1&level=LV10&pay=648&playtime=5", CrmServer.reports.get(0));
        CrmTests.waitFor(() -> data.getInt("p1_time", -1) == 0);
    }

    @Test
    public void aLevelWithSpacesIsSentEncoded() throws Exception {
        Activity activity = CrmTests.startGame("ch1", "p1");
        IXCRMProxy.getInstance().sendData(activity.getApplication(), "LV 10 VIP", 0);
        CrmTests.waitFor(() -> !CrmServer.reports.isEmpty());
        // Spaces in the level are sent as %20, not as +.
        assertEquals("aid=10001&channel=ch1&player=p1&level=LV%2010%20VIP&pay=0&playtime=0", CrmServer.reports.get(0));
        // Waits until the report task is cleared, so it cannot still be running when the next test
        // starts.
        CrmTests.waitFor(() -> CrmTests.field(RewardReporter.getInstance(), "mCurrentTask") == null);
    }

    @Test
    public void aLoginAsAnotherPlayerCountsThatPlayersMinutes() throws Exception {
        CrmTests.startGame("ch1", "p1");
        CrmTests.startGame("ch1", "p2");
        // After the second login, the minute counter's playerKey follows the latest player, p2.
        assertEquals("p2", CrmTests.<String>field(CrmTests.field(RewardReporter.getInstance(), "timer"), "playerKey"));
    }
}
