/*
 * Starts PermissionProvider's permission requests against a test activity, catches the request
 * intent it starts, answers it as the system would, and checks the OnFinish messages logged for
 * the game. Each test keeps one order: request, idle the main looper so the provider fragment
 * runs, take the started intent, then answer it. The answer travels back through the activity's
 * result path to the fragment, found by its class-name tag, which then logs through
 * UnityPlayer.UnitySendMessage.
 */
package pritario;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static pritario.NotchSupportTest.unityMessages;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionProviderTest
{
	/**
	 * Standard extra keys of Android's permission request intent; the answer copies the names from
	 * the request so that results line up with them.
	 */
	private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
	private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

	private Activity activity;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
	}

	// Lets the added fragment run and takes the permission request that it started, if any.
	private Intent takeRequest()
	{
		// Queued fragment work runs only when the looper is idled; without this no request would
		// be recorded yet.
		shadowOf(Looper.getMainLooper()).idle();
		// Gives null when nothing was started, as when every permission is already granted.
		return shadowOf(activity).getNextStartedActivity();
	}

	// The player's answer to the request, as the system hands it back.
	static void answer(Activity activity, Intent request, int... results)
	{
		Intent data = new Intent();
		data.putExtra(NAMES, request.getStringArrayExtra(NAMES));
		// Results pair with names by position, so callers pass one result per requested name.
		data.putExtra(RESULTS, results);
		// Delivers the result under the request's own code, which the fragment compares with the
		// code it asked with.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
	}

	private PermissionProvider provider()
	{
		// Finds the provider by the tag equal to its canonical class name; it is null until a
		// request has added it and the looper has run.
		return (PermissionProvider) activity.getFragmentManager().findFragmentByTag(PermissionProvider.class.getCanonicalName());
	}

	@Test
	public void requestAsksOnlyForMissingPermissionsAndReportsTheAnswerOnce()
	{
		shadowOf(activity.getApplication()).grantPermissions(CAMERA);
		PermissionProvider.requestPermissions("GameObject", 1, new String[] {CAMERA, RECORD_AUDIO, READ_CONTACTS});
		Intent request = takeRequest();
		// CAMERA was granted beforehand, so only the two missing permissions are asked for.
		assertArrayEquals(new String[] {RECORD_AUDIO, READ_CONTACTS}, request.getStringArrayExtra(NAMES));

		answer(activity, request, PERMISSION_DENIED, PERMISSION_DENIED);
		// Both were denied, yet OnFinish(1) is sent once: the message reports that the request
		// finished, not what was granted.
		assertEquals(Arrays.asList("GameObject.OnFinish(1)"), unityMessages());
	}

	@Test
	public void grantedPermissionsFinishAtOnceAndOtherRequestCodesAreIgnored()
	{
		shadowOf(activity.getApplication()).grantPermissions(CAMERA);
		PermissionProvider.requestPermissions("GameObject", 1, new String[] {CAMERA});
		// Every permission is held, so no request starts and OnFinish arrives at once.
		assertNull(takeRequest());
		assertEquals(Arrays.asList("GameObject.OnFinish(1)"), unityMessages());

		PermissionProvider.requestPermissions("GameObject", 2, new String[] {RECORD_AUDIO});
		Intent request = takeRequest();
		// Code 3 does not match the pending code 2, so this call logs nothing; only the real
		// answer adds OnFinish(2).
		provider().onRequestPermissionsResult(3, new String[] {RECORD_AUDIO}, new int[] {PERMISSION_DENIED});
		answer(activity, request, PERMISSION_GRANTED);
		assertEquals(Arrays.asList("GameObject.OnFinish(1)", "GameObject.OnFinish(2)"), unityMessages());
	}

	@Test
	public void requestWithoutGameObjectReportsRequestCodeZero()
	{
		PermissionProvider.requestPermissions(new String[] {CAMERA});
		answer(activity, takeRequest(), PERMISSION_DENIED);
		// This overload passes no game object and code 0; string concatenation turns the null
		// object into "null".
		assertEquals(Arrays.asList("null.OnFinish(0)"), unityMessages());
	}

	@Test
	public void checkPermissionReportsAGrantedOneAndAsksForAMissingOne()
	{
		shadowOf(activity.getApplication()).grantPermissions(CAMERA);
		PermissionProvider.requestPermissions("GameObject", 1, new String[] {RECORD_AUDIO});
		// Taking the request makes the provider fragment exist for the calls below; the request is
		// never answered.
		takeRequest();

		// CAMERA is held, so OnFinish(4) is logged at once without a new request.
		provider().CheckPermission(CAMERA, 4);
		assertEquals(Arrays.asList("GameObject.OnFinish(4)"), unityMessages());
		provider().CheckPermission(READ_CONTACTS, 4);
		// A missing permission starts a new request holding only that name.
		assertArrayEquals(new String[] {READ_CONTACTS}, takeRequest().getStringArrayExtra(NAMES));
	}
}
