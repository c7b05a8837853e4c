/*
 * Holds one offer's title, description, body, id and status as strings, with a getter and setter
 * for each. One constructor sets all five fields, one sets only the title and description, and one
 * sets nothing, leaving the rest null.
 */
package com.EvbeNo;

public class Offer_Data {

    String offer_title;
    String offer_disc;
    String offer_body;
    String offer_id;
    String offer_status;

    /**
     * The arguments come in the order title, body, disc, id, status, with body before disc, unlike
     * the field declarations; swapping them silently mixes the two texts.
     */
    public Offer_Data(String offer_title, String offer_body, String offer_disc, String offer_id, String offer_status) {
        this.offer_title = offer_title;
        this.offer_body = offer_body;
        this.offer_disc = offer_disc;
        this.offer_id = offer_id;
        this.offer_status = offer_status;
    }

    public String getOffer_id() {
        return offer_id;
    }

    public void setOffer_id(String offer_id) {
        this.offer_id = offer_id;
    }

    public String getOffer_status() {
        return offer_status;
    }

    public void setOffer_status(String offer_status) {
        this.offer_status = offer_status;
    }

    public Offer_Data() {
    }

    /**
     * Body, id and status stay null.
     */
    public Offer_Data(String offer_title, String offer_disc)
    {
        this.offer_title =offer_title;
        this.offer_disc =offer_disc;
    }

    public String getOffer_title() {
        return offer_title;
    }

    public void setOffer_title(String offer_title) {
        this.offer_title = offer_title;
    }

    public String getOffer_body() {
        return offer_body;
    }

    public void setOffer_body(String offer_body) {
        this.offer_body = offer_body;
    }

    public String getOffer_disc() {
        return offer_disc;
    }

    public void setOffer_disc(String offer_disc) {
        this.offer_disc = offer_disc;
    }
}
