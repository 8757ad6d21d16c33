/*
 * Forces a re-login after inactivity. Callers report timestamps through setTime. When two
 * consecutive timestamps are more than ABConfig.LOGIN_BACK (600000 ms) apart, the observer
 * finishes every registered, not-yet-finishing activity and sends the ABConfig.LOG_UPLOAD local
 * broadcast. A single lazily created instance owns the activity map, the observable and the
 * observer, which the private constructor wires together.
 */
package com.fenvitia.android.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;

import com.fenvitia.android.application.ABApplication;
import com.fenvitia.android.log.LogUtils;

import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 *登录控制类
 *<p>
 * ABConfig.LOG_UPLOAD 为重新登录广播
 *
 */
public class LoginUtil {

	private LoginUtil(){
		concreteWatched.addObserver(concreteWatcher);
		localBroadcastManager = LocalBroadcastManager.getInstance(ABApplication.getInstance());
	}

	static volatile LoginUtil instance;

	/**
	 * Double-checked locking; the volatile field makes the fully built instance visible to other
	 * threads.
	 */
	public static LoginUtil getInstance(){
		if (instance == null){
			synchronized(LoginUtil.class){
				if (instance == null)
					instance = new LoginUtil();
			}
		}
		return instance;
	}

	ArrayMap<String, Activity> arrayMap = new ArrayMap<String, Activity>();

	ConcreteWatcher concreteWatcher = new ConcreteWatcher();

	ConcreteWatched concreteWatched = new ConcreteWatched();

	LocalBroadcastManager localBroadcastManager;

	public void setTime(long time) {
		concreteWatched.setTime(time);
	}

	public void addActivity(String name, Activity activity) {
		// A duplicate name keeps the first activity and ignores the new one.
		if (!arrayMap.containsKey(name)) {
			arrayMap.put(name, activity);
		}
	}

	public void removeActivity(String name){
		if (arrayMap.containsKey(name)) {
			arrayMap.remove(name);
		}
	}

	private void onDestroy() {
		// Finished activities stay in the map until removeActivity is called for them.
		Set<String> sets = arrayMap.keySet();
		for (String name : sets) {
			Activity activity = arrayMap.get(name);
			if(!activity.isFinishing()){
				activity.finish();
			}
		}
	}

	class ConcreteWatcher implements Observer {
		@Override
		public void update(Observable observable, Object data) {
			onDestroy();
			localBroadcastManager.sendBroadcast(new Intent(ABConfig.LOG_UPLOAD));
		}

	}

	class ConcreteWatched extends Observable {

		long lastime = -1L;

		public void setTime(long time) {
			// The first report only records the time and never triggers.
			if (lastime == -1L) {
				lastime = time;
			} else {
				// With lastime 1000 and time 601001 the gap is 600001, which exceeds 600000, so
				// observers run; a gap of exactly 600000 does not.
				if ((time - lastime) > ABConfig.LOGIN_BACK) {
					setChanged();
					notifyObservers(time);
					LogUtils.d("时间到了");
				}else{
					LogUtils.d("时间没到");
				}
				// Updated on both paths, so each gap is measured from the previous report.
				lastime = time;
			}
		}

	}
}
