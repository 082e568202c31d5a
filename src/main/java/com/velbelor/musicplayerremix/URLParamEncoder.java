package com.velbelor.musicplayerremix;

//Percent-encodes characters that are unsafe in URL parameters, and decodes them back.
public class URLParamEncoder {

	/**
	 * Characters in the unsafe set or above 128 become "%XY", and those above 255 "%uXXXX". For
	 * example, ' ' gives "%20" and '&' gives "%26". A null input throws.
	 */
	public String encode(String input) {
		StringBuilder resultStr = new StringBuilder();
		for (char ch : input.toCharArray()) {
			if (isUnsafe(ch)) {
				resultStr.append(encodeChar(ch));
			}
			else resultStr.append(ch);
		}
		return resultStr.toString();
	}

	public String decode(String input) {

		StringBuilder resultStr = new StringBuilder();
		// Each "%" uses the next two characters as hex, or the four after "%u". A "%" within the last
		// two characters, or a non-hex digit after it, throws instead of being copied.
		for (int i = 0; i < input.toCharArray().length; i++) {
			char ch;
			if (input.toCharArray()[i] == String.valueOf("%").toCharArray()[0] && input.toCharArray()[i+1] == 'u')
			{
				//"%u" and four hex digits hold a char above 255
				ch = (char) Integer.parseInt(input.substring(i+2, i+6), 16);
				i+=5;
			}
			else if (input.toCharArray()[i] == String.valueOf("%").toCharArray()[0])
			{
				//convert the two hex digits to a char
				ch =  (char) Integer.parseInt(String.valueOf(input.toCharArray()[i+1]) + String.valueOf(input.toCharArray()[i+2]), 16);
				// This skips the two hex digits already used. The loop's own i++ then moves past
				// them.
				i+=2;
			}
			else 
			{
				ch = input.toCharArray()[i];
			}
			resultStr.append(ch);
		}
		return resultStr.toString();
	}


	private String encodeChar(int ch) {
		// Two hex digits hold values up to 255. For example, 200 gives "%C8". A char above 255
		// takes "%u" and four hex digits, so 1055 gives "%u041F".
		if (ch > 255)
			return "%u" + toHex(ch/4096) + toHex(ch/256%16) + toHex(ch/16%16) + toHex(ch%16);
		return "%" + toHex(ch/16) + toHex(ch%16);
	}


	/**
	 * This expects 0..15. For example, 12 gives 'C'.
	 */
	private char toHex(int ch) {
		return (char)(ch < 10 ? '0' + ch : 'A' + ch - 10);
	}


	private boolean isUnsafe(char ch) {
		// The comparison is "> 128", so char 128 itself passes through unencoded. A char is never
		// below 0.
		return ch > 128 || ch < 0 || " %$&+,/:;=?@<>#%\"'[]".indexOf(ch) >= 0;
	}
}
