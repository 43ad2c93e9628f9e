package com.belbevel.android.payment.model.response.a;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Wallets implements Serializable {

	/**
	 * The fixed ID keeps previously serialized instances readable; serializing also requires every
	 * element of type b to be Serializable.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The counts are stored separately from the lists and no setter keeps them in step, so a count
	 * can differ from its list's size.
	 */
	private int topBanksCount;
	private List<b> topBanks = new ArrayList<b>();
	private int otherBanksCount;
	private List<b> otherBanks = new ArrayList<b>();

	public int getTopBanksCount() {
		return topBanksCount;
	}

	public void setTopBanksCount(int topBanksCount) {
		this.topBanksCount = topBanksCount;
	}

	public List<b> getTopBanks() {
		return topBanks;
	}

	/**
	 * A null argument is accepted here, and toString then throws NullPointerException.
	 */
	public void setTopBanks(List<b> topBanks) {
		this.topBanks = topBanks;
	}

	public int getOtherBanksCount() {
		return otherBanksCount;
	}

	public void setOtherBanksCount(int otherBanksCount) {
		this.otherBanksCount = otherBanksCount;
	}

	public List<b> getOtherBanks() {
		return otherBanks;
	}

	public void setOtherBanks(List<b> otherBanks) {
		this.otherBanks = otherBanks;
	}

	@Override
	public String toString() {
		return "Wallets [topBanksCount=" + topBanksCount + ", topBanks=" + topBanks.toString() + ", otherBanksCount=" + otherBanksCount + ", otherBanks="
				+ otherBanks.toString() + "]";
	}

}
