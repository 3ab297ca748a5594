/*
 * Robolectric tests of PayDialog shown over a plain activity, with a listener that records each
 * PayType it is given. They check the goods name and price text and that the two payment rows
 * behave as one choice. OK reports the checked type and closes the dialog, and OK with nothing
 * checked does nothing. Back reports PayType.NULL. A last test counts the process's open file
 * descriptors around repeated PropertyFileStore.incrementCount calls.
 */
package com.ixbevan.pay.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixbevan.pay.storage.PropertyFileStore;
import com.mivator.dianfengzhanjian.birui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {
    /**
     * Every PayType passed to the listener, in order; tests read the first.
     */
    private final List<PayDialog.PayType> chosen = new ArrayList<PayDialog.PayType>();
    private Activity activity;
    private PayDialog dialog;

    @Before
    public void showDialog() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The price 3000 is shown as "30.00": the amount divided by 100, with two decimals.
        dialog = new PayDialog(activity, "300钻石", 3000, new PayDialog.PayChoiceListener() {
            @Override
            public void onChoose(PayDialog.PayType payType) {
                chosen.add(payType);
            }
        });
        dialog.show();
    }

    private void click(int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void showsGoodsAndPriceInYuan() {
        assertEquals("300钻石", ((TextView) dialog.findViewById(R.id.com_ixbevan_dialog_content_goodsname)).getText().toString());
        assertEquals("30.00", ((TextView) dialog.findViewById(R.id.com_ixbevan_dialog_content_goodsprice)).getText().toString());
    }

    @Test
    public void okWithoutChoiceDoesNothing() {
        // With no row checked, OK reports nothing and the dialog stays open.
        click(R.id.com_ixbevan_dialog_ok);
        assertTrue(chosen.isEmpty());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void rowsCheckOneAndOkReportsIt() {
        CheckBox ali = (CheckBox) dialog.findViewById(R.id.com_ixbevan_dialog_content_alipay_check);
        CheckBox wx = (CheckBox) dialog.findViewById(R.id.com_ixbevan_dialog_content_wxpay_check);
        // Clicking a row checks its box, and checking the other box clears the first, so at most
        // one is checked when OK is pressed.
        click(R.id.com_ixbevan_dialog_alipay);
        assertTrue(ali.isChecked());
        click(R.id.com_ixbevan_dialog_content_wxpay_check);
        assertTrue(wx.isChecked());
        assertFalse(ali.isChecked());
        click(R.id.com_ixbevan_dialog_ok);
        assertEquals(PayDialog.PayType.WEIXINPAY, chosen.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void okReportsAlipayWhenChecked() {
        click(R.id.com_ixbevan_dialog_content_alipay_check);
        click(R.id.com_ixbevan_dialog_ok);
        assertEquals(PayDialog.PayType.ALIPAY, chosen.get(0));
    }

    @Test
    public void backReportsNull() {
        // Back closes the dialog and still calls the listener, with PayType.NULL.
        click(R.id.com_ixbevan_dialog_title_back);
        assertEquals(PayDialog.PayType.NULL, chosen.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theRecordsStoreClosesItsFiles() {
        // The entries of /proc/self/fd count this process's open descriptors, so this check relies
        // on Linux.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            PropertyFileStore.getInstance().incrementCount(activity, "time");
        }
        // Twenty increments may add fewer than 10 descriptors, so the store cannot leave one open
        // per call.
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }
}
