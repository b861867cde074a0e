/*
 * Requests Android runtime permissions on behalf of Unity by adding a viewless Fragment that
 * carries the request in its arguments. A static requestPermissions posts to the UI thread, packs
 * the GameObject name, request code and permission names into a Bundle, and adds a new
 * PermissionProvider by tag. Its onCreateView restores those fields and asks only for permissions
 * not yet granted, then either sends OnFinish to the named GameObject at once or waits for
 * onRequestPermissionsResult to send it; both of those paths then remove the fragment.
 */
package pritario;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PermissionProvider extends Fragment 
{
	/**
	 * Bundle keys written by the static request methods and read back in onCreateView.
	 */
	final static String GAME_OBJECT = "GameObject";
	final static String REQUEST_CODE = "RequestCode";
	final static String PERMISSIONS = "Permissions";

	/**
	 * Filled from the arguments in onCreateView; requestCode is matched against the code delivered
	 * to onRequestPermissionsResult.
	 */
	String gameObject;
	int requestCode;
	String[] permissions;
	private static String LogTag = "PermissionProvider";



	/**
	 * Below API 23 it returns without adding a fragment, so no OnFinish is sent. Otherwise the
	 * fragment is added on the UI thread with no container, and since commit runs asynchronously,
	 * the permission check happens later in onCreateView.
	 */
	public static void requestPermissions(final String gameObject,final int requestCode,final String[] permissions)
	{
		//低于6.0无需动态申请权限
		if (!isMarshmallow())
		{
			Log.i(LogTag,"android sdk 低于 6.0");
			return;
		}
		else
		{
			Log.i(LogTag,"android sdk 大于 6.0");
		}

		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Bundle b = new Bundle();
					b.putString(GAME_OBJECT, gameObject);
					b.putInt(REQUEST_CODE, requestCode);
					b.putStringArray(PERMISSIONS, permissions);
					PermissionProvider provider = new PermissionProvider();
					provider.setArguments(b);

					UnityPlayer.currentActivity.getFragmentManager()
						.beginTransaction()
						.add(provider, PermissionProvider.class.getCanonicalName())
						.commit();
				}
			}); 
	}
	/**
	 * Without a GameObject or request code in the Bundle, the fragment reads null and 0 for them,
	 * so OnFinish targets a null name and results are matched against code 0.
	 */
	public static void requestPermissions(final String[] permissions)
	{
		//低于6.0无需动态申请权限
		if (!isMarshmallow())
		{
			Log.i(LogTag,"android sdk 低于 6.0");
			return;
		}
		else
		{
			Log.i(LogTag,"android sdk 大于 6.0");
		}

		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Bundle b = new Bundle();
					b.putStringArray(PERMISSIONS, permissions);
					PermissionProvider provider = new PermissionProvider();
					provider.setArguments(b);
					UnityPlayer.currentActivity.getFragmentManager()
						.beginTransaction()
						.add(provider, PermissionProvider.class.getCanonicalName())
						.commit();
				}
			}); 
	}

	//android 6.0
	public static boolean isMarshmallow()
	{
		Log.i(LogTag,"Android sdk int："+String.valueOf(Build.VERSION.SDK_INT));
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// Permission work starts here because this runs once the fragment is attached; the
		// returned view is the base class's default.
		Bundle b = getArguments();

		if (b != null)
		{
			gameObject = b.getString(GAME_OBJECT);
			requestCode = b.getInt(REQUEST_CODE);
			permissions = b.getStringArray(PERMISSIONS);
		}
		if (isMarshmallow())
		{
			CheckPermissions(permissions, requestCode);
		}
		else
		{
			//低于6.0默认有权限
			UnityPlayer.UnitySendMessage(this.gameObject, "OnFinish", String.valueOf(this.requestCode));
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@SuppressLint("NewApi")
	public void CheckPermissions(String[] permissions,int requestCode)
	{
		List<String> permissionList = new ArrayList<String>();
		// Only permissions that are not yet granted are requested. If every permission is already
		// granted, no request is made and OnFinish is sent at once.
		for (int i = 0; i < permissions.length; ++i)
		{
			Log.i("Permission", "checkSelfPermission:" + permissions[i] + " result:" + this.getActivity().checkSelfPermission(permissions[i]));
			if (this.getActivity().checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED)
			{
				permissionList.add(permissions[i]);
			}
		}
		//list转数组
		if (permissionList.size() > 0)
		{
			// permissions must be non-null. E.g. with CAMERA granted and RECORD_AUDIO not, only
			// RECORD_AUDIO is asked for, under the same requestCode.
			String[] permissionArray = new String[permissionList.size()];
			permissionList.toArray(permissionArray);
			for (int i = 0; i < permissionArray.length; i++)
			{
				Log.i("Permission", "requestPermission:" + permissionArray[i] + " result:" + this.getActivity().checkSelfPermission(permissionArray[i]));
			}
			// The Fragment's own requestPermissions, not the static method above, so the answer
			// arrives in this fragment's onRequestPermissionsResult.
			this.requestPermissions(permissionArray, requestCode);
		}
		else
		{
			UnityPlayer.UnitySendMessage(this.gameObject, "OnFinish", String.valueOf(requestCode));
			getFragmentManager().beginTransaction().remove(this).commit();
		}
	}
	
	//android 6.0后需要动态获得用户的权限
	public void CheckPermission(final String permission,int requestCode)
	{
		// Single-permission form: both rationale branches issue the same request, and after
		// sending OnFinish it does not remove the fragment.
		if (this.getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
		{
			// Permission is not granted
			//如果应用之前请求过此权限但用户拒绝了请求，此方法将返回 true。
			if (this.shouldShowRequestPermissionRationale(permission))
			{
				requestPermissions(new String[]{permission}, requestCode);
			}
			else
			{
				requestPermissions(new String[]{permission}, requestCode);
			}
		} 
		else
		{
			UnityPlayer.UnitySendMessage(this.gameObject, "OnFinish", String.valueOf(requestCode));
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results carrying any other request code are ignored. OnFinish is sent once the answer is
		// in, whether permissions were granted or denied, and the fragment is then removed.
		if (requestCode == this.requestCode && grantResults != null && permissions != null)
		{
			for (int index = 0; index < grantResults.length; ++index)
			{
				// If permission denied
				if (grantResults[index] != PackageManager.PERMISSION_GRANTED)
				{
					if (ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, permissions[index]))
					{
						// User rejected but not checked neverAskAgain, we should give a hint to user
					}
					else
					{
						// User rejected with neverAskAgain checked, we should guide user to settings
					}
				}
			}
			UnityPlayer.UnitySendMessage(gameObject, "OnFinish", String.valueOf(requestCode));
			getFragmentManager().beginTransaction().remove(this).commit();
		}
	}
}
