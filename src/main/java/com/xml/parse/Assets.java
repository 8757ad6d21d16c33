package com.xml.parse;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;

/************************************************************************
 * 描述：从资产目录中获取文件
 ************************************************************************/
public class Assets {
	static final String PRE_URL="file:///android_asset/";
	/************************************************************************
	 * 描述：从资产目录中获取文件输入流
	 ************************************************************************/
	public static InputStream getFileStream(Context ctx, String fileName) {
		// Failures to open are swallowed, so callers get null rather than an exception.
		InputStream inputStream = null;
		AssetManager assetManager = ctx.getAssets();
		try {
			inputStream = assetManager.open(fileName);
		} catch (Exception e) {
		}
		return inputStream;
	}
	/************************************************************************
	 * 描述：读取assets文件内容
	 ************************************************************************/
	public static String readAssetFile(Context ctx,String fileName){
		String str="";
		try {
			AssetManager assetManager = ctx.getAssets();
			InputStream inputStream = assetManager.open(fileName);
			try {
				// The one-argument overload passes a null listener and decodes with the platform
				// default charset; any failure leaves the empty string.
				str=Stream.inputStream2String(inputStream);
			} finally {
				inputStream.close();
			}
		} catch (Exception e) {
		}
		return str;
	}
	
	/************************************************************************
	 * 描述：从Android Asset目录下获取xml文件
	 ************************************************************************/
	public static String getXmlFromUrl(Context ctx, String url,String defCharset,TaskListener listener){
		String strResult=null;
		if(!url.startsWith(PRE_URL)) return strResult;
		String fileName=url.substring(PRE_URL.length());
		InputStream is=getFileStream(ctx, fileName);
		
		// A null stream from a failed open makes the read inside getXmlString throw, which it
		// catches, returning an empty string.
		strResult= DomUtil.getXmlString(is,defCharset,listener);
		
		return strResult;
	}	

	/************************************************************************
	 * 描述：组成Android Asset目录下文件的Url
	 ************************************************************************/
	public static String getUrl(String filePath){
		return PRE_URL+filePath;
    } 
}
