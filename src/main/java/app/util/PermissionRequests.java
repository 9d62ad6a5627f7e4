/*
 * Asks for runtime permissions through an ActivityCaller and reports the outcome to a Boolean
 * callback.
 */
package app.util;

import android.Manifest;
import android.os.Build;

import java.util.function.Consumer;

import app.activity.ActivityCaller;

public class PermissionRequests {

	// 请求定位权限
	public static void requestLocationPermissions(ActivityCaller caller, Consumer<Boolean> callback) {
		caller.requestPermissions(new String[]{
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION,
		}, callback);
	}

	// 请求通知权限
	public static void requestNotificationPermission(ActivityCaller caller, Consumer<Boolean> callback) {
		// POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older
		// versions report true at once without making a request.
		if(AndroidVersion.sdkInt() < Build.VERSION_CODES.TIRAMISU) {
			callback.accept(true);
			return;
		}
		caller.requestPermissions(new String[]{
				Manifest.permission.POST_NOTIFICATIONS
		}, callback);
	}
}
