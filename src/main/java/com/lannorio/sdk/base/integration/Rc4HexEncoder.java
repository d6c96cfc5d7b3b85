/*
 * Encodes a string by XORing each char with an RC4-style keystream built from a fixed key, then
 * writes every resulting char as hex digits.
 */
package com.lannorio.sdk.base.integration;

public class Rc4HexEncoder {
	
	public static String encode(String str) {
		return toHex(rc4Crypt(str, "YOUR_RC4_KEY"));
	}

	/** RC4加密/解密算法，意义对称 */
	private static String rc4Crypt(final String data, final String key) {
		int a = 0, i = 0, j = 0, k = 0;
		int[] box = new int[256];
		byte[] pwd = new byte[256];
		char[] cipher, temp;

		for (a = 0; a < 256; a++)
			box[a] = a;

		for (a = 0; a < 256; a++, a = (short) a) {
			pwd[a] = (byte) key.charAt((a % key.length()));
		}

		for (a = 0; a < 255; a++) {
			j = (j + box[a] + pwd[a]) % 256;
			k = box[a];
			box[a] = box[j];
			box[j] = k;
		}

		// Works on UTF-16 chars, so the output has exactly as many chars as the input.
		cipher = data.toCharArray();
		temp = new char[cipher.length];
		a = j = 0;
		for (i = 0; i < cipher.length; i++, i = (short) i) {
			a++;
			a %= 256;
			j = (j + box[a]) % 256;
			k = box[a];
			box[a] = box[j];
			box[j] = k;
			temp[i] = (char) (cipher[i] ^ box[(box[a] + box[j] % 256) % 256]);
		}

		return new String(temp);
	}

	/** 字符串转换为16进制字符串 */
	public static String toHex(final String str) {
		// Each char becomes Integer.toHexString of its code without padding: 'A' (65) gives "41",
		// but char 10 gives just "a".
		String result = "";
		for (int i = 0; i < str.length(); i++) {
			result += Integer.toHexString(str.charAt(i));
		}
		return result;
	}
}
