package com.belbevel.android.payment.event;

/**
 * Whether the device is online when a request is due.
 */
public class NetworkStateEvent {
	private final boolean online;

	public NetworkStateEvent(boolean online) {
		this.online = online;
	}

	public boolean isOnline() {
		return online;
	}
}
