/*
 * Static helpers for text: lowercase hex encoding, MD5 hashing of strings or files, splitting
 * comma-separated XML attribute values into length-checked lists, and formatting of money, phone
 * numbers and times, plus joining. The money formatters share four DecimalFormat instances built
 * once in the static block. formatMoney(value, addCurrency) and formatMoneyForTopBar read the
 * currency from SessionData at call time, so the session currency must be set before their output
 * reflects it. SessionData uses bytesToString to build its session keys.
 */
package com.core.engine.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class StringUtil{

	public static final String EMPTY = "";

	private static final DecimalFormat sMoneyFormat;
	private static final DecimalFormat sShortMoneyFormat;
	private static final DecimalFormat sBigMoneyFormat;
	private static final DecimalFormat sMoneyFormatRub;
	
	static {
		// Separators are forced to '.' for decimals and a space for grouping, whatever the device
		// locale uses. Examples: sMoneyFormat turns 1234567.891 into "1 234 567.89";
		// sShortMoneyFormat and sMoneyFormatRub turn 1500.4 into "1 500".
		DecimalFormatSymbols symbol = new DecimalFormatSymbols();
		symbol.setDecimalSeparator('.');
		symbol.setGroupingSeparator(' ');
		sMoneyFormat = new DecimalFormat("#,##0.00");
		sMoneyFormat.setDecimalFormatSymbols(symbol);
		sShortMoneyFormat = new DecimalFormat("#,##0");
		sShortMoneyFormat.setDecimalFormatSymbols(symbol);
		// No grouping and no decimals, with DecimalFormat's default half-even rounding: 1234.5
		// gives "1234" and 1235.5 gives "1236".
		sBigMoneyFormat = new DecimalFormat("###0");
		sMoneyFormatRub = new DecimalFormat("#,##0");
		sMoneyFormatRub.setDecimalFormatSymbols(symbol);
	}
	
	public static String bytesToString(byte[] bytes) {
		int len = bytes.length;
		StringBuilder sb = new StringBuilder(len << 1);
		for (byte b : bytes) {
			// Each byte becomes two lowercase hex digits, high nibble first; masking before the
			// shift keeps negative bytes in range, so (byte)0xFA gives "fa".
			sb.append(Character.forDigit((b & 0xf0) >> 4, 16));
			sb.append(Character.forDigit((b & 0x0f), 16));
		}
		return sb.toString();
	}
	
	public static String md5(String input) {
		// Stays null if MD5 is unavailable; otherwise it becomes a 32-character hex digest.
		String result = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			// getBytes() uses the platform default charset, so the hash of non-ASCII input depends
			// on that charset.
			digest.update(input.getBytes());
			byte[] byteData = digest.digest();
			result = bytesToString(byteData);
		} catch (NoSuchAlgorithmException e) {
			LogUtil.e(StringUtil.class, MessageFormat.format("Error hashing of string {0}", input), e);
		}
		return result;
	}
	
	public static String md5fromFile(String path) {
		String result = null;
		File file = new File(path);
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			byte[] bytes = new byte[8192];
			FileInputStream fis = new FileInputStream(file);
			try {
				int byteCount;
				// Reads in 8 KB chunks until read returns -1 at end of file; the finally block
				// closes the stream even if a read throws.
				while ((byteCount = fis.read(bytes)) > 0) {
					digest.update(bytes, 0, byteCount);
				}
			} finally {
				fis.close();
			}
			byte[] byteData = digest.digest();
			result = bytesToString(byteData);
		} catch (NoSuchAlgorithmException e) {
			LogUtil.e(StringUtil.class, MessageFormat.format("Error hashing of file {0}: {1}", file.getAbsolutePath(), e), e);
		} catch (FileNotFoundException e) {
			LogUtil.e(StringUtil.class, MessageFormat.format("Error hashing of file {0}: {1}", file.getAbsolutePath(), e), e);
		} catch (IOException e) {
			LogUtil.e(StringUtil.class, MessageFormat.format("Error hashing of file {0}: {1}", file.getAbsolutePath(), e), e);
		}
		return result;
	}
	
	public static boolean isEmptyString(String str){
		// Whitespace-only strings count as empty.
		return str == null || str.trim().equals(EMPTY);
	}
	
	public static List<Integer> getIntArrayAttribute(Attributes attributes, String name, int len) throws Exception {
		String strValue = SAXUtils.getAttribute(attributes, name, EMPTY);
		return parseIntArray(strValue, len);
	}

	public static List<Integer> parseIntArray(String commaSeparatedData, int len) throws Exception{
		List<Integer> intValues = new ArrayList<Integer>();
		// Commas and spaces both delimit, and runs of them are skipped, so "1, 2,,3" gives [1, 2,
		// 3]; a non-numeric token throws NumberFormatException.
		StringTokenizer st = new StringTokenizer(commaSeparatedData, ", ");
		while (st.hasMoreTokens()){
			intValues.add(Integer.parseInt(st.nextToken()));
		}
		
		// A len of -1 disables the size check; empty input yields an empty list, which passes only
		// for len 0 or -1.
		if (len != -1 && len != intValues.size())
			throw new Exception(MessageFormat.format("Error reading integer array ''{0}'': expected size {1}, read size: {2}", commaSeparatedData, len, intValues.size()));
		
		return intValues;
	}
	
	public static List<String> getStringArrayAttribute(Attributes attributes, String name, int len) throws Exception {
		List<String> strValues = new ArrayList<String>();
		String value = SAXUtils.getAttribute(attributes, name, EMPTY);
		// Only commas delimit, so spaces stay inside tokens: "a, b" gives ["a", " b"]. Unlike
		// parseIntArray, the error message names the attribute rather than its value.
		StringTokenizer st = new StringTokenizer(value, ",");
		while (st.hasMoreTokens()){
			strValues.add(st.nextToken());
		}
		
		if (len != -1 && len != strValues.size())
			throw new Exception(MessageFormat.format("Error reading string array ''{0}'': expected size {1}, read size: {2}", name, len, strValues.size()));
		
		return strValues;
	}
	
	/**
	 * Example: 12.5 with "usd" gives "$12.50" and 12.0 gives "$12"; with "rub", 12.5 rounds
	 * half-even to "12" and becomes "12p.". currCode must not be null.
	 */
	public static String formatMoney(double value, boolean addCurrency, String currCode){
		DecimalFormat format = getFormat(value, currCode);
		String valueStr = format.format(value);
		return (addCurrency) ? 
				currCode.equalsIgnoreCase("usd") ? MessageFormat.format("{0}{1}", "$", valueStr) : MessageFormat.format("{0}{1}", valueStr, "p.") : 
				valueStr;
	}
	
	public static String formatMoney(double value, boolean addCurrency){
		// The number format follows getCurrencyCode while the symbol follows isUSD; both are read
		// from the session on each call.
		String currCode = SessionData.getInstance().getCurrencyCode();
		DecimalFormat format = getFormat(value, currCode);
		
		String valueStr = format.format(value);
		return (addCurrency) ? 
				SessionData.getInstance().isUSD() ? MessageFormat.format("{0}{1}", "$", valueStr) : MessageFormat.format("{0}{1}", valueStr, "p.") : 
				valueStr;
	}

	public static String formatMoneyForTopBar(double value, boolean addCurrency){
		// Unlike formatMoney, whole USD amounts keep two decimals here (5 gives "$5.00"); other
		// currencies use the no-decimal ruble format.
		DecimalFormat format = getsMoneyFormat();

		String valueStr = format.format(value);
		return (addCurrency) ?
				SessionData.getInstance().isUSD() ? MessageFormat.format("{0}{1}", "$", valueStr) : MessageFormat.format("{0}{1}", valueStr, "p.") :
				valueStr;
	}

	private static DecimalFormat getsMoneyFormat() {
		return SessionData.getInstance().isUSD()? sMoneyFormat : sMoneyFormatRub;
	}

	private static DecimalFormat getFormat(double value, String currency) {
		DecimalFormat retVal;
		// value % 1 == 0 detects whole numbers; only USD tells the two cases apart, and every
		// other code gets the no-decimal format in both.
		if (value % 1 == 0){
			retVal = currency.equalsIgnoreCase("usd") ? sShortMoneyFormat : sMoneyFormatRub;
		}
		else{
			retVal = currency.equalsIgnoreCase("usd") ? sMoneyFormat : sMoneyFormatRub;
		}
		return retVal;
	}
	
	public static String formatBigMoney(double sum){
		return sBigMoneyFormat.format(sum);
	}
	

	public static String formatPhone(String phone){
		// The first character is the country code, and the first run of ten digits in the rest is
		// reformatted: "71234567890" gives "+7 (123) 456-7890". Without such a run, the rest is
		// returned without the country code; an empty string throws.
		String countryCode = phone.substring(0,1);
		String noncountryCode = phone.substring(1);

		return noncountryCode.replaceFirst("(\\d{3})(\\d{3})(\\d{4})", "+"+countryCode+" ($1) $2-$3");
	}

	public static String formatMobile(String mobile){
		if(mobile != null) {
			// Matches the whole input: an optional '+', an optional one-character prefix, then ten
			// digits, each optionally preceded by brackets, spaces or dashes. Example: "8 (912)
			// 345-67-89" gives "+7 (912) 345-6789". A prefix of 8, or none, becomes 7; null or
			// non-matching input is returned unchanged.
			final Pattern pattern = Pattern.compile(String.format("\\+?([8|7]?)(([() -]*\\d){10})"));
			final Matcher matcher = pattern.matcher(mobile);
			if (matcher.matches()) {
				String countryCode = matcher.group(1);
				if (countryCode.equals("8") || countryCode.isEmpty()) countryCode = "7";
				String noncountryCode = matcher.group(2).replaceAll("[() -]", "");
				mobile = noncountryCode.replaceFirst("(\\d{3})(\\d{3})(\\d{4})", "+" + countryCode + " ($1) $2-$3");
			}
		}
		return mobile;
	}

	public static String formatTime(long time) {
		// Treats time as milliseconds since the epoch in GMT, so a duration under a day prints as
		// clock time: 3723000 gives "01:03:03", while 25 hours wraps to "01:00:00".
		final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(time);
	}

	public static String join(Iterator<?> iterator, String separator) {
		// handle null, zero and one elements before building a buffer
		String str;
		if (iterator == null) {
			str = null;
		}
		else if (!iterator.hasNext()) {
			str = EMPTY;
		}
		else {
			final Object first = iterator.next();
			if (!iterator.hasNext()) {
				// A single element is returned as its toString(), with no separator.
				str = first.toString();
			}
			else {
				// two or more elements
				final StringBuilder buf = new StringBuilder(256);
				// Null elements add nothing, but their separators are still written, so ["a",
				// null, "b"] with "," gives "a,,b".
				if (first != null) {
					buf.append(first);
				}

				while (iterator.hasNext()) {
					// A null separator just concatenates the elements.
					if (separator != null) {
						buf.append(separator);
					}
					final Object obj = iterator.next();
					if (obj != null) {
						buf.append(obj);
					}
				}
				str = buf.toString();
			}
		}

		return str;
	}
}
