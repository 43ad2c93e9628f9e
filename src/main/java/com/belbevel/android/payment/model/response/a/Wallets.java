/*
 * Serializable holder for two bank lists, top and other, each with its own count field. The counts
 * are set separately from the lists, and nothing here ties them to the list sizes.
 */
package com.belbevel.android.payment.model.response.a;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Wallets implements Serializable {

	/**
	 * The fixed ID keeps previously serialized instances readable; serializing also requires every
	 * element of type Bank to be Serializable.
	 */
	private static final long serialVersionUID = 1L;
	
	private int topBanksCount;
	/**
	 * Both lists start empty, so toString works on a new instance.
	 */
	private List<Bank> topBanks = new ArrayList<Bank>();
	private int otherBanksCount;
	private List<Bank> otherBanks = new ArrayList<Bank>();

	public int getTopBanksCount() {
		return topBanksCount;
	}

	public void setTopBanksCount(int topBanksCount) {
		this.topBanksCount = topBanksCount;
	}

	public List<Bank> getTopBanks() {
		return topBanks;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show up here.
	 */
	public void setTopBanks(List<Bank> topBanks) {
		this.topBanks = topBanks;
	}

	public int getOtherBanksCount() {
		return otherBanksCount;
	}

	public void setOtherBanksCount(int otherBanksCount) {
		this.otherBanksCount = otherBanksCount;
	}

	public List<Bank> getOtherBanks() {
		return otherBanks;
	}

	public void setOtherBanks(List<Bank> otherBanks) {
		this.otherBanks = otherBanks;
	}

	@Override
	public String toString() {
		// A null list stored through a setter makes this call throw NullPointerException.
		return "Wallets [topBanksCount=" + topBanksCount + ", topBanks=" + topBanks.toString() + ", otherBanksCount=" + otherBanksCount + ", otherBanks="
				+ otherBanks.toString() + "]";
	}

}
