/*
 * Turns dates into display strings, either with a SimpleDateFormat pattern or by splitting an
 * eight-or-more-character string into three parts; null input yields an empty string.
 */
package co.kr.velvetix.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {
	public static String dateToString(String format, Date date){
		if(date == null)
			return ""; 
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);   
		return simpleDateFormat.format(date);
	}
	public static String dateToString(String format, String date){
		if(date == null || date.length() <= 7)
			return ""; 
		// Characters 0-3, 4-5 and 6-7 become three arguments; e.g. format "%s-%s-%s" on "12345678"
		// gives "1234-56-78".
		return String.format(format, date.subSequence(0, 4), date.subSequence(4, 6), date.subSequence(6, 8));
	}
	public static String dateToString(Context context, int formatId, Date date){
		if(date == null)
			return ""; 
		// The pattern comes from a string resource, so it can differ by locale resources.
		String format = context.getResources().getString(formatId);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);   
		return simpleDateFormat.format(date);
	}
	
}
