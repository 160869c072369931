/*
 * Holds a slide entry built in one of two shapes: an int image with a name, or three strings
 * describing the slider. The constructors fill disjoint fields, and whatever a constructor does
 * not set stays 0 or null.
 */
package com.valdanex.android.model;

public class SliderItem {
    private int image;
    private String nom,slider_id,slider_type,slider;

    public SliderItem() {
    }

    /**
     * Sets only image and nom. getSlider, getSlider_id and getSlider_type return null for items
     * built this way.
     */
    public SliderItem(int image, String nom) {
        this.image = image;
        this.nom = nom;
    }

    /**
     * Sets only the three slider strings. image stays 0 and nom stays null.
     */
    public SliderItem(String slider, String slider_id, String slider_type) {
        this.slider = slider;
        this.slider_id = slider_id;
        this.slider_type = slider_type;
    }

    public int getImage() {
        return image;
    }

    public String getNom() {
        return nom;
    }

    public String getSlider() {
        return slider;
    }

    public String getSlider_id() {
        return slider_id;
    }

    public String getSlider_type() {
        return slider_type;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public void setSlider(String slider) {
        this.slider = slider;
    }

    public void setSlider_id(String slider_id) {
        this.slider_id = slider_id;
    }

    public void setSlider_type(String slider_type) {
        this.slider_type = slider_type;
    }
}
