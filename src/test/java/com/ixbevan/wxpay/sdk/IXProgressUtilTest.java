/*
 * Robolectric tests of the dialogs built from the wxpay asset pack: the IXProgressUtil progress
 * dialog, the IXDialogUtil prompt, and ButtonStyleFactory drawables at xhdpi. ButtonStyleFactory
 * and DrawableLoader keep their first context and density in statics, so setUp clears them by
 * reflection before each test builds its activity. Views are located with a recursive collector
 * over the dialog's view tree. Callback calls are recorded as strings in calls and compared in
 * order.
 */
package com.ixbevan.wxpay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 8: the progress and prompt dialogs that pay uses, drawn from the wxpay asset pack. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IXProgressUtilTest {
	/**
	 * Each callback call as a string, in the order made, so order is checked too.
	 */
	private final List<String> calls = new ArrayList<String>();
	private Activity activity;

	/** The loaders keep their first context and density in statics; start each test afresh. */
	static void resetStatics() throws Exception {
		// Each row holds a class, a static field name and the value to restore: instance goes back
		// to null and screenDensity back to 0.
		for (Object[] f : new Object[][] {{ButtonStyleFactory.class, "instance", null},
				{DrawableLoader.class, "screenDensity", 0}}) {
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, f[2]);
		}
	}

	/**
	 * Adds root and then its descendants in depth-first order, so get(0) is the first match in
	 * that order.
	 */
	static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), type, found);
		}
		return found;
	}

	@Before
	public void setUp() throws Exception {
		// The reset has to come before the activity is built, so the loaders pick up this test's
		// context and density.
		resetStatics();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void progressShowsMessageBackCancelsAndDismissCloses() {
		Dialog shown = IXProgressUtil.show(activity, "msg", new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				calls.add("cancel");
			}
		});
		assertTrue(shown.isShowing());
		View content = ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		// The dialog's first content view is drawn with a nine-patch background.
		assertTrue(content.getBackground() instanceof NinePatchDrawable);
		assertEquals("msg", views(content, TextView.class, new ArrayList<TextView>()).get(0).getText().toString());
		// With a cancel listener, back cancels once and closes the dialog.
		shown.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[cancel]", calls.toString());
		assertFalse(shown.isShowing());

		// With a null listener, back leaves the dialog open; only dismiss closes it.
		Dialog again = IXProgressUtil.show(activity, "msg", null);
		again.onBackPressed();
		assertTrue(again.isShowing());
		IXProgressUtil.dismiss(again);
		assertFalse(again.isShowing());
	}

	@Test
	public void promptConfirmsWithOkAndCancelsWithBack() {
		IXDialogUtil.ConfirmCallback callback = new IXDialogUtil.ConfirmCallback() {
			public void onConfirm() {
				calls.add("ok");
			}

			public void onCancel() {
				calls.add("back");
			}
		};
		Dialog first = IXDialogUtil.show(activity, "title", "message", callback);
		// The first Button in the decor view's tree is the confirm button.
		Button ok = views(first.getWindow().getDecorView(), Button.class, new ArrayList<Button>()).get(0);
		assertEquals("确定", ok.getText().toString());
		ok.performClick();
		IXDialogUtil.dismiss(first);
		// A second prompt closed by back calls onCancel, so the record reads [ok, back].
		IXDialogUtil.show(activity, "title", "message", callback).onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[ok, back]", calls.toString());
	}

	/** Each density has its table: at xhdpi every id reads its own entry of the pack. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void packEntriesLoadAtXhdpi() {
		// Built after the reset, so it loads from the xhdpi table of the pack.
		ButtonStyleFactory styles = ButtonStyleFactory.getInstance(activity);
		int[] icons = {0x04000001, 0x04000002, 0x04000003, 0x04000004, 0x04000005};
		int[] colours = {0xFFF09A28, 0xFF2A8FE0, 0xFF3CB034, 0xFF9050C0, 0xFF4A90D9};
		for (int i = 0; i < icons.length; i++) {
			// A pixel a quarter across and three quarters down must equal the colour at the same
			// index, so each id reads its own entry and not a shared one.
			Bitmap bitmap = ((BitmapDrawable) styles.getDrawable(icons[i])).getBitmap();
			assertEquals(colours[i], bitmap.getPixel(bitmap.getWidth() / 4, bitmap.getHeight() * 3 / 4));
		}
		for (int id : new int[] {0x0C000000, 0x000C0006, 0x000C0007, 0x000C0008}) {
			// Each of these ids must load as a NinePatchDrawable.
			assertTrue(styles.getDrawable(id) instanceof NinePatchDrawable);
		}
	}
}
