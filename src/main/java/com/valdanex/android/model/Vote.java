/*
 * Holds one vote: eight String fields, a market String, a Date timestamp and an Integer star
 * count, each with a getter and setter, and no validation or derived values.
 */
package com.valdanex.android.model;

import java.util.Date;

public class Vote {

    /**
     * productId and produitId are separate fields, each set and read on its own; date is a String
     * kept apart from the Date timestamp.
     */
    private String message, nom, productId, produitId, uid, date, image, thumb;
    private String market;
    private Date timestamp;
    /**
     * Boxed Integer, so a vote with no star value reads back as null rather than 0, and unboxing
     * that null to int throws.
     */
    private Integer star;

    /**
     * Leaves all fields null until the setters run.
     */
    public Vote() {
    }

    /**
     * Positional parameters: star and timestamp come last, after market, and the eight leading
     * Strings are easy to swap without a compile error.
     */
    public Vote(String message, String nom, String productId, String produitId, String uid, String date, String image, String thumb, String market, Integer star, Date timestamp) {
        this.message = message;
        this.nom = nom;
        this.productId = productId;
        this.produitId = produitId;
        this.uid = uid;
        this.date = date;
        this.image = image;
        this.thumb = thumb;
        this.market = market;
        this.star = star;
        this.timestamp = timestamp;
    }

    public String getDate() {
        return date;
    }

    public String getImage() {
        return image;
    }

    public String getMarket() {
        return market;
    }

    public String getMessage() {
        return message;
    }

    public String getNom() {
        return nom;
    }

    public String getProductId() {
        return productId;
    }

    public String getProduitId() {
        return produitId;
    }

    public Integer getStar() {
        return star;
    }

    public String getThumb() {
        return thumb;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getUid() {
        return uid;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProduitId(String produitId) {
        this.produitId = produitId;
    }

    public void setStar(Integer star) {
        this.star = star;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
