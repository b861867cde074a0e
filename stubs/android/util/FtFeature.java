// Stand-in for vivo's firmware class, which only vivo phones carry (a device is not rebuilt).
// The phone has no feature until a test or the example sets its bits. Not packed into the
// plug-in's jar.
package android.util;

public class FtFeature
{
	public static int features = 0;

	public static boolean isFeatureSupport(int feature)
	{
		return (features & feature) != 0;
	}
}
