/*
 * Holds a group of string values: five package-private fields and two private ones, each with a
 * getter and setter that store and return values without checks. The contest accessors are written
 * setcontest and getcontest in lower case, so callers must use those exact names rather than the
 * capitalised pattern used by the other properties.
 */
package com.DallaTor.GetSet;

public class FirstData {
	String Offers,Deals,OfferHistory,DealHistory,RechargeHistory;


	private String contest,special;

	public String getSpecial() {
		return special;
	}

	public void setSpecial(String special) {
		this.special = special;
	}

	public String getOffers() {
		return Offers;
	}

	public void setOffers(String offers) {
		Offers = offers;
	}

	public String getDeals() {
		return Deals;
	}

	public void setDeals(String deals) {
		Deals = deals;
	}

	public String getOfferHistory() {
		return OfferHistory;
	}

	public void setOfferHistory(String offerHistory) {
		OfferHistory = offerHistory;
	}

	public String getDealHistory() {
		return DealHistory;
	}

	public void setDealHistory(String dealHistory) {
		DealHistory = dealHistory;
	}

	public String getRechargeHistory() {
		return RechargeHistory;
	}

	public void setRechargeHistory(String rechargeHistory) {
		RechargeHistory = rechargeHistory;
	}
	public void setcontest(String contest)
	{
		this.contest=contest;
	}

	public String getcontest() {
		return contest;
	}
}
