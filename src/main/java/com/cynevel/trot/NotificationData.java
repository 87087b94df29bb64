package com.cynevel.trot;

/**
 * One item shown by NotificationHelper: its title, its text and the address of its image.
 */
public class NotificationData {

    private final String title;
    private final String text;
    private final String imageUrl;

    public NotificationData(String title, String text, String imageUrl) {
        this.title = title;
        this.text = text;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
