package com.platform.gui.pac.util;

import java.security.SecureRandom;

/**
 * Small helpers of the application.
 */
public class AppHelper {

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	private static final SecureRandom random = new SecureRandom();

	/**
	 * @return n random letters and digits
	 */
	public static String createRandomChar(int n) {
		StringBuilder sb = new StringBuilder(n);
		for (int i = 0; i < n; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
