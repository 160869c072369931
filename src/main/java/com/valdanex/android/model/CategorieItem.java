/*
 * Pairs an int image value and an int color with a name. Two constructors let color be given or
 * left out.
 */
package com.valdanex.android.model;

public class CategorieItem {
    private int image,color;

    public CategorieItem(int image, int color, String nom) {
        this.image = image;
        this.color = color;
        this.nom = nom;
    }

    private String nom;

    /**
     * Leaves color at its int default of 0, so getColor returns 0 for items built this way.
     */
    public CategorieItem(int image, String nom) {
        this.image = image;
        this.nom = nom;
    }

    public int getColor() {
        return color;
    }

    public int getImage() {
        return image;
    }

    public String getNom() {
        return nom;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }
}
