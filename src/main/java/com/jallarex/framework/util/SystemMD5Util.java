/*
 * Singleton that hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters; a
 * null input throws NullPointerException from getBytes.
 */
package com.jallarex.framework.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要工具，结果为32位小写十六进制文本
 */
public class SystemMD5Util {

	private static final SystemMD5Util INSTANCE = new SystemMD5Util();

	private SystemMD5Util() {
	}

	public static SystemMD5Util getInstance() {
		return INSTANCE;
	}

	public String getMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The mask turns the signed byte into 0..255, so -1 prints as ff; %02x pads single
				// digits, so 10 prints as 0a.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 must be present on every Java platform, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
