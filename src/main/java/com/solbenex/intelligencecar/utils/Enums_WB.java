/*
 * Names the date patterns that Utils.getTime and Utils.getDateTime choose between.
 */
package com.solbenex.intelligencecar.utils;

public class Enums_WB {

	public static enum Date_Type
	{
		yyyyMMDDHHmmss,yyyy_MM_dd_HH_mm_ss,yyyy_MM_dd,HH_mm_ss,yyyy_MM_dd_gang,yy_MM_dd_gang,YYYY_MM,HH_mm,MONTH_DAY_HOUR_MIN,MONTH_月_DAY_日;
	}

}
