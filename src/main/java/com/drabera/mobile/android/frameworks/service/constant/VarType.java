/*
 * Defines fixed sample values for common value types: the string "String", true, and each numeric
 * type's MAX_VALUE, each paired with a two-element array that repeats that value.
 */
package com.drabera.mobile.android.frameworks.service.constant;

/**
 * 通用变量类型
 * 
 * @Discription:VarType
 * @Name : com.drabera.mobile.android.frameworks.service.constant.VarType.java
 */
public class VarType {
	/**
	 * STRING_ARRAY is { "String", "String" }. Each other array likewise holds its scalar twice.
	 */
	public static final String STRING = "String";
	public static final String[] STRING_ARRAY = { STRING, STRING };

	public static final Boolean BOOLEAN = true;
	public static final Boolean[] BOOLEAN_ARRAY = { BOOLEAN, BOOLEAN };

	public static final Integer INTEGER = Integer.MAX_VALUE;
	public static final Integer[] INTEGER_ARRAY = { INTEGER, INTEGER };

	public static final Long LONG = Long.MAX_VALUE;
	public static final Long[] LONG_ARRAY = { LONG, LONG };

	public static final Double DOUBLE = Double.MAX_VALUE;
	public static final Double[] DOUBLE_ARRAY = { DOUBLE, DOUBLE };

	public static final Float FLOAT = Float.MAX_VALUE;
	public static final Float[] FLOAT_ARRAY = { FLOAT, FLOAT };
}
