/*
 * Holds one photo slot: the placeholder image resource fixed at construction and the path of the
 * chosen file, which is null until a file is picked.
 */
package com.albeza.bky.bean;

/**
 * 上传照片：占位图资源和选中的照片文件路径
 */
public class PhotoModel {

	private int resId;
	private String filaPath;

	public PhotoModel(int resId) {
		this.resId = resId;
	}

	public int getResId() {
		return resId;
	}

	public String getFilaPath() {
		return filaPath;
	}

	public void setFilaPath(String filaPath) {
		this.filaPath = filaPath;
	}
}
