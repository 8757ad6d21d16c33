/*
 * Final registration step with three grid cells, one per required photo, each opening the system
 * content picker. The chosen image is copied into the cache directory and its path is stored on
 * the matching PhotoModel. On submit every slot must have a path; the files are read,
 * Base64-encoded and joined with commas into photos, which is added to the registration task built
 * from the RegIntoBean singleton. On a SUCCESS head the shared bean is cleared and the user
 * returns to LoginActivity.
 */
package com.albeza.bky.app;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.fenvitia.android.api.HttpTaskUtil;
import com.fenvitia.android.api.RequestCallBack;
import com.fenvitia.android.api.Task;
import com.fenvitia.android.enc.Base64;
import com.fenvitia.android.ui.ABBaseActivity;
import com.albeza.bky.adapter.PhotoAdapter;
import com.albeza.bky.api.ApiUtil;
import com.albeza.bky.bean.PhotoModel;
import com.albeza.bky.bean.RegIntoBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 商户注册：上传身份证正反面和银行卡照片，提交注册
 */
public class IntoPhotoActivity extends ABBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Indexed by the same position as photoList, so the prompt names the first empty slot; both
	 * must keep the same length and order.
	 */
	private static final String[] PHOTO_NAMES = { "身份证正面照", "身份证反面照", "银行卡正面照" };

	private GridView gvPhoto;
	private Button btnSubmit;
	private PhotoAdapter photoAdapter;
	private List<PhotoModel> photoList;
	private RegIntoBean regIntoBean;
	/**
	 * Filled only by the submit handler just before sendHttpRequest, which reads it.
	 */
	String photos = "";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_into_photo;
	}

	@Override
	protected void initWidget() {
		regIntoBean = RegIntoBean.getInstance();
		gvPhoto = getViewById(R.id.gv_photo);
		btnSubmit = getViewById(R.id.btn_submit);
		photoList = new ArrayList<PhotoModel>();
		photoList.add(new PhotoModel(R.mipmap.icon_idcard_front));
		photoList.add(new PhotoModel(R.mipmap.icon_idcard_back));
		photoList.add(new PhotoModel(R.mipmap.icon_bank_card));
		photoAdapter = new PhotoAdapter(mContext);
		gvPhoto.setAdapter(photoAdapter);
		photoAdapter.setList(photoList);
	}

	@Override
	protected void eventOnClick() {
		gvPhoto.setOnItemClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 系统图片选择器，requestCode 为照片位置
		Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
		mIntent.setType("image/*");
		startActivityForResult(mIntent, position);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, empty results and request codes outside 0..size-1 are ignored, so a
		// stray result cannot index past photoList.
		if (resultCode != RESULT_OK || data == null || data.getData() == null
				|| requestCode < 0 || requestCode >= photoList.size()) {
			return;
		}
		// 选中的图片复制到缓存目录
		File file = new File(getCacheDir(), "reg_photo" + requestCode);
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(file);
			copy(in, out);
			// The path is stored only after the copy has finished; if reading fails, the slot
			// keeps its earlier path, if it had one.
			photoList.get(requestCode).setFilaPath(file.getAbsolutePath());
			photoAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			showToast("照片读取失败，请重新选择");
		}
	}

	/**
	 * Copies in 8 KB chunks until end of stream and closes both streams even when a read or write
	 * throws.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Stops at the first empty slot. For example, with slot 1 empty the toast asks for the
			// ID card back photo and nothing is sent.
			for (int i = 0; i < photoList.size(); i++) {
				if (TextUtils.isEmpty(photoList.get(i).getFilaPath())) {
					showToast("请上传" + PHOTO_NAMES[i]);
					return;
				}
			}
			StringBuilder sb = new StringBuilder();
			try {
				for (PhotoModel photo : photoList) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					copy(new FileInputStream(photo.getFilaPath()), bytes);
					if (sb.length() > 0) {
						sb.append(',');
					}
					// Photos are joined in slot order as front,back,bank card; a comma goes only
					// between entries, never before the first.
					sb.append(Base64.encode(bytes.toByteArray()));
				}
			} catch (IOException e) {
				e.printStackTrace();
				showToast("照片读取失败，请重新选择");
				// An unreadable file aborts the submit before any request is made.
				return;
			}
			photos = sb.toString();
			sendHttpRequest(ApiUtil.reg_tag);
			break;
		}
	}

	@Override
	protected void sendHttpRequest(int tag) {
		// The registration fields come from the RegIntoBean filled on earlier screens; only the
		// photos parameter is added here.
		Task task = RegActivity.getRegTask(tag, regIntoBean.getQrCode(), regIntoBean.getMerName(),
				regIntoBean.getUserName(), regIntoBean.getMobile(), regIntoBean.getUserIdCard(),
				regIntoBean.getCardNo(), regIntoBean.getPassword1(), regIntoBean.getMerType(), regIntoBean.getCode());
		task.addParam("photos", photos);
		showProgressDialog();
		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
			@Override
			public void onComplete(String str, int tagServer) {
				dismissProgressDialog();
				try {
					// The result is read from the head object; any parse failure lands in the
					// catch and shows the retry toast.
					JSONObject header = new JSONObject(str).getJSONObject("head");
					showToast(header.getString("result_msg"));
					if ("SUCCESS".equals(header.getString("result_code"))) {
						// Clearing the shared bean drops the entered data, so a later registration
						// starts empty.
						regIntoBean.cleanAll();
						Intent mIntent = new Intent(mContext, LoginActivity.class);
						// CLEAR_TOP removes the registration screens that sit above an existing
						// LoginActivity in the back stack.
						mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mIntent);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("注册失败，请重试");
				}
			}

			@Override
			public void onException(int tag) {
				dismissProgressDialog();
				showToast("网络异常");
			}
		});
	}
}
