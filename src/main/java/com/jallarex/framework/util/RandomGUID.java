/*
 * Holds one random UUID, with dashes removed and letters upper-cased, fixed when the object is
 * built.
 */
package com.jallarex.framework.util;

import java.util.UUID;

/**
 * 随机GUID，每个实例一个，toString()给出32位大写十六进制文本
 */
public class RandomGUID {

	private final String guid = UUID.randomUUID().toString().replace("-", "").toUpperCase();

	@Override
	public String toString() {
		return guid;
	}
}
