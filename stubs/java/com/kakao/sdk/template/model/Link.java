// Stand-in for the Kakao SDK template model (com.kakao.sdk.template.model.Link): where a KakaoTalk
// message or button leads.
package com.kakao.sdk.template.model;

public class Link {
    private final String webUrl;

    public Link(String webUrl) {
        this.webUrl = webUrl;
    }
}
