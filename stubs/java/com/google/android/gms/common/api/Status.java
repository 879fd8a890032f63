/*
 * Stand-in for Google Play services' status of a call; codes are those of GamesStatusCodes.
 */
package com.google.android.gms.common.api;

public class Status {
	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
