/*
 * Converts between byte arrays, strings and input streams. Each inputStream2String overload goes
 * through inputStream2Bytes, which reads the whole stream and closes it, and returns an empty
 * string instead of throwing.
 */
package com.xml.parse;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Stream {
	//构建输入流
	public static InputStream bytes2InputStream(byte[] b) {
		return new ByteArrayInputStream(b);
	}
	/**
	 * 用系统默认charset编码把字符串转换成输入流。
	 */
	public static InputStream String2InputStream(String str){
		return new ByteArrayInputStream(str.getBytes());
	}
	/**
	 * new String(byte[])是采用默认charset编码，String(byte[] bs,String charset)是指定编码构造字符串。
	 */
	public static String inputStream2String(InputStream is,TaskListener listener) {
		String strResult="";
		try{
			// No charset is given, so the platform default is used.
			strResult=new String(inputStream2Bytes(is,listener));
		}catch (Exception e) {
		}
	    return strResult;
	}

	public static String inputStream2String(InputStream is,String charset,TaskListener listener) {
		String strResult="";
		try{
			// An unsupported charset name ends in an empty string.
			strResult=new String(inputStream2Bytes(is,listener),charset);
		}catch (Exception e) {
		}
	    return strResult;
	}

	public static String inputStream2String(InputStream is) {
		return inputStream2String(is,null);
	}
	
	private static int BUFSIZE=2048;	
	// 读取输入流为字节数组，并关闭输入流
	@SuppressWarnings("resource")
	public static byte[] inputStream2Bytes(InputStream is,TaskListener listener) throws IOException {
		byte[] buf = new byte[BUFSIZE];
		int count=0;
		BufferedInputStream bis = new BufferedInputStream(is, BUFSIZE);
	    ByteArrayOutputStream baos = new ByteArrayOutputStream(BUFSIZE);
	    try {
			while ((count = bis.read(buf)) != -1) {
			    baos.write(buf, 0, count);
				if(listener!=null){
					int progress=baos.size();
					listener.onChangeInt(progress);
				}			    
			}
			return baos.toByteArray();
		}finally{
			bis.close();
			baos.close();
			if(is!=null)
				is.close();
		}
	}	
}
