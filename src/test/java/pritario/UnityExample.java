package pritario;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.FtFeature;

import com.huawei.android.util.HwNotchSizeUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * The start: does Unity's part and no more. It makes the activity that Unity's player would make,
 * calls the plug-in as a game's scripts would, and each UnitySendMessage that comes back is logged
 * under the tag "Unity". The phone's maker is the system property "maker"; its firmware reports a
 * notch, and the player denies the permission asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample
{
	@Test
	public void run()
	{
		if (System.getProperty("maker") != null)
		{
			ShadowBuild.setManufacturer(System.getProperty("maker"));
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		HwNotchSizeUtil.notch = true;
		FtFeature.features = 0x20;
		shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);

		NotchSupport.androidPAdaptation();
		NotchSupport.StartNotchAdapt();
		System.out.println("window layoutInDisplayCutoutMode: " + activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
		System.out.println("GetPixelsWidth: " + NotchSupport.GetPixelsWidth());
		PermissionProvider.requestPermissions("GameObject", 1, new String[] {Manifest.permission.CAMERA});

		shadowOf(Looper.getMainLooper()).idle();
		PermissionProviderTest.answer(activity, shadowOf(activity).getNextStartedActivity(), PackageManager.PERMISSION_DENIED);
	}
}
