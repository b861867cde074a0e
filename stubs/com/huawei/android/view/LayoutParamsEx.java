// Stand-in for Huawei's firmware class, which only Huawei phones carry (a device is not rebuilt).
// Its notch flag is put on the wrapped LayoutParams as Android's own field for the same choice,
// layoutInDisplayCutoutMode. Not packed into the plug-in's jar.
package com.huawei.android.view;

import android.view.WindowManager;

public class LayoutParamsEx
{
	private static final int FLAG_NOTCH_SUPPORT = 0x00010000;

	private final WindowManager.LayoutParams layoutParams;

	public LayoutParamsEx(WindowManager.LayoutParams layoutParams)
	{
		this.layoutParams = layoutParams;
	}

	public void addHwFlags(int hwFlags)
	{
		if ((hwFlags & FLAG_NOTCH_SUPPORT) != 0)
		{
			layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
	}

	public void clearHwFlags(int hwFlags)
	{
		if ((hwFlags & FLAG_NOTCH_SUPPORT) != 0)
		{
			layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
		}
	}
}
