/*
 * Serializable data of one date entry, with its theme, publisher, time, place and price. The whole
 * object serializes only because DateTheme and User are Serializable too, so any new field of
 * another type must be Serializable as well.
 */
package com.almetec.kdxpefb.bean;

import java.io.Serializable;

public class AppointmentMessage implements Serializable {
    /**
     * Boxed, so it can be null when the server omits it; unboxing a null id throws.
     */
    private Long id;
    private String type;
    private DateTheme theme;
    private int status;
    private int replyState;
    /**
     * A Double, so a missing price stays null rather than 0.
     */
    private Double price;
    private User publisher;
    private String title;
    /**
     * Kept as the server's text; nothing here parses it.
     */
    private String dateTime;
    private String address;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public DateTheme getTheme() {
        return theme;
    }

    public void setTheme(DateTheme theme) {
        this.theme = theme;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getReplyState() {
        return replyState;
    }

    public void setReplyState(int replyState) {
        this.replyState = replyState;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public User getPublisher() {
        return publisher;
    }

    public void setPublisher(User publisher) {
        this.publisher = publisher;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
