// Stand-in for the Kakao SDK template model (com.kakao.sdk.template.model.FeedTemplate): a feed
// message; LinkClient sends it as JSON. The app never fills the item block, so it is untyped here.
package com.kakao.sdk.template.model;

import java.util.List;

public class FeedTemplate {
    private final String objectType = "feed";
    private final Content content;
    private final Object itemContent;
    private final Social social;
    private final List<Button> buttons;

    public FeedTemplate(Content content, Object itemContent, Social social, List<Button> buttons) {
        this.content = content;
        this.itemContent = itemContent;
        this.social = social;
        this.buttons = buttons;
    }
}
