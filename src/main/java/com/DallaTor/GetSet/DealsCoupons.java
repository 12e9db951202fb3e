/*
 * Holds one deal or coupon entry as twelve string properties, each with a plain getter and setter
 * and no checks or conversions. Any value, including null, is stored and returned unchanged.
 * Nothing else happens when a field is set.
 */
package com.DallaTor.GetSet;

public class DealsCoupons {
	/**
	 * The fields have no access modifier, so code in the com.DallaTor.GetSet package can read and
	 * write them directly without going through the accessors.
	 */
	String Url,DealType,S_prise,S_source,Offers,Deals,id,name,Image,backImage,O_prise,type;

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

	public String getUrl() {
		return Url;
	}

	public void setUrl(String Url) {
		this.Url = Url;
	}

	public String getDealType() {
		return DealType;
	}

	public void setDealType(String DealType) {
		this.DealType = DealType;
	}

	public String getS_prise() {
		return S_prise;
	}

	public void setS_prise(String S_prise) {
		this.S_prise = S_prise;
	}

	public String getS_source() {
		return S_source;
	}

	public void setS_source(String S_source) {
		this.S_source = S_source;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return Image;
	}

	public void setImage(String image) {
		this.Image = image;
	}

	public String getBackImage() {
		return backImage;
	}

	public void setBackImage(String backImage) {
		this.backImage = backImage;
	}

	public String getO_prise() {
		return O_prise;
	}

	public void setO_prise(String O_prise) {
		this.O_prise = O_prise;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
