/*
 * Holds one Categorie record of seven strings and a Long price, reached through plain get/set
 * pairs. Serializable lets instances travel in a Bundle or Intent extra, and the empty constructor
 * allows field-by-field filling.
 */
package com.valdanex.android.model;

import java.io.Serializable;

public class Categorie implements Serializable {
    private String nom,id,image,description,lieux,parent,level;
    /**
     * A Long so it can be null when absent. It matches AppUtils.formatPrice, which takes a Long
     * and throws IllegalArgumentException when given null.
     */
    private Long prix;

    public Categorie() {
    }

    /**
     * Arguments run id, nom, parent, image, description, lieux, level, prix, which is not the
     * declaration order. Seven String parameters mean swapped arguments still compile.
     */
    public Categorie(String id, String nom, String parent, String image, String description, String lieux, String level, Long prix) {
        this.id = id;
        this.nom = nom;
        this.parent = parent;
        this.image = image;
        this.description = description;
        this.lieux = lieux;
        this.level = level;
        this.prix = prix;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLevel() {
        return level;
    }

    public String getLieux() {
        return lieux;
    }

    public String getNom() {
        return nom;
    }

    public String getParent() {
        return parent;
    }

    public Long getPrix() {
        return prix;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLieux(String lieux) {
        this.lieux = lieux;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public void setPrix(Long prix) {
        this.prix = prix;
    }
}
