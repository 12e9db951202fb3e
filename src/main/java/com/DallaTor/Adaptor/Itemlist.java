/*
 * Mutable bag of display and routing values for one list row. A screen writes it with setters as
 * it parses a server reply, and a list adapter reads it with getters. Text fields hold strings
 * ready to show: App_history, for example, stores text1 as the product name and text2 as "Offer Id
 * : " followed by the id. No setter checks or converts its value.
 */
package com.DallaTor.Adaptor;

/**
 * One row of a list: an offer, deal, coupon, notification or history entry.
 */
public class Itemlist {
    /**
     * The numbered text fields have no fixed meaning, and each screen decides what goes where.
     * When App_history fills them, text3, text4 and text6 carry labels such as "Date : ", "Now :
     * Rs. " and "Later : Rs. ".
     */
    private String text1;
    private String text2;
    private String text3;
    private String text4;
    private String text5;
    private String text6;
    private String text7;
    private String image;
    private String type;
    private String adv_url;
    /**
     * payout_type tells how price_button was filled. App_history stores payout_coins in
     * price_button when this is "coins", and payout_money for any other value.
     */
    private String payout_type;
    private String price_button;
    /**
     * Two ids sit side by side: id is an int that defaults to 0, and idd is a string that defaults
     * to null.
     */
    private int id;
    private String idd;
    private String dealType;
    private String url;
    private String cat;
    private String catID;
    private String brandID;
    private String source;
    private String coponCode;
    private String offer_trnding;
    /**
     * reqType is the only string field with a default. It starts as "", so getReqType returns an
     * empty string rather than null before any set.
     */
    private String reqType = "";
    private String status;
    /**
     * readflag starts false until setReadflag(true) is called.
     */
    private boolean readflag;

    public String getText1() {
        return text1;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public String getText2() {
        return text2;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    public String getText3() {
        return text3;
    }

    public void setText3(String text3) {
        this.text3 = text3;
    }

    public String getText4() {
        return text4;
    }

    public void setText4(String text4) {
        this.text4 = text4;
    }

    public String getText5() {
        return text5;
    }

    public String getText6() {
        return text6;
    }

    public void setText6(String text6) {
        this.text6 = text6;
    }

    public String getText7() {
        return text7;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAdv_url() {
        return adv_url;
    }

    public void setAdv_url(String adv_url) {
        this.adv_url = adv_url;
    }

    public String getPayout_type() {
        return payout_type;
    }

    public void setPayout_type(String payout_type) {
        this.payout_type = payout_type;
    }

    public String getPrice_button() {
        return price_button;
    }

    public void setPrice_button(String price_button) {
        this.price_button = price_button;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIdd() {
        return idd;
    }

    public void setIdd(String idd) {
        this.idd = idd;
    }

    public String getDealType() {
        return dealType;
    }

    public void setDealType(String dealType) {
        this.dealType = dealType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public String getCatID() {
        return catID;
    }

    public void setCatID(String catID) {
        this.catID = catID;
    }

    public String getBrandID() {
        return brandID;
    }

    public void setBrandID(String brandID) {
        this.brandID = brandID;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCoponCode(String coponCode) {
        this.coponCode = coponCode;
    }

    public String getOffer_trnding() {
        return offer_trnding;
    }

    public void setOffer_trnding(String offer_trnding) {
        this.offer_trnding = offer_trnding;
    }

    public String getReqType() {
        return reqType;
    }

    public void setReqType(String reqType) {
        this.reqType = reqType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isReadflag() {
        return readflag;
    }

    public void setReadflag(boolean readflag) {
        this.readflag = readflag;
    }
}
