/*
 * Holds one user's profile as ten String fields, with an empty constructor, a full constructor and
 * a getter and setter for each field; no field is validated, so any of them may be null.
 */
package com.valdanex.android.model;

public class Users {

    private String nom, prenom, pays, phone, coiffeurValidate, coiffeur, coiffeurType, uid, image, thumb;

    /**
     * Leaves every field null; values arrive only through the setters.
     */
    public Users() {
    }

    /**
     * All parameters are Strings and positional, and their order differs from the field
     * declaration order: uid comes second and thumb comes before image. Swapping two arguments
     * still compiles.
     */
    public Users(String nom, String uid, String prenom, String pays, String phone, String coiffeurValidate, String coiffeur, String coiffeurType, String thumb, String image) {
        this.nom = nom;
        this.uid = uid;
        this.prenom = prenom;
        this.pays = pays;
        this.phone = phone;
        this.coiffeurValidate = coiffeurValidate;
        this.coiffeur = coiffeur;
        this.coiffeurType = coiffeurType;
        this.thumb = thumb;
        this.image = image;
    }

    /**
     * Returned as a plain String, like coiffeurValidate and coiffeurType; nothing here parses or
     * checks its value.
     */
    public String getCoiffeur() {
        return coiffeur;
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

    public String getNom() {
        return nom;
    }

    public String getPays() {
        return pays;
    }

    public String getPhone() {
        return phone;
    }

    public String getPrenom() {
        return prenom;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Every setter stores the value as given, including null or empty strings.
     */
    public void setCoiffeur(String coiffeur) {
        this.coiffeur = coiffeur;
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

    public void setNom(String nom) {
        this.nom = nom;
    }

    public void setPays(String pays) {
        this.pays = pays;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPrenom(String prenom) {
        this.prenom = prenom;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
