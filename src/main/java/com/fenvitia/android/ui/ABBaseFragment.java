/*
 * Base Fragment that inflates its layout in onCreateView, keeps the root for view lookup, and runs
 * the two subclass hooks before returning the root. It offers the same toast, progress dialog and
 * activity-start helpers as ABBaseActivity.
 */
package com.fenvitia.android.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 基础Fragment：onCreateView中加载布局后依次调用initWidget、eventOnClick
 */
public abstract class ABBaseFragment extends Fragment {

	protected Context mContext;
	protected Bundle bundle;
	private View rootView;
	private ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The Activity held at view creation serves as context for toasts, dialogs and intents.
		mContext = getActivity();
		bundle = getArguments();
		// The view is not attached to the container here; the fragment system attaches the
		// returned view.
		rootView = inflater.inflate(getLayoutId(), container, false);
		// rootView is already set, so getViewById works inside both hooks.
		initWidget();
		eventOnClick();
		return rootView;
	}

	protected abstract int getLayoutId();

	protected abstract void initWidget();

	protected abstract void eventOnClick();

	protected void sendHttpRequest(int tag) {
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getViewById(int id) {
		// Searches only under this fragment's root, which is null until onCreateView has run.
		return (T) rootView.findViewById(id);
	}

	public void setText(int id, String text) {
		((TextView) getViewById(id)).setText(text);
	}

	public void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage("加载中...");
		}
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void goActivity(Class<?> cls) {
		startActivity(new Intent(mContext, cls));
	}

	public void goActivity(Class<?> cls, Bundle extras) {
		startActivity(new Intent(mContext, cls).putExtras(extras));
	}
}
