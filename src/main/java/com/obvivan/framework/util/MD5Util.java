/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 hex characters. encode builds
 * uppercase hex inline and returns null on any failure; both getMd5 overloads share toHexString
 * for lowercase hex and return an empty string on failure.
 */
package com.obvivan.framework.util;

import java.security.MessageDigest;

public class MD5Util {
	
	public final static String encode(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset; the getMd5 overload that takes a
			// charset fixes the encoding instead.
			md.update(s.getBytes());
			byte[] digest = md.digest();
			int j = digest.length;
			char hex[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte b = digest[i];
				// >>> first promotes the byte to an int with sign extension, so the & 0xf is
				// needed; byte 0xA5 gives indexes 10 and 5, written as "A5".
				hex[k++] = hexDigits[b >>> 4 & 0xf];
				hex[k++] = hexDigits[b & 0xf];
			}
			return new String(hex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static char[] hexChar = { '0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	
	public static String getMd5(String plainText) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			return toHexString(md.digest());
		} catch (Exception e) {
		}
		return "";
	}
	
	public static String getMd5(String plainText,String charset){
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes(charset));
			return toHexString(md.digest());
		} catch (Exception e) {
		}
		return "";
	}

	private static String toHexString(byte[] b) throws Exception {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(hexChar[(b[i] & 0xf0) >>> 4]);
			sb.append(hexChar[b[i] & 0xf]);
		}
		return sb.toString();
	}
	

}
