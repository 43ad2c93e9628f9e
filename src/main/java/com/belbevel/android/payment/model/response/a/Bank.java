/*
 * Bank entry filled by Gson, with no getters; toString prints both fields and is what the gateway
 * test compares against.
 */
package com.belbevel.android.payment.model.response.a;

import java.io.Serializable;

/**
 * A bank that Wallets lists.
 */
public class Bank implements Serializable {

	private static final long serialVersionUID = 1L;

	private String identifier;
	private String name;

	@Override
	public String toString() {
		return "Bank [identifier=" + identifier + ", name=" + name + "]";
	}
}
