/*
 * Static ARGB colors for back bar and detail button, overwritten by IXCPSProxy.
 */
package com.ixbevan.cps;

public class ThemeColors {
	public static int actionBarColor = 0xff262626;
	public static int actionBarPressedColor = 0xff459e4a;
	public static int detailButtonColor = 0xff4cab51;
	public static int detailButtonPressedColor = 0xff39823d;

}
