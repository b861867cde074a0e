/*
 * Checks the notch handling by setting what the phone's firmware reports through static fields,
 * choosing the phone's maker, and calling NotchSupport's static methods. Results are read either
 * from the window's layoutInDisplayCutoutMode or from the messages the game would receive,
 * collected under the log tag "Unity". The setUp resets that shared static state and points
 * UnityPlayer.currentActivity at a fresh activity, which the calls under test use. Adaptation
 * tests keep one order: set firmware state, set the maker, start adaptation, then read the log.
 */
package pritario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.FtFeature;
import android.view.Window;
import android.view.WindowManager;

import com.color.util.ColorDisplayCompatUtils;
import com.huawei.android.util.HwNotchSizeUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

// A 360dp x 640dp screen at xhdpi: 720 pixels wide, with a status bar of 24dp = 48 pixels.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotchSupportTest
{
	/**
	 * System feature name that the package manager reports for OPPO's notch; without it the OPPO
	 * path sends nothing, as the second test shows.
	 */
	private static final String OPPO_NOTCH = "com.oppo.feature.screen.heteromorphism";
	private static final int SHORT_EDGES = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
	private static final int DEFAULT = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;

	private Activity activity;

	@Before
	public void setUp()
	{
		// Runs the activity through its full start-up, so it has a window and a package manager
		// before any plug-in call.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		// Static fields outlive a single test, so each test starts with no notch, no feature bits
		// and no listed packages.
		HwNotchSizeUtil.notch = false;
		HwNotchSizeUtil.notchSize = new int[] {0, 0};
		FtFeature.features = 0;
		ColorDisplayCompatUtils.nonImmersiveAdjustPackages.clear();
		ColorDisplayCompatUtils.compatAdjustPackages.clear();
	}

	// What the game received, as the Unity stand-in logged it.
	static List<String> unityMessages()
	{
		List<String> messages = new ArrayList<String>();
		// Messages come back in logging order, so a list comparison also checks the order of
		// sends.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
		{
			messages.add(item.msg);
		}
		return messages;
	}

	private static void startAs(String maker)
	{
		// Each call appends to the same log, so a second start in one test adds to, rather than
		// replaces, what earlier starts sent.
		ShadowBuild.setManufacturer(maker);
		NotchSupport.StartNotchAdapt();
	}

	@Test
	public void oppoWithNotchSendsStatusBarHeightUnlessItsPackageIsAdjusted()
	{
		shadowOf(activity.getPackageManager()).setSystemFeature(OPPO_NOTCH, true);
		startAs("oppo");
		// The single argument is the status bar height in pixels.
		assertEquals(Arrays.asList("NotchAdapt.OnNotchAdapt(48)"), unityMessages());

		ColorDisplayCompatUtils.nonImmersiveAdjustPackages.add(activity.getPackageName());
		startAs("OPPO");
		// The count stays at one: once the app's package is listed for non-immersive adjustment,
		// the second start adds no message.
		assertEquals(1, unityMessages().size());
	}

	@Test
	public void oppoWithoutNotchFeatureXiaomiAndOtherMakersSendNothing()
	{
		ShadowSystemProperties.override("ro.miui.notch", "1");
		// The 0x20 bit is set, yet no vivo maker is named, so no path reads it.
		FtFeature.features = 0x20;
		startAs("OPPO");
		startAs("Xiaomi");
		startAs("samsung");
		assertTrue(unityMessages().isEmpty());
	}

	@Test
	public void huaweiClearsTheNotchFlagAndTheFirstMatchingMakerWins()
	{
		Window window = activity.getWindow();
		// Sets the flag first so that its clearing to DEFAULT can be seen below.
		NotchSupport.setFullScreenWindowLayoutInDisplayCutout(window);
		HwNotchSizeUtil.notch = true;
		shadowOf(activity.getPackageManager()).setSystemFeature(OPPO_NOTCH, true);
		// The maker name holds both "HUAWEI" and "OPPO"; only the Huawei path runs, so the OPPO
		// feature yields no message.
		startAs("HUAWEI OPPO");
		assertEquals(DEFAULT, window.getAttributes().layoutInDisplayCutoutMode);
		assertTrue(unityMessages().isEmpty());
	}

	@Test
	public void vivoSendsHeightAndWidthOnlyWithTheNotchFeature()
	{
		// Bit 0x08 alone sends nothing; 0x28 adds the 0x20 bit and the message appears.
		FtFeature.features = 0x08;
		startAs("vivo");
		assertTrue(unityMessages().isEmpty());

		FtFeature.features = 0x28;
		startAs("VIVO");
		// Height and width are joined by "|": 48 pixels high, 720 wide.
		assertEquals(Arrays.asList("NotchAdapt.OnNotchAdaptByPixels(48|720)"), unityMessages());
	}

	@Test
	public void pixelsWidthIsTheScreenWidth()
	{
		assertEquals(720, NotchSupport.GetPixelsWidth());
	}

	@Test
	public void androidPAdaptationLetsTheWindowUseTheShortEdges()
	{
		NotchSupport.androidPAdaptation();
		// Runs work posted to the main thread; the assertion below expects the mode only after
		// that work has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SHORT_EDGES, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
	}

	@Test
	public void huaweiQueriesReadTheFirmwareAndDefaultToNoNotch()
	{
		assertFalse(NotchSupport.HasNotchInScreen_huawei());
		// With nothing reported, the size is the firmware's default pair.
		assertArrayEquals(new int[] {0, 0}, NotchSupport.getNotchSize_huawei());

		HwNotchSizeUtil.notch = true;
		HwNotchSizeUtil.notchSize = new int[] {540, 80};
		assertTrue(NotchSupport.HasNotchInScreen_huawei());
		assertArrayEquals(new int[] {540, 80}, NotchSupport.getNotchSize_huawei());
	}

	@Test
	public void huaweiWindowFlagIsSetAndClearedAndANullWindowIsIgnored()
	{
		Window window = activity.getWindow();
		NotchSupport.setFullScreenWindowLayoutInDisplayCutout(window);
		assertEquals(SHORT_EDGES, window.getAttributes().layoutInDisplayCutoutMode);
		NotchSupport.setNotFullScreenWindowLayoutInDisplayCutout(window);
		assertEquals(DEFAULT, window.getAttributes().layoutInDisplayCutoutMode);

		// The test passes only if neither call throws for a null window.
		NotchSupport.setFullScreenWindowLayoutInDisplayCutout(null);
		NotchSupport.setNotFullScreenWindowLayoutInDisplayCutout(null);
	}

	@Test
	public void xiaomiHasANotchOnlyWhenItsPropertyIsExactlyOne()
	{
		// With the property unset the answer is false; "0" is also false, and only "1" gives true.
		assertFalse(NotchSupport.HasNotchInScreen_xiaomi(activity));
		ShadowSystemProperties.override("ro.miui.notch", "0");
		assertFalse(NotchSupport.HasNotchInScreen_xiaomi(activity));
		ShadowSystemProperties.override("ro.miui.notch", "1");
		assertTrue(NotchSupport.HasNotchInScreen_xiaomi(activity));
	}

	@Test
	public void notchHeightsAreTheStatusBarHeightInPixels()
	{
		// The Xiaomi, vivo and OPPO heights all give the same status bar value.
		assertEquals(48, NotchSupport.getNotchSize_xiaomi(activity));
		assertEquals(48, NotchSupport.getNotchSize_vivo(activity));
		assertEquals(48, NotchSupport.getNotchSize_oppo(activity));
	}

	@Test
	public void oppoPackageQueriesAnswerForListedPackagesOnlyAndFalseOnFailure()
	{
		ColorDisplayCompatUtils.nonImmersiveAdjustPackages.add("a.game");
		ColorDisplayCompatUtils.compatAdjustPackages.add("b.game");
		assertTrue(NotchSupport.shouldNonImmersiveAdjustForPkg("a.game"));
		assertFalse(NotchSupport.shouldNonImmersiveAdjustForPkg("b.game"));
		assertTrue(NotchSupport.shouldCompatAdjustForPkg("b.game"));
		assertFalse(NotchSupport.shouldCompatAdjustForPkg("a.game"));
		// A null package name gives false from both queries rather than an exception.
		assertFalse(NotchSupport.shouldNonImmersiveAdjustForPkg(null));
		assertFalse(NotchSupport.shouldCompatAdjustForPkg(null));
	}
}
