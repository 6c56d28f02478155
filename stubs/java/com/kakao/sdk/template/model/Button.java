// Stand-in for the Kakao SDK template model (com.kakao.sdk.template.model.Button): a message button.
package com.kakao.sdk.template.model;

public class Button {
    private final String title;
    private final Link link;

    public Button(String title, Link link) {
        this.title = title;
        this.link = link;
    }
}
