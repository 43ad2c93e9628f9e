/*
 * Top level of the payment-mode-info answer as Gson reads it; wallets stays null when the body has
 * none.
 */
package com.belbevel.android.payment.model.response.a;

import java.io.Serializable;

/**
 * The payment-mode info answer.
 */
public class PaymentModeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Wallets wallets;

	public Wallets getWallets() {
		return wallets;
	}
}
