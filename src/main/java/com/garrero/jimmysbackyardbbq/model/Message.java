package com.garrero.jimmysbackyardbbq.model;

/*
 * A message and its title, shown by GeneralDialog.
 *
 */
public class Message {

    private String message;
    private String title;

    public Message(String message, String title) {
        this.message = message;
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }
}
