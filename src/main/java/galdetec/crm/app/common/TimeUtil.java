/*
 * Converts between Unix timestamps in seconds and date text in several fixed patterns, using the
 * JVM's default time zone. The format methods multiply seconds by 1000 to build a Date. Their
 * String overloads first parse the text as an int and return null for null input. The parse
 * methods go the other way and return whole seconds, or 0 when the input is null or does not
 * match.
 */
package galdetec.crm.app.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	public static String formatTimeSimple(int mdate){
		String rsDate=null;

		// Multiplying by 1000L widens to long before multiplying, so int arithmetic cannot
		// overflow for large second counts; e.g. 1420070400 becomes 1420070400000 ms.
		Date date=new Date(mdate*1000L);
		SimpleDateFormat sfd=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		rsDate=sfd.format(date);
		
		return rsDate;		
	}
	public static String formatDateSimple(int mdate){
		String rsDate=null;
		
		Date date=new Date(mdate*1000L);
		SimpleDateFormat sfd=new SimpleDateFormat("yyyy-MM-dd");
		rsDate=sfd.format(date);
		
		return rsDate;
	}
	public static String formatMDHMSimple(int mdate){
		String rsDate=null;
		
		Date date=new Date(mdate*1000L);
		SimpleDateFormat sfd=new SimpleDateFormat("MM-dd HH:mm");
		rsDate=sfd.format(date);
		
		return rsDate;
	}
	public static String formatMDHMSimple(String mdate){
		String rsDate=null;
		
		if(mdate!=null){
		// Integer.parseInt throws NumberFormatException for non-digit text or values outside int
		// range; only null is screened out.
		Date date=new Date(Integer.parseInt(mdate)*1000L);
		SimpleDateFormat sfd=new SimpleDateFormat("MM-dd HH:mm");
		rsDate=sfd.format(date);
		}
		return rsDate;
	}
	public static String formatDateSimple(String mdate){
		String rsDate=null;
		
		if(mdate!=null){
	
		Date date=new Date(Integer.parseInt(mdate)*1000L);
		SimpleDateFormat sfd=new SimpleDateFormat("yyyy-MM-dd");
		rsDate=sfd.format(date);
		}
		
		return rsDate;
	}
	public static String formatTimeSimple(String mdate){
		String rsDate=null;
		
		if(mdate!=null){
		
		Date date=new Date(Integer.parseInt(mdate)*1000L);
		SimpleDateFormat sfd=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		rsDate=sfd.format(date);
		}	
		
		return rsDate;
	}
	public static String formatTimeSimple2(String mdate){
		String rsDate=null;
		
		if(mdate!=null){
		Date date=new Date(Integer.parseInt(mdate)*1000L);
		SimpleDateFormat sfd=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		rsDate=sfd.format(date);
		}
		return rsDate;
	}
	
	/**
	 * 将2015-01-01转成long
	 */
	public static long parseDateSimple(String mdate){
		long rsDate = 0;
		if (mdate!=null) {
			SimpleDateFormat sfd=new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date d = sfd.parse(mdate);
				// getTime gives milliseconds and integer division drops the remainder, so
				// "2015-01-01" yields local midnight of that day in seconds.
				rsDate = d.getTime()/1000L;
			} catch (ParseException e) {
				// On a mismatch the stack trace is printed and 0 is returned, the same as for null
				// input.
				e.printStackTrace();
			}
		}
		return rsDate;
	}
	public static long parseTimeSimple(String mdate){
		long rsDate = 0;
		if (mdate!=null) {
			SimpleDateFormat sfd=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date d = sfd.parse(mdate);
				rsDate = d.getTime()/1000L;
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return rsDate;
	}
	
	public static long parseTimeSimple2(String mdate){
		long rsDate = 0;
		if (mdate!=null) {
			SimpleDateFormat sfd=new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				Date d = sfd.parse(mdate);
				rsDate = d.getTime()/1000L;
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return rsDate;
	}

}
