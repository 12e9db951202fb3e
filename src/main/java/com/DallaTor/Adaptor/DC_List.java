/*
 * Plain holder for one brand card, filled through its setters and read back through its getters.
 * No setter checks or converts its value, so every field stays null until it is set.
 */
package com.DallaTor.Adaptor;

/**
 * One brand card: name, images, deal count and the ad fields of a sponsored card.
 */
public class DC_List {
    private String name;
    private String image;
    private String logo;
    /**
     * The deal count is kept as text, so callers parse it themselves if they need a number.
     */
    private String count;
    private String type;
    private String adv_url;
    /**
     * The id is a string, unlike the int id of Itemlist, so it is compared as text.
     */
    private String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
