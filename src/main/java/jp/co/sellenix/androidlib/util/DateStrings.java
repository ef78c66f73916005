/*
 * Formats a Date as text in three layouts, reading its fields through a Calendar in the default
 * time zone. A shared helper left-pads decimal numbers with zeros; the full-width layout passes
 * each field and its width to FullWidthDigits instead. The two readable layouts return an empty
 * string for a null date.
 */
package jp.co.sellenix.androidlib.util;

import java.util.Calendar;
import java.util.Date;

public final class DateStrings {

    /**
     * Only the first ten entries are ever read, because the padding helper indexes this array by
     * value % 10.
     */
    public static final String[] HEX_DIGITS = {
              "0", "1", "2", "3", "4", "5", "6", "7",
              "8", "9", "A", "B", "C", "D", "E", "F",
	};

    /**
     * Prepends one decimal digit per pass and keeps going until the width is used up and the value
     * is zero. So 7 with width 2 gives "07", and 2024 with width 2 keeps all four digits.
     */
    private static String toPaddedString(long value, short nDigits) {

        String s = "";
        while (nDigits > 0 || value > 0) {
            int i = (int)(value % 10);
            s = HEX_DIGITS[i] + s;
            value /= 10;
            nDigits--;
        }
        return s;
    }

    //	yyyyMMddHHmm
    public static String toCompactDateTime(Date date) {

        // The year is not padded here, while month and day get a leading zero below 10. So month
        // 3, day 5 at 9:07 give the year followed by 0305 and then 0907.
        long ms = date.getTime();

        //	時刻
        Calendar timecal = Calendar.getInstance();
        timecal.setTime(new Date(ms));
        String dststr = toPaddedString(timecal.get(Calendar.HOUR_OF_DAY), (short)2) + toPaddedString(timecal.get(Calendar.MINUTE), (short)2);

        //	日付
        String datestr = "";
        {
            Calendar datecal = Calendar.getInstance();
            datecal.setTime(new Date(ms));
            int day = datecal.get(Calendar.DAY_OF_MONTH);
            int month = datecal.get(Calendar.MONTH) + 1;	//	ゼロベース
            String mstr = month < 10? "0" + month: month + "";
            datestr = day < 10?
                        (datecal.get(Calendar.YEAR) + mstr + "0" + day):
                        (datecal.get(Calendar.YEAR) + mstr + day);
        }

        String ret = new String(datestr + dststr);
        return ret;
    }

    //	yyyy/MM/dd HH:mm
    public static String formatDateTime(Date date) {

        // A null date yields an empty string rather than an exception.
        String dtstr = "";

        if (date != null) {
	        Calendar cal = Calendar.getInstance();
	        cal.setTime(new Date(date.getTime()));

	        String yyyy = toPaddedString(cal.get(Calendar.YEAR), (short)4);
	        String mm = toPaddedString(cal.get(Calendar.MONTH) + 1, (short)2);	//	ゼロベース
	        String dd = toPaddedString(cal.get(Calendar.DAY_OF_MONTH), (short)2);
	        String hh = toPaddedString(cal.get(Calendar.HOUR_OF_DAY), (short)2);
	        String nn = toPaddedString(cal.get(Calendar.MINUTE), (short)2);

	        dtstr = yyyy + "/" + mm + "/" + dd + " " + hh + ":" + nn;
        }
        return dtstr;
    }

    //	yyyy／MM／dd　HH：mm
    public static String formatFullWidthDateTime(Date date) {

        String dtstr = "";

        if (date != null) {
	        Calendar cal = Calendar.getInstance();
	        cal.setTime(date);

	        String yyyy = FullWidthDigits.toFullWidthPadded(cal.get(Calendar.YEAR), 4);
	        String mm = FullWidthDigits.toFullWidthPadded(cal.get(Calendar.MONTH) + 1, 2);	//	ゼロベース
	        String dd = FullWidthDigits.toFullWidthPadded(cal.get(Calendar.DAY_OF_MONTH), 2);
	        String hh = FullWidthDigits.toFullWidthPadded(cal.get(Calendar.HOUR_OF_DAY), 2);
	        String nn = FullWidthDigits.toFullWidthPadded(cal.get(Calendar.MINUTE), 2);

	        // These separators are full-width characters, so the whole result uses no ASCII.
	        final String tostr = "：";
	        final String suragi = "／";
	        final String space = "　";

	        dtstr = yyyy + suragi + mm + suragi + dd + space + hh + tostr + nn;

        }
        return dtstr;
    }
}
