// Stand-in for Huawei's firmware class, which only Huawei phones carry (a device is not rebuilt).
// The phone has no notch until a test or the example sets one. Not packed into the plug-in's jar.
package com.huawei.android.util;

public class HwNotchSizeUtil
{
	public static boolean notch = false;
	public static int[] notchSize = new int[] {0, 0};

	public static boolean hasNotchInScreen()
	{
		return notch;
	}

	public static int[] getNotchSize()
	{
		return notchSize;
	}
}
