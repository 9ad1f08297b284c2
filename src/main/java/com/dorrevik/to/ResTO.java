package com.dorrevik.to;

/**
 * A server answer: code 0 and no message on success, a positive code and its message on error.
 */
public class ResTO {
	public int code;
	public String message;
}
