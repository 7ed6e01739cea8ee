/*
 * Base for model objects, giving them a reflective toString, Cursor column readers, and static
 * Gson readers that turn a missing or wrongly typed field into null.
 */
package com.melrefen.dove.android.pojo;

import android.database.Cursor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * POJO的基类
*/
public abstract class BasePO implements Serializable{

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		Class<? extends BasePO> clazz = this.getClass();
		// Only fields declared on the concrete class are listed, not inherited ones.
		Field[] fds = clazz.getDeclaredFields();
		if(fds!=null)
			for (Field fd : fds) {
				String fieldName = fd.getName();
				String firstCh = String.valueOf(fieldName.charAt(0)).toUpperCase();
				// Field "name" becomes "Name", which getMethod tries as getName, then isName, then
				// hasName; fields with none of these are left out of the output.
				String getMethodName = firstCh+fieldName.substring(1);
				Method method = getMethod(clazz,getMethodName);
				if(method!=null){
					Object v = null;
					try {
						// A getter that throws is still listed, with the value shown as null.
						v = method.invoke(this);
					} catch (Exception e) {
					}
					sb.append(fd.getName()+" = "+v+"\n");
				}
				
			}
		return sb.toString();
	}
	
	private Method getMethod(Class<?> clazz,String methodName){
		Method method = null;
		try{
			// getDeclaredMethod finds only no-argument methods declared on this class itself, not
			// inherited getters.
			method = clazz.getDeclaredMethod("get"+methodName);
		}catch (Exception e) {
			try{
				method = clazz.getDeclaredMethod("is"+methodName);
			}catch (Exception e2) {
				try{
					method = clazz.getDeclaredMethod("has"+methodName);
				}catch (Exception e3) {
				}
			}
		}
		return method;
	}

	/**
	 * 根据给定的列名，返回该列名在对应的数据库Cursor对象中对应的整数值
	 * 
	 * @param cursor 数据库游标
	 * @param column 数据列名
	 * @return 对应列名下的整数值
	 */
	protected int getIntByColumnName(Cursor cursor, String column) {
		// The cursor must already be on a row and the column must exist in its result set.
		int columnIndex = cursor.getColumnIndex(column);
		return cursor.getInt(columnIndex);
	}
	
	/**
	 * 根据给定的列名，返回该列名在对应的数据库Cursor对象中对应的字符串字段值
	 * 
	 * @param cursor 数据库游标
	 * @param column 数据列名
	 * @return 对应列名下的字符串值
	 */
	protected String getStringByColumnName(Cursor cursor, String column) {
		int columnIndex = cursor.getColumnIndex(column);
		return cursor.getString(columnIndex);
	}
	
	/**
	 * 从json对象中获取指定字段的值
	 */
	public static String getStringFromJson(JsonElement json,String field){
		String result = null;
		if(json==null) return null;
		if(field==null)	return null;
		if(!json.isJsonObject()) return null;
		JsonObject jo = json.getAsJsonObject();
		JsonElement element = jo.get(field);
		if(element != null){
			// A primitive comes back as its text, e.g. 5 becomes "5"; a nested object comes back
			// as JSON text; arrays and JSON null yield null.
			if(element.isJsonPrimitive()){
				result = element.getAsJsonPrimitive().getAsString();
			}else if(element.isJsonObject()){
				result = element.toString();
			}
		}
		return result;
	}
	
	/**
	 * 从json对象中获取指定字段的值
	 */
	public static Integer getIntFromJson(JsonElement json,String field){
		Integer result = null;
		if(json==null) return null;
		if(field==null)	return null;
		if(!json.isJsonObject()) return null;
		JsonObject jo = json.getAsJsonObject();
		JsonElement element = jo.get(field);
		if(element != null && element.isJsonPrimitive()){
			// A string primitive that is not an integer, such as "abc", makes getAsInt throw
			// NumberFormatException.
			result = element.getAsJsonPrimitive().getAsInt();
		}
		return result;
	}
	
	/**
	 * 从json对象中获取指定字段的值
	 */
	public static Boolean getBooleanFromJson(JsonElement json,String field){
		Boolean result = null;
		if(json==null) return null;
		if(field==null)	return null;
		if(!json.isJsonObject()) return null;
		JsonObject jo = json.getAsJsonObject();
		JsonElement element = jo.get(field);
		if(element != null && element.isJsonPrimitive()){
			// A string primitive is true only for "true" in any case; "1" or "yes" give false.
			result = element.getAsJsonPrimitive().getAsBoolean();
		}
		return result;
	}
	
}
