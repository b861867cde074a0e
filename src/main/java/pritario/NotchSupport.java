/*
 * Works out the device's manufacturer type and applies a matching notch (display cutout)
 * adjustment, in some branches reporting a height to Unity. StartNotchAdapt is the entry point: it
 * reads Build.MANUFACTURER, maps it to an AndroidPhoneType by substring match, then dispatches on
 * UnityPlayer.currentActivity. The HuaWei branch only changes a window flag; the OPPO and VIVO
 * branches read the status_bar_height dimension and send it with UnitySendMessage to a GameObject
 * named NotchAdapt. Each reflective probe catches its exceptions and falls back to false, zeros or
 * a log line, so a device without the looked-up class simply takes the no-notch path.
 */
package pritario;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class NotchSupport
{
	private static String LogTag = "NotchSupport";
	
	/**
	 * Used only as the argument to the reflective addHwFlags and clearHwFlags calls below.
	 */
	public static final int FLAG_NOTCH_SUPPORT = 0x00010000;
	/**
	 * Settings.Secure key read by huaweiNotchAdaptation; only a stored 1 lets the report through,
	 * and a missing key reads as the default 0.
	 */
	public static final String DISPLAY_NOTCH_STATUS = "display_notch_staus";
	
	/**
	 * NONE covers any manufacturer string containing none of the four names; StartNotchAdapt has
	 * no case for it and does nothing.
	 */
	public enum AndroidPhoneType
	{
		NONE, HuaWei, XiaoMi, OPPO, VIVO
	}

	private static final int notchHeight = 50;
	
	private static String GetManufacturer()
	{
		String manufacturer = Build.MANUFACTURER;
		Log.i(LogTag,"手机制造商"+manufacturer);
		return manufacturer;
	}
	
	/**
	 * Upper-cases first so the match ignores case, then tests substrings in a fixed order where
	 * the first hit wins; e.g. "Xiaomi" becomes "XIAOMI" and yields XiaoMi. phoneName must not be
	 * null.
	 */
	private static AndroidPhoneType GetAndroidPhoneType(String phoneName)
	{
		AndroidPhoneType phoneType = AndroidPhoneType.NONE;
		String phoneUpperModel = phoneName.toUpperCase();
		Log.i(LogTag,"phoneUpperModel:"+phoneUpperModel);
		if (phoneUpperModel.contains("HUAWEI"))
		{
			phoneType = AndroidPhoneType.HuaWei;
		}
		else if (phoneUpperModel.contains("XIAOMI"))
		{
			phoneType = AndroidPhoneType.XiaoMi;
		}
		else if (phoneUpperModel.contains("OPPO"))
		{
			phoneType = AndroidPhoneType.OPPO;
		}
		else if (phoneUpperModel.contains("VIVO"))
		{
			phoneType = AndroidPhoneType.VIVO;
		}
		
		Log.i(LogTag,"type:"+phoneType);

		return phoneType;
	}

	/**
	 * UnityPlayer.currentActivity must already be set, since the HuaWei, OPPO and VIVO branches
	 * read it. HuaWei clears the notch flag on the window and sends nothing to Unity, XiaoMi does
	 * nothing, and OPPO and VIVO may send a height.
	 */
	public static void StartNotchAdapt()
	{
		String name = GetManufacturer();
		AndroidPhoneType type = GetAndroidPhoneType(name);

		switch (type)
		{
		case HuaWei:
			NotchSupport.setNotFullScreenWindowLayoutInDisplayCutout(UnityPlayer.currentActivity.getWindow());
			break;
		case XiaoMi:
			break;
		case OPPO:
			oppoNotchAdaptation(UnityPlayer.currentActivity);
			break;
		case VIVO:
			vivoNotchAdaptation(UnityPlayer.currentActivity);
			break;
		}
	}
	
    /**
     * Fills a fresh DisplayMetrics from the default display and returns only the width in pixels;
     * the height is just logged. vivoNotchAdaptation sends this width along with the notch size.
     */
    @SuppressLint("NewApi") public static int GetPixelsWidth()
    {
        DisplayMetrics dm = new DisplayMetrics();
        UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
    	Log.i(LogTag,"screenWidth:"+screenWidth+",screenHeight:"+screenHeight);
        return screenWidth;
    }
	
    // Android P刘海屏适配方式
    public static void androidPAdaptation()
    {
        Activity activity = UnityPlayer.currentActivity;
        final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The attributes object is fetched on the calling thread, but the cutout mode is set and
        // reapplied inside a Runnable on the UI thread, so the window is changed on the thread
        // that owns it. SHORT_EDGES lets content extend into the cutout along the short screen
        // edges.
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                activity.getWindow().setAttributes(lp);
            }
        });
    }
    
    //华为刘海屏适配方式
	private static void huaweiNotchAdaptation(Context context)
	{
		if (HasNotchInScreen_huawei())
		{
			int[] notchSize = getNotchSize_huawei();
			int mIsNotchSwitchOpen = Settings.Secure.getInt(context.getContentResolver(), DISPLAY_NOTCH_STATUS, 0);
			Log.i(LogTag,notchSize[0]+"|"+notchSize[1]+",mIsNotchSwitchOpen:"+mIsNotchSwitchOpen);
			// Reports only when both the probe finds a notch and the setting reads 1; the second
			// slot of the size array is what goes to Unity, as a decimal string.
			if (mIsNotchSwitchOpen == 1)
			{
				UnityPlayer.UnitySendMessage("NotchAdapt", "OnNotchAdapt", String.valueOf(notchSize[1]));
				Log.i(LogTag,"是刘海屏:"+notchSize[1]);
			}

		}
		else
		{
			Log.i(LogTag,"不是刘海屏");
		}
	}
	
	public static boolean HasNotchInScreen_huawei()
	{
		boolean ret = false;
		try
		{
			ClassLoader cl = UnityPlayer.currentActivity.getClassLoader();
			// Loaded through the activity's class loader; where the class is absent the
			// ClassNotFoundException branch leaves ret false.
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
			// The Class object is passed as receiver, which works only for a static method;
			// otherwise invoke throws and ret stays false. The result is compared through its
			// string form, so anything printing as "true" in any case counts.
			Object hasNotch = get.invoke(HwNotchSizeUtil);
			if (hasNotch != null)
			{
				ret = hasNotch.toString().toUpperCase().equals("TRUE");
			}
		}
		catch (ClassNotFoundException e)
		{
			Log.e(LogTag, "hasNotchInScreen ClassNotFoundException");
		}
		catch (NoSuchMethodException e)
		{
			Log.e(LogTag, "hasNotchInScreen NoSuchMethodException");
		}
		catch (Exception e)
		{
			Log.e(LogTag, "hasNotchInScreen Exception");
		}
		finally
		{
			// Returning from finally makes every path return ret, and also discards any Throwable
			// the catches above did not match.
			return ret;
		}
	}

	public static int[] getNotchSize_huawei()
	{
		// Defaults to {0, 0} so both slots can be read when reflection fails; if the returned
		// value is not an int array, the cast throws, the catch runs, and the default is kept.
		int[] ret = new int[] {0, 0};
		try
		{
			ClassLoader cl = UnityPlayer.currentActivity.getClassLoader();
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("getNotchSize");
			ret = (int[]) get.invoke(HwNotchSizeUtil);
		}
		catch (ClassNotFoundException e)
		{
			Log.e(LogTag, "getNotchSize ClassNotFoundException");
		}
		catch (NoSuchMethodException e)
		{
			Log.e(LogTag, "getNotchSize NoSuchMethodException");
		}
		catch (Exception e)
		{
			Log.e(LogTag, "getNotchSize Exception");
		}
		finally
		{
			return ret;
		}
	}

	/**
	 * 设置应用窗口在华为刘海屏手机使用刘海区
	 */
	public static void setFullScreenWindowLayoutInDisplayCutout(Window window)
	{
		if (window == null)
		{
			return;
		}
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		try
		{
			// Wraps the window's LayoutParams in LayoutParamsEx, found by name, and calls
			// addHwFlags with FLAG_NOTCH_SUPPORT; where the class is missing only a log line
			// results.
			Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
			Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
			Object layoutParamsExObj = con.newInstance(layoutParams);
			Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
			method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
		}
		catch (ClassNotFoundException e)
		{
			Log.e(LogTag, "hw add notch screen flag Exception");
		}
		catch (Exception e)
		{
			Log.e(LogTag, "hw add notch screen flag other Exception");
		}

	}

	/**
	 * 设置应用窗口不在华为刘海屏手机使用刘海区
	 */
	public static void setNotFullScreenWindowLayoutInDisplayCutout(Window window)
	{
		if (window == null)
		{
			return;
		}
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		try
		{
			// Same reflective path as setFullScreenWindowLayoutInDisplayCutout but calls
			// clearHwFlags; this is the one StartNotchAdapt uses for HuaWei.
			Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
			Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
			Object layoutParamsExObj = con.newInstance(layoutParams);
			Method method = layoutParamsExCls.getMethod("clearHwFlags", int.class);
			method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
		}
		catch (ClassNotFoundException e)
		{
			Log.e(LogTag, "hw clear notch screen flag Exception");
		}
		catch (Exception e)
		{
			Log.e(LogTag, "hw clear notch screen flag other Exception");
		}

	}

	//小米刘海屏适配方式
	@SuppressLint("NewApi")
	private static void xiaomiNotchAdaptation(Context context)
	{
		if (HasNotchInScreen_xiaomi(context))
		{
			// A force_black global setting of 1 suppresses the report, and a missing key reads as
			// 0 and lets it through. The height sent is the status bar height from
			// getNotchSize_xiaomi.
			if (Settings.Global.getInt(context.getContentResolver(), "force_black", 0) != 1)
			{
				int notchHeight = getNotchSize_xiaomi(context);
				UnityPlayer.UnitySendMessage("NotchAdapt", "OnNotchAdapt", String.valueOf(notchHeight));
				Log.i(LogTag,"是刘海屏:"+notchHeight);
			}
		}
		else
		{
			Log.i(LogTag,"不是刘海屏");
		}
	}

	private static void setNotFullScreenWindowLayoutInDisplayCutout_xiaomi()
	{
		
	}
	
	public static boolean HasNotchInScreen_xiaomi(Context context)
	{
		boolean ret = false;
		try
		{
			ClassLoader cl = context.getClassLoader();
			// Calls SystemProperties.get(String) by reflection with the key ro.miui.notch; only a
			// returned string equal to "1" counts as a notch, and any other value or failure gives
			// false.
			Class SystemProperties = cl.loadClass("android.os.SystemProperties");
			//参数类型
			Class[] typeArgs = new Class[1];
			typeArgs[0] = String.class;
			//参数
			Object[] valueArgs = new Object[1];
			valueArgs[0] = "ro.miui.notch";
			Method text = SystemProperties.getMethod("get", typeArgs);
			Object hasNotch = text.invoke(SystemProperties, valueArgs);
			if (hasNotch != null)
			{
				 ret = "1".equals(hasNotch);
			}
		}
		catch (ClassNotFoundException e)
		{
			Log.e(LogTag, "hasNotchInScreen ClassNotFoundException");
		}
		catch (NoSuchMethodException e)
		{
			Log.e(LogTag, "hasNotchInScreen NoSuchMethodException");
		}
		catch (Exception e)
		{
			Log.e(LogTag, "hasNotchInScreen Exception");
		}
		finally
		{
			return ret;
		}
	}

	//获取刘海高度
	public static int getNotchSize_xiaomi(Context context)
	{
		int result = 0;
		// getIdentifier returns 0 when no such resource exists, so the guard keeps the result 0
		// rather than looking up an invalid id. getDimensionPixelSize converts to whole pixels for
		// the current density, e.g. 24dp at density 3.0 gives 72.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	private static void vivoNotchAdaptation(Context context)
	{
		if (HasNotchInScreen_vivo(context))
		{
			int notchSize = getNotchSize_vivo(context);
			int width = GetPixelsWidth();
			// Sends OnNotchAdaptByPixels instead of OnNotchAdapt, packing height and screen width
			// into one string split by '|', e.g. a 72 px height on a 1080 px wide screen sends
			// "72|1080".
			UnityPlayer.UnitySendMessage("NotchAdapt", "OnNotchAdaptByPixels", String.valueOf(notchSize) + "|" + String.valueOf(width));
			Log.i(LogTag,"是刘海屏:"+notchSize);
		}
		else
		{
			Log.i(LogTag,"不是刘海屏");
		}
	}
	
	// vivo刘海区域对应statusbar高度

	private static final int NOTCH_IN_SCREEN_VIVO = 0x00000020;//是否有刘海

	private static final int ROUNDED_IN_SCREEN_VIVO = 0x00000008;//是否有圆角
	
	private static boolean HasNotchInScreen_vivo(Context context)
	{
		boolean ret = false;
		try
		{
			ClassLoader cl = context.getClassLoader();
			Class FtFeature = cl.loadClass("android.util.FtFeature");
			Method get = FtFeature.getMethod("isFeatureSupport", int.class);
			// Asks FtFeature.isFeatureSupport about the NOTCH_IN_SCREEN_VIVO bit through a static
			// reflective call; as in the other probes, the answer is read through its string form
			// and any failure leaves false.
			Object hasNotch = get.invoke(FtFeature, NOTCH_IN_SCREEN_VIVO);
			if (hasNotch != null)
			{
				ret = hasNotch.toString().toUpperCase().equals("TRUE");
			}
		}
		catch (ClassNotFoundException e)
		{
			Log.e(LogTag, "hasNotchInScreen ClassNotFoundException");
		}
		catch (NoSuchMethodException e)
		{
			Log.e(LogTag, "hasNotchInScreen NoSuchMethodException");
		}
		catch (Exception e)
		{
			Log.e(LogTag, "hasNotchInScreen Exception");
		}
		finally
		{
			return ret;
		}
	}

	public static int getNotchSize_vivo(Context context)
	{
		int result = 0;
		// Same status_bar_height lookup as getNotchSize_xiaomi, with the same 0 result when the
		// resource is missing.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	 
	// OPPO刘海区域对应statusbar高度
	private static void oppoNotchAdaptation(Context context)
	{
		// Detection here uses a package manager feature check, so no reflection is needed to learn
		// whether a notch exists.
		if (context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism"))//是否带有刘海屏标识
		{

			String packageName = context.getPackageName();
			// A false answer is what triggers the report, and the query also answers false when
			// its reflection fails, so the height is still sent wherever the feature flag is
			// present.
			boolean isSupportNotch = shouldNonImmersiveAdjustForPkg(packageName);
			if (!isSupportNotch)//此APP需要刘海屏适配
			{
				int notchHeight = getNotchSize_oppo(context);
				UnityPlayer.UnitySendMessage("NotchAdapt", "OnNotchAdapt", String.valueOf(notchHeight));
				Log.i(LogTag,"oppo是刘海屏:"+notchHeight+",packageName:"+packageName+",isSupportNotch:"+isSupportNotch);
			}
		}
		else
		{
			Log.i(LogTag,"不是刘海屏"); 
		}
	}

	public static int getNotchSize_oppo(Context context)
	{
		int result = 0;
		// Same status_bar_height lookup as the other getNotchSize methods.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	/**
	* 是否支持异型屏
	*/
	public static boolean shouldNonImmersiveAdjustForPkg(String packageName)
	{
		Object obj = null;
	    try
	    {
	        // Gets the singleton through the static getInstance with a null receiver, then queries
	        // it for this package. A null packageName throws at getClass inside the try and yields
	        // false; only a result whose string form equals "true" ignoring case gives true.
	        Class<?> clazz = Class.forName("com.color.util.ColorDisplayCompatUtils");
	        Object instance = clazz.getMethod("getInstance").invoke(null);
	        Method shouldNonImmersiveAdjustForPkg = clazz.getMethod("shouldNonImmersiveAdjustForPkg", packageName.getClass());
	        obj = shouldNonImmersiveAdjustForPkg.invoke(instance, packageName);
	        Log.i(LogTag, "shouldNonImmersiveAdjustForPkg object:" + obj);
	    }catch (Exception e){
	    	e.printStackTrace();
	    }
	
	    if(obj != null){
	        String ret = obj.toString();
	        Log.i(LogTag, "shouldNonImmersiveAdjustForPkg object str:" + ret);
	        if("true".equalsIgnoreCase(ret)){
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	* 是否做了区域兼容
	*/
	public static boolean shouldCompatAdjustForPkg(String packageName)
	{
		Object obj = null;
	    try
	    {
	        // Same reflective path as shouldNonImmersiveAdjustForPkg, querying
	        // shouldCompatAdjustForPkg instead.
	        Class<?> clazz = Class.forName("com.color.util.ColorDisplayCompatUtils");
	        Object instance = clazz.getMethod("getInstance").invoke(null);
	        Method shouldCompatAdjustForPkg = clazz.getMethod("shouldCompatAdjustForPkg", packageName.getClass());
	        obj = shouldCompatAdjustForPkg.invoke(instance, packageName);
	        Log.i(LogTag, "shouldCompatAdjustForPkg object:" + obj);
	    }catch (Exception e){
	    	e.printStackTrace();
	    }
	
	    if(obj != null){
	        String ret = obj.toString();
	        Log.i(LogTag, "shouldCompatAdjustForPkg object str:" + ret);
	        if("true".equalsIgnoreCase(ret)){
	            return true;
	        }
	    }
	    return false;
	}
}
