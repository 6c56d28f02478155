// Stand-in for the Kakao SDK template model (com.kakao.sdk.template.model.Content): the main card
// of a feed message.
package com.kakao.sdk.template.model;

public class Content {
    private final String title;
    private final String imageUrl;
    private final Link link;
    private final String description;
    private final int imageWidth;
    private final int imageHeight;

    public Content(String title, String imageUrl, Link link, String description, int imageWidth, int imageHeight) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.link = link;
        this.description = description;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }
}
