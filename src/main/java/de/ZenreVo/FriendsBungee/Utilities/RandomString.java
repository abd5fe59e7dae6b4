/*
 * Builds random strings by filling one reused char buffer with symbols picked uniformly by
 * Random.nextInt, then copying the buffer into a new String. The short constructor uses
 * SecureRandom over the 62 ASCII letters and digits.
 */
package de.ZenreVo.FriendsBungee.Utilities;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Draws strings of a fixed length from the given symbols.
 */
public class RandomString {
	
	private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	
	private final Random random;
	private final char[] symbols;
	private final char[] buf;
	
	public RandomString(int length, Random random, String symbols) {
		this.random = random;
		this.symbols = symbols.toCharArray();
		this.buf = new char[length];
	}
	
	public RandomString(int length) {
		this(length, new SecureRandom(), ALPHANUMERIC);
	}
	
	public String nextString() {
		for (int i = 0; i < buf.length; i++)
			buf[i] = symbols[random.nextInt(symbols.length)];
		return new String(buf);
	}
	
}
