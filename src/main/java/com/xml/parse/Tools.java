/*
 * String helpers for null and blank input, plus a search for a byte pattern inside a window of an
 * array.
 */
package com.xml.parse;

public class Tools {
	public static boolean isStrEmpty(String str){
		return str==null||str.length()==0;
	}
	/**
	 * null转成空串，其余去掉首尾空白
	 */
	public static String ruleStr(String str){
		return str==null?"":str.trim();
	}
	/**
	 * 在data[start, start+len)中查找pattern第一次出现的位置，找不到返回-1
	 */
	public static int ArrayIndex(byte[] data,int start,int len,byte[] pattern){
		// The window is clamped to the array. For example, 6 bytes of data with start 1, len 5 and
		// a 2-byte pattern searches offsets 1 to 4.
		int end=Math.min(start+len, data.length);
		// An empty pattern matches at the clamped start whenever that start lies inside the
		// window.
		for(int i=Math.max(start, 0);i+pattern.length<=end;i++){
			int j=0;
			while(j<pattern.length&&data[i+j]==pattern[j])
				j++;
			if(j==pattern.length)
				return i;
		}
		return -1;
	}
}
