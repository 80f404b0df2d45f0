/*
 * Turns a game's ids and a price into an SMS billing order returned as an SMSPackInfoVO.
 * getPackInfo checks its arguments, then buildChargeInfo reads the bundled /dcn.bin resource and
 * looks up "key:value" lines with findConfigValue. It picks one of two charge code sets and,
 * within a set, one of several ';'-separated entries by the current time. The chosen code holds a
 * '|' where the ids are spliced in. A destination starting with "X" marks a reward code, for which
 * buildFreeInfo adds a second, free message. The class has no fields, so every call rereads the
 * resource.
 */
package com.dorrevik.j2me.smspack.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class SMSPackInfoReader {

	/**
	 * Builds {destination, body} from the DJFreeCode and DJFreeDest entries. The body is the
	 * code's part before '|', the four ids, the part after '|', then "-" and the price. For code
	 * "AB|CD", ids "001", "002", "00", "000" and price "10", it yields "AB00100200000CD-10". Any
	 * failure, including a missing entry, becomes an IllegalArgumentException.
	 */
	private static String[] buildFreeInfo(String cpId, String gameId,
			String actionId, String deviceTypeId, final String price) {
		try {
			final String data = readConfigResource();
			String freeCodes = findConfigValue(data, "DJFreeCode");
			String freeDests = findConfigValue(data, "DJFreeDest");
			freeCodes = decodeDigits(freeCodes);
			freeDests = decodeDigits(freeDests);
			// One clock-derived index selects from both lists, so the code and destination lists
			// must have the same order and length.
			if (freeCodes.indexOf(';') > 0) {
				String[] codes = splitString(freeCodes, ";");
				String[] dests = splitString(freeDests, ";");
				int scode = (int) (System.currentTimeMillis() % codes.length);
				freeCodes = codes[scode];
				freeDests = dests[scode];
			}
			int sep = freeCodes.indexOf('|');
			String code = freeCodes.substring(0, sep) + cpId + gameId
					+ actionId + deviceTypeId
					+ freeCodes.substring(sep + 1) + "-" + price;

			return new String[] { freeDests, code };
		} catch (Exception e) {
			throw new IllegalArgumentException("未找到免费代码！");
		}
	}

	/**
	 * Returns {destination, body, message count "1" or "2", description, reward flag
	 * "true"/"false"}. The count records which code set was chosen, and getPackInfo divides the
	 * price by it. An IOException becomes an IllegalArgumentException.
	 */
	private static String[] buildChargeInfo(String cpId, String gameId,
			String actionId, String deviceTypeId) {
		try {
			final String data = readConfigResource();
			String smsCode1 = findConfigValue(data, "DJSMSCode1");
			String smsCode2 = findConfigValue(data, "DJSMSCode2");
			if ((smsCode1 == null || smsCode1.length() == 0)
					&& (smsCode2 == null || smsCode2.length() == 0)) {
				throw new IllegalArgumentException("必须提供至少一个收费代码！");
			}

			// Code 2 is picked about 70% of the time when present, or whenever code 1 is missing
			if ((smsCode2 != null && smsCode2.length() > 0 && System.currentTimeMillis() % 10 < 7)
					|| smsCode1 == null || smsCode1.length() == 0) {
				final String smsCode = decodeDigits(smsCode2);
				String smsDest = findConfigValue(data, "DJSMSDest2");
				smsDest = decodeDigits(smsDest);
				String smsDesc = findConfigValue(data, "DJSMSDesc2");
				String smsShortCode = findConfigValue(data, "DJSMSShortCode2");
				boolean isShortCode = "1".equals(smsShortCode);
				boolean isRewardCode;
				String code = smsCode;
				// The same index picks the code, destination, description and optional short-code
				// flag, so all four ';' lists must line up entry by entry.
				if (smsCode.indexOf(';') > 0) {
					final String[] codes = splitString(smsCode, ";");
					final String[] dests = splitString(smsDest, ";");
					final String[] descs = splitString(smsDesc, ";");
					final int scode = (int) (System.currentTimeMillis() % codes.length);

					if(smsShortCode != null && smsShortCode.length() > 0){
						final String[] shortCodes = splitString(smsShortCode, ";");
						isShortCode = "1".equals(shortCodes[scode]);
					}

					code = codes[scode];
					smsDest = dests[scode];
					smsDesc = descs[scode];
				}

				// The X test ignores case, and the X is stripped from the destination returned
				// below.
				isRewardCode = smsDest.toUpperCase().startsWith("X");
				final int sep = code.indexOf('|');
				String domainCode;
				if (isRewardCode) {
					// A reward code's body is only the text before '|'; no ids are added.
					domainCode = code.substring(0, sep);
				} else {
					// For a short code, the text after '|' is joined to cpId and gameId and packed
					// by encodeIds into five characters, replacing the eleven raw id digits of the
					// long form.
					if(isShortCode){
						final String compactCode = code.substring(sep + 1);
						domainCode = code.substring(0, sep)
								+ encodeIds(cpId, gameId, compactCode);
					}else{
						// Long form: with code "AB|CD" and ids "001", "002", "00", "000", the body
						// is "AB00100200000CD".
						domainCode = code.substring(0, sep) + cpId + gameId
						+ actionId + deviceTypeId + code.substring(sep + 1);
					}
				}

				return new String[] { isRewardCode ? smsDest.substring(1)
						: smsDest, domainCode, "2", smsDesc,
						isRewardCode ? "true" : "false" };

			} else {
				// Same steps as the code-2 branch, using the keys ending in 1 and reporting a
				// count of "1".
				final String smsCode = decodeDigits(smsCode1);
				String smsDest = findConfigValue(data, "DJSMSDest1");
				smsDest = decodeDigits(smsDest);
				String smsDesc = findConfigValue(data, "DJSMSDesc1");
				String smsShortCode = findConfigValue(data, "DJSMSShortCode1");
				boolean isShortCode = "1".equals(smsShortCode);
				boolean isRewardCode;
				String code = smsCode;
				if (smsCode.indexOf(';') > 0) {
					final String[] codes = splitString(smsCode, ";");
					final String[] dests = splitString(smsDest, ";");
					final String[] descs = splitString(smsDesc, ";");
					final int scode = (int) (System.currentTimeMillis() % codes.length);

					if(smsShortCode != null && smsShortCode.length() > 0){
						final String[] shortCodes = splitString(smsShortCode, ";");
						isShortCode = "1".equals(shortCodes[scode]);
					}

					code = codes[scode];
					smsDest = dests[scode];
					smsDesc = descs[scode];
				}

				isRewardCode = smsDest.toUpperCase().startsWith("X");

				final int sep = code.indexOf('|');
				String domainCode;
				if (isRewardCode) {
					domainCode = code.substring(0, sep);
				} else {
					if(isShortCode){
						final String compactCode = code.substring(sep + 1);
						domainCode = code.substring(0, sep)
								+ encodeIds(cpId, gameId, compactCode);
					}else{
						domainCode = code.substring(0, sep) + cpId + gameId
						+ actionId + deviceTypeId + code.substring(sep + 1);
					}
				}

				return new String[] { isRewardCode ? smsDest.substring(1)
						: smsDest, domainCode, "1", smsDesc,
						isRewardCode ? "true" : "false" };
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalArgumentException("未找到收费代码！");
		}
	}

	/**
	 * cpId and gameId must be three digits each. actionId is two digits or null, which becomes
	 * "00". deviceTypeId is three digits or null, which becomes "000". price is at most two digits
	 * and even. For example, price "10" with code set 2 gives count 2 and a per-message price of
	 * 5. Because the price is even, p / count has no remainder when count is 2.
	 */
	public static SMSPackInfoVO getPackInfo(String cpId, String gameId,
			String actionId, String deviceTypeId, final String price) {
		if (cpId == null || gameId == null || cpId.length() != 3
				|| gameId.length() != 3 || !isNumeric(cpId)
				|| !isNumeric(gameId)) {
			throw new IllegalArgumentException("无效厂商、游戏ID！");
		}
		if (actionId != null && (actionId.length() != 2 || !isNumeric(actionId))) {
			throw new IllegalArgumentException("无效动作ID！");
		}
		if (deviceTypeId != null
				&& (deviceTypeId.length() != 3 || !isNumeric(deviceTypeId))) {
			throw new IllegalArgumentException("无效机型ID！");
		}
		if (price == null || price.length() > 2 || !isNumeric(price)) {
			throw new IllegalArgumentException("无效计费金额！");
		}
		int intPrice = Integer.parseInt(price);
		if(intPrice % 2 != 0){
			throw new IllegalArgumentException("无效计费金额！");
		}
		SMSPackInfoVO packVO = new SMSPackInfoVO();
		final String deviceStr = deviceTypeId == null ? "000" : deviceTypeId;
		final String actStr = actionId == null ? "00" : actionId;
		int p = Integer.parseInt(price);
		final String[] smsInfo = buildChargeInfo(cpId, gameId, actStr,
				deviceStr);
		int count = Integer.parseInt(smsInfo[2]);
		packVO.setDest(smsInfo[0]);
		packVO.setCode(smsInfo[1]);
		packVO.setCount(count);
		packVO.setDesc(smsInfo[3]);
		packVO.setPrice(p / count);

		// Free fields are filled only for reward codes; otherwise freeDest and freeCode stay null.
		if (smsInfo[4].equals("true")) {
			final String[] freeSmsInfo = buildFreeInfo(cpId, gameId, actStr,
					deviceStr, price);
			packVO.setFreeDest(freeSmsInfo[0]);
			packVO.setFreeCode(freeSmsInfo[1]);
		}
		return packVO;
	}

	/**
	 * Any string Integer.parseInt accepts counts as numeric, including one with a leading '-'.
	 */
	private static boolean isNumeric(String str) {
		try {
			Integer.parseInt(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads the resource in 512-byte chunks as UTF-8. Carriage returns become spaces so that trim
	 * in findConfigValue removes them from each line.
	 */
	private static String readConfigResource() throws IOException {
		final StringBuffer cu = new StringBuffer();
		InputStream is = null;
		try {
			is = new Object().getClass().getResourceAsStream("/dcn.bin");
			final byte[] b = new byte[512];
			int c = 0;
			while ((c = is.read(b)) > 0) {
				cu.append(new String(b, 0, c, "UTF-8"));
			}
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return cu.toString().replace('\r', ' ');
	}

	/**
	 * A line is examined only when a newline follows it, so the last entry needs a trailing
	 * newline. Returns the text after the first ':' of the first trimmed line that starts with n
	 * (a prefix match), or null when none does.
	 */
	private static String findConfigValue(String data, String n) {
		int p1 = data.indexOf("\n");
		int p2 = 0;
		String s = null;
		while (p1 > 0) {
			s = data.substring(p2, p1).trim();
			if (s.startsWith(n)) {
				return s.substring(s.indexOf(':') + 1);
			}
			p2 = p1 + 1;
			p1 = data.indexOf("\n", p1 + 1);
		}
		return null;
	}

	/**
	 * Splits at every occurrence of div and keeps empty fields: "a;;b" gives {"a","","b"}, "a;"
	 * gives {"a",""}, and a string without div gives a one-element array.
	 */
	private static String[] splitString(String source, String div) {
		int begin = 0;
		int end = 0;
		final Vector v = new Vector();
		final int len = div.length();
		while ((end = source.indexOf(div, begin)) >= begin) {
			if (end == begin) {
				v.addElement("");

			} else {
				v.addElement(source.substring(begin, end));
			}
			begin = (end + len);
		}

		if (begin < source.length()) {
			v.addElement(source.substring(begin));

		} else {
			v.addElement("");
		}

		final String[] sa = new String[v.size()];
		v.copyInto(sa);
		return sa;
	}

	// Drops the last character and shifts digits and upper-case letters back by a fixed offset
	private static String decodeDigits(String str) {
		// For example, '5' becomes '2', '1' becomes '8', 'D' becomes 'A' and 'A' becomes 'X'.
		// Lower-case letters and other bytes pass through unchanged.
		str = str.substring(0, str.length() - 1);
		final byte _n[] = str.getBytes();
		final byte _s[] = new byte[_n.length];
		for (int i = 0; i < _n.length; i++) {
			byte _i = _n[i];

			if (_i >= '0' && _i <= '9') {
				_i += (_i <= '2' ? 7 : -3);
			} else if (_i >= 'A' && _i <= 'Z') {
				_i += (_i <= 'C' ? 23 : -3);
			}
			_s[i] = _i;
		}
		return new String(_s);
	}

	// Base-62 encodes the concatenated ids and left-pads the result with zeros to five characters
	private static String encodeIds(String cpId, String gameId, String encodeId) {
		// MAX equals 62^5 − 1, the largest value five base-62 digits can hold.
		final int MAX = 916132831;
		// Example: cpId "001", gameId "002" and encodeId "3" give 10023. The loop produces digits
		// f (41), b (37) and 2, least significant first, and the final result is "002bf".
		int itemId = Integer.parseInt(cpId + gameId + encodeId);
		if (itemId > MAX) {
			throw new IllegalArgumentException("cpId:" + cpId + "gameId:"
					+ gameId + "channelId:" + encodeId + ", too large! unsupports!@_@");
		}
		final byte[] temp = new byte[200];
		int index = 0;
		while (true) {
			// Remainders 0–9 map to '0'–'9', 10–35 to 'A'–'Z', and 36–61 to 'a'–'z'.
			final int modo = (itemId % 62);
			byte charByte;
			if (modo >= 10 && modo < 36) {
				charByte = (byte) ('A' + modo - 10);
			} else if (modo >= 36 && modo < 62) {
				charByte = (byte) ('a' + modo - 36);
			} else {
				charByte = (byte) ('0' + modo);
			}
			temp[index++] = charByte;
			// The loop writes at least one digit, so an itemId of 0 becomes "0" and then "00000".
			if (itemId < 62) {
				break;
			}
			itemId = (itemId - modo) / 62;
		}

		// Digit bytes are all positive and unwritten slots are zero, so this yields exactly the
		// written digits in most-significant-first order.
		final byte[] compacted = compactPositiveBytes(temp);
		String r = new String(compacted);
		// No truncation is needed, because MAX caps the digit count at five.
		int padLen = 5 - r.length();
		if (padLen == 0) {
			return r;
		}
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < padLen; ++i) {
			sb.append('0');
		}
		sb.append(r);
		return sb.toString();
	}

	/**
	 * Reverses source while counting its positive bytes, then keeps the last count bytes of the
	 * reversed copy. With trailing zero padding, as from encodeIds, those are the written bytes in
	 * reverse order.
	 */
	private static byte[] compactPositiveBytes(byte[] source) {
		final byte[] temp = new byte[source.length];
		int count = 0;
		for (int i = 0; i < source.length; ++i) {
			final byte b = source[i];
			if (b > 0) {
				++count;
			}
			temp[source.length - i - 1] = b;
		}

		final byte[] result = new byte[count];

		for (int i = 0; i < count; ++i) {
			result[i] = temp[temp.length - count + i];
		}

		return result;
	}

}
