/*
 * Holds one notification as plain bean data: a public no-argument constructor plus a getter and
 * setter per field, so a reader can create it empty and fill it field by field.
 */
package com.valdanex.android.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One notification under Notification/{uid}/Notification/Collection. read may be absent (null);
 * MainMenu passes the latest one to MainNotification as an extra.
 */
public class Notification implements Serializable {

    private String id, uid, message, date, heure;
    /**
     * Boxed, so getRead() can return null; a caller that unboxes it into a boolean must check for
     * null first.
     */
    private Boolean read;
    /**
     * Kept beside the date and heure strings as a separate Date value; nothing here keeps them in
     * step.
     */
    private Date timestamp;

    public Notification() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHeure() {
        return heure;
    }

    public void setHeure(String heure) {
        this.heure = heure;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
