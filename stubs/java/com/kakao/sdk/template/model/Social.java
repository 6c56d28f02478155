// Stand-in for the Kakao SDK template model (com.kakao.sdk.template.model.Social): the counts shown
// under a feed message (none when built empty).
package com.kakao.sdk.template.model;

public class Social {
    private Integer likeCount;
    private Integer commentCount;
    private Integer sharedCount;

    public Social() {
    }

    public Social(int likeCount, int commentCount, int sharedCount) {
        this.likeCount = likeCount;
        this.commentCount = commentCount;
        this.sharedCount = sharedCount;
    }
}
