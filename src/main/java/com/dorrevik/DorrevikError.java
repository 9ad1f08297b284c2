package com.dorrevik;

/**
 * An error the server or the SDK reports to the game: a code and its message.
 */
public class DorrevikError {
	private int mErrorCode;
	private String mErrorMessage;

	public DorrevikError(int code, String message) {
		mErrorCode = code;
		mErrorMessage = message;
	}

	public int getMErrorCode() {
		return mErrorCode;
	}

	public String getMErrorMessage() {
		return mErrorMessage;
	}
}
