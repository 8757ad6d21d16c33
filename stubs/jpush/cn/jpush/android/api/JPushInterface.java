package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push SDK's JPushInterface (the SDK is not to be had here): no push service runs.
 * getRegistrationID gives an id made once and kept for the install in SharedPreferences.
 */
public class JPushInterface {

	public static String getRegistrationID(Context context) {
		SharedPreferences sp = context.getSharedPreferences("jpush_stub", Context.MODE_PRIVATE);
		String id = sp.getString("registration_id", "");
		if (id.isEmpty()) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("registration_id", id).apply();
		}
		return id;
	}
}
