/*
 * Holds one Barber record: fourteen strings, three Doubles, two string lists and a Boolean, each
 * reached through its own get/set pair with no checks or derived values. It implements
 * Serializable, so whole instances can be put into a Bundle or Intent extra. Its empty constructor
 * lets an instance be built blank and filled through the setters.
 */
package com.valdanex.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Barber implements Serializable {

    /**
     * Every string stays null until set. user_geohash is stored as given, and nothing here
     * recomputes it when user_latitude or user_longitude change, so callers must keep the three
     * consistent themselves.
     */
    private String nom,phone,image,coiffeur,coiffeurValidate,thumb,coiffeurType,lieux,uid,paiement,
            ville,quartier,syndicatNom,user_geohash;
    /**
     * These are boxed, so each may be null. Assigning a null result of getStar or a coordinate
     * getter to a primitive double throws NullPointerException.
     */
    private Double user_latitude,user_longitude,star;
    /**
     * Both lists are stored by reference. Constructor, setters and getters all hand over the same
     * ArrayList objects, so a change made through any of them shows in this Barber.
     */
    private ArrayList<String> coiffeurGenre,serviceCollection;
    /**
     * A null syndicat makes a direct test such as if (getSyndicat()) throw NullPointerException,
     * so compare with Boolean.TRUE when the value may be missing.
     */
    private Boolean syndicat;

    /**
     * Leaves all twenty fields null so they can be filled one by one through the setters.
     */
    public Barber() {
    }

    /**
     * The argument order differs from the field declaration order: uid comes first and thumb
     * precedes image. With fourteen String parameters in a row, swapped arguments still compile,
     * so callers must match each argument to its position here.
     */
    public Barber(String uid, String nom, String phone, String thumb, String image, String coiffeur, String coiffeurValidate, String coiffeurType, String lieux, String ville, String quartier, String paiement, String syndicatNom, String user_geohash, ArrayList<String> coiffeurGenre, ArrayList<String> serviceCollection, Boolean syndicat, Double user_latitude, Double user_longitude, Double star) {
        this.uid = uid;
        this.nom = nom;
        this.phone = phone;
        this.thumb = thumb;
        this.image = image;
        this.coiffeur = coiffeur;
        this.coiffeurValidate = coiffeurValidate;
        this.coiffeurType = coiffeurType;
        this.lieux = lieux;
        this.ville = ville;
        this.quartier = quartier;
        this.paiement = paiement;
        this.syndicatNom = syndicatNom;
        this.user_geohash = user_geohash;
        this.coiffeurGenre = coiffeurGenre;
        this.serviceCollection = serviceCollection;
        this.syndicat = syndicat;
        this.user_latitude = user_latitude;
        this.user_longitude = user_longitude;
        this.star = star;
    }

    public String getCoiffeur() {
        return coiffeur;
    }

    /**
     * Returns the stored list itself, not a copy, or null if it was never set.
     */
    public ArrayList<String> getCoiffeurGenre() {
        return coiffeurGenre;
    }

    public String getCoiffeurType() {
        return coiffeurType;
    }

    public String getCoiffeurValidate() {
        return coiffeurValidate;
    }

    public String getImage() {
        return image;
    }

    public String getLieux() {
        return lieux;
    }

    public String getNom() {
        return nom;
    }

    public String getPaiement() {
        return paiement;
    }

    public String getPhone() {
        return phone;
    }

    public String getQuartier() {
        return quartier;
    }

    /**
     * Like getCoiffeurGenre, this hands out the live list, so adding to it changes this record.
     */
    public ArrayList<String> getServiceCollection() {
        return serviceCollection;
    }

    /**
     * May return null when no star value was set.
     */
    public Double getStar() {
        return star;
    }

    public Boolean getSyndicat() {
        return syndicat;
    }

    public String getSyndicatNom() {
        return syndicatNom;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Returns whatever was last stored. It is not derived from the coordinates.
     */
    public String getUser_geohash() {
        return user_geohash;
    }

    public Double getUser_latitude() {
        return user_latitude;
    }

    public Double getUser_longitude() {
        return user_longitude;
    }

    public String getVille() {
        return ville;
    }

    public void setCoiffeur(String coiffeur) {
        this.coiffeur = coiffeur;
    }

    /**
     * Keeps the caller's list instance, so later edits by the caller show up here.
     */
    public void setCoiffeurGenre(ArrayList<String> coiffeurGenre) {
        this.coiffeurGenre = coiffeurGenre;
    }

    public void setCoiffeurType(String coiffeurType) {
        this.coiffeurType = coiffeurType;
    }

    public void setCoiffeurValidate(String coiffeurValidate) {
        this.coiffeurValidate = coiffeurValidate;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLieux(String lieux) {
        this.lieux = lieux;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public void setPaiement(String paiement) {
        this.paiement = paiement;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setQuartier(String quartier) {
        this.quartier = quartier;
    }

    public void setServiceCollection(ArrayList<String> serviceCollection) {
        this.serviceCollection = serviceCollection;
    }

    public void setStar(Double star) {
        this.star = star;
    }

    public void setSyndicat(Boolean syndicat) {
        this.syndicat = syndicat;
    }

    public void setSyndicatNom(String syndicatNom) {
        this.syndicatNom = syndicatNom;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUser_geohash(String user_geohash) {
        this.user_geohash = user_geohash;
    }

    public void setUser_latitude(Double user_latitude) {
        this.user_latitude = user_latitude;
    }

    public void setUser_longitude(Double user_longitude) {
        this.user_longitude = user_longitude;
    }

    public void setVille(String ville) {
        this.ville = ville;
    }
}
