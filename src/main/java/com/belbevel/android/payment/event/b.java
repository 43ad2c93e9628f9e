package com.belbevel.android.payment.event;

/**
 * Whether the device is online when a request is due.
 */
public class b {
	private final boolean online;

	public b(boolean online) {
		this.online = online;
	}

	public boolean isOnline() {
		return online;
	}
}
