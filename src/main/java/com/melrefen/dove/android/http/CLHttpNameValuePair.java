/*
 * Name/value pair for HTTP requests that stores its value through toString(). When the value is a
 * File, it also keeps the File and sets the type to FILE, so a caller can send it as an upload.
 * The encode flag only records whether a caller should use getEncodeValue.
 */
package com.melrefen.dove.android.http;

import java.io.File;
import java.net.URLEncoder;

import org.apache.http.message.BasicNameValuePair;

public class CLHttpNameValuePair extends BasicNameValuePair{
	
	private boolean encode = false;
	private Type type = Type.NORMAL;
	private File file;
	
	public CLHttpNameValuePair(String name, Object value, boolean encode) {
		// A null value throws NullPointerException here.
		super(name, value.toString());
		this.encode = encode;
		
		if(value instanceof File){
			this.file = (File) value;
			this.type = Type.FILE;
		}
	}
	
	/**
	 * 该参数将不会被编码
	 */
	public CLHttpNameValuePair(String name, Object value) {
		this(name, value, false);
	}
	
	public boolean isEncode(){
		return encode;
	}
	
	public void setEncode(boolean encode){
		this.encode = encode;
	}
	
	public String getEncodeValue(){
		String enValue = null;
		try{
			// For example, "a b&c" becomes "a+b%26c"; if encoding fails, the raw value is
			// returned.
			enValue = URLEncoder.encode(getValue(), "utf-8");
		}catch (Exception e){
			e.printStackTrace();
			enValue = getValue();
		}
		
		return enValue;
	}
	
	public Type getType(){
		return type;
	}
	
	public File getFile(){
		return file;
	}
	
	public enum Type{
		NORMAL, FILE
	}
	
}
