// Stand-in for OPPO's firmware class, which only OPPO phones carry (a device is not rebuilt).
// No package is listed until a test or the example names one. Not packed into the plug-in's jar.
package com.color.util;

import java.util.HashSet;
import java.util.Set;

public class ColorDisplayCompatUtils
{
	public static final Set<String> nonImmersiveAdjustPackages = new HashSet<String>();
	public static final Set<String> compatAdjustPackages = new HashSet<String>();

	private static final ColorDisplayCompatUtils instance = new ColorDisplayCompatUtils();

	public static ColorDisplayCompatUtils getInstance()
	{
		return instance;
	}

	public boolean shouldNonImmersiveAdjustForPkg(String packageName)
	{
		return nonImmersiveAdjustPackages.contains(packageName);
	}

	public boolean shouldCompatAdjustForPkg(String packageName)
	{
		return compatAdjustPackages.contains(packageName);
	}
}
