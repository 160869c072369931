/*
 * Holds one Commande record as plain fields: twenty-three strings, four Double coordinates, two
 * Boolean flags, two Integers and a string list. Each field is read and written through its own
 * get/set pair with no checks or derived values. Unlike Barber and Categorie it does not implement
 * Serializable, so it cannot go into a Bundle as a Serializable extra. The empty constructor
 * allows an instance to be built blank and then filled through the setters.
 */
package com.valdanex.android.model;

import java.util.ArrayList;

public class Commande {

    /**
     * Every string starts null and is stored exactly as passed. No format is enforced here for
     * date, heure, departDate or departTime, so consistency with AppUtils.currentDate and
     * currentTime is the caller's job.
     */
    private String id, uid, nom, image,date,phone,client,client_number,heure,departDate,
            departTime,departNom,departPhone,coiffeurPhone,coiffeur,coiffeurImage,coiffeurThumb,
            service,image2,departDetail,thumb,thumb2,description;
    /**
     * Two separate coordinate pairs, user_ and depart_. Each component is a boxed Double that may
     * be null, and no distance or other value is derived from them here.
     */
    private Double user_latitude,user_longitude,depart_latitude,depart_longitude;
    /**
     * Boxed flags with three states: true, false or null. A null unboxed in an if throws
     * NullPointerException.
     */
    private Boolean delivery,success;
    /**
     * Integer here, while Categorie keeps its price as Long. Passing getPrix to
     * AppUtils.formatPrice therefore needs a conversion such as longValue, which itself throws on
     * null.
     */
    private Integer code,prix;
    /**
     * Stored by reference, so the constructor, setter and getter all share one list with the
     * caller.
     */
    private ArrayList<String> coiffeurUid;

    /**
     * Leaves all thirty-two fields null for later filling through the setters.
     */
    public Commande() {
    }

    /**
     * Thirty-two positional arguments whose order differs from the field declarations: image
     * precedes nom, and prix precedes code. Because most are Strings, a swapped pair compiles
     * silently, so each argument must be matched to its position here.
     */
    public Commande(String id, String uid, String image, String nom, String client, String date, String heure, String client_number, String coiffeur, String coiffeurPhone, String coiffeurThumb, String coiffeurImage, String description, String departDate, String departDetail, String departNom, String departPhone, String phone, String departTime, String thumb, String thumb2, String image2, String service, Integer prix, Integer code, Double user_latitude, Double user_longitude, Double depart_latitude, Double depart_longitude, Boolean delivery, Boolean success, ArrayList<String> coiffeurUid) {
        this.id = id;
        this.uid = uid;
        this.image = image;
        this.nom = nom;
        this.client = client;
        this.date = date;
        this.heure = heure;
        this.client_number = client_number;
        this.coiffeur = coiffeur;
        this.coiffeurPhone = coiffeurPhone;
        this.coiffeurThumb = coiffeurThumb;
        this.coiffeurImage = coiffeurImage;
        this.description = description;
        this.departDate = departDate;
        this.departDetail = departDetail;
        this.departNom = departNom;
        this.departPhone = departPhone;
        this.phone = phone;
        this.departTime = departTime;
        this.thumb = thumb;
        this.thumb2 = thumb2;
        this.image2 = image2;
        this.service = service;
        this.prix = prix;
        this.code = code;
        this.user_latitude = user_latitude;
        this.user_longitude = user_longitude;
        this.depart_latitude = depart_latitude;
        this.depart_longitude = depart_longitude;
        this.delivery = delivery;
        this.success = success;
        this.coiffeurUid = coiffeurUid;
    }

    public String getClient() {
        return client;
    }

    public String getClient_number() {
        return client_number;
    }

    /**
     * Returns null when no code was stored. Unboxing that into an int throws.
     */
    public Integer getCode() {
        return code;
    }

    public String getCoiffeur() {
        return coiffeur;
    }

    public String getCoiffeurImage() {
        return coiffeurImage;
    }

    public String getCoiffeurPhone() {
        return coiffeurPhone;
    }

    public String getCoiffeurThumb() {
        return coiffeurThumb;
    }

    /**
     * Hands out the stored list itself, not a copy.
     */
    public ArrayList<String> getCoiffeurUid() {
        return coiffeurUid;
    }

    public String getDate() {
        return date;
    }

    /**
     * Null, true and false are all possible results, so callers must handle the null case.
     */
    public Boolean getDelivery() {
        return delivery;
    }

    public String getDepartDate() {
        return departDate;
    }

    public String getDepartDetail() {
        return departDetail;
    }

    public String getDepartNom() {
        return departNom;
    }

    public String getDepartPhone() {
        return departPhone;
    }

    public String getDepartTime() {
        return departTime;
    }

    public Double getDepart_latitude() {
        return depart_latitude;
    }

    public Double getDepart_longitude() {
        return depart_longitude;
    }

    public String getDescription() {
        return description;
    }

    public String getHeure() {
        return heure;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getImage2() {
        return image2;
    }

    public String getNom() {
        return nom;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Returns the Integer as stored. Zero, negative and null values are not rejected anywhere in
     * this class.
     */
    public Integer getPrix() {
        return prix;
    }

    public String getService() {
        return service;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getThumb() {
        return thumb;
    }

    public String getThumb2() {
        return thumb2;
    }

    public String getUid() {
        return uid;
    }

    public Double getUser_latitude() {
        return user_latitude;
    }

    public Double getUser_longitude() {
        return user_longitude;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setClient_number(String client_number) {
        this.client_number = client_number;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setCoiffeur(String coiffeur) {
        this.coiffeur = coiffeur;
    }

    public void setCoiffeurImage(String coiffeurImage) {
        this.coiffeurImage = coiffeurImage;
    }

    public void setCoiffeurPhone(String coiffeurPhone) {
        this.coiffeurPhone = coiffeurPhone;
    }

    public void setCoiffeurThumb(String coiffeurThumb) {
        this.coiffeurThumb = coiffeurThumb;
    }

    /**
     * Replaces the reference, and the list is not copied.
     */
    public void setCoiffeurUid(ArrayList<String> coiffeurUid) {
        this.coiffeurUid = coiffeurUid;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDelivery(Boolean delivery) {
        this.delivery = delivery;
    }

    public void setDepartDate(String departDate) {
        this.departDate = departDate;
    }

    public void setDepartDetail(String departDetail) {
        this.departDetail = departDetail;
    }

    public void setDepartNom(String departNom) {
        this.departNom = departNom;
    }

    public void setDepartPhone(String departPhone) {
        this.departPhone = departPhone;
    }

    public void setDepartTime(String departTime) {
        this.departTime = departTime;
    }

    public void setDepart_latitude(Double depart_latitude) {
        this.depart_latitude = depart_latitude;
    }

    public void setDepart_longitude(Double depart_longitude) {
        this.depart_longitude = depart_longitude;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHeure(String heure) {
        this.heure = heure;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPrix(Integer prix) {
        this.prix = prix;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setThumb2(String thumb2) {
        this.thumb2 = thumb2;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Only this coordinate changes. The other three keep their values.
     */
    public void setUser_latitude(Double user_latitude) {
        this.user_latitude = user_latitude;
    }

    public void setUser_longitude(Double user_longitude) {
        this.user_longitude = user_longitude;
    }
}
