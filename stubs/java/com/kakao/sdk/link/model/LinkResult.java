// Stand-in for the Kakao SDK (com.kakao.sdk.link.model.LinkResult): the intent that hands a
// message to KakaoTalk, with the template warnings (none: no Kakao server checks it here).
package com.kakao.sdk.link.model;

import android.content.Intent;

import java.util.Collections;
import java.util.Map;

public class LinkResult {
    private final Intent intent;

    public LinkResult(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    public Map<String, String> getWarningMsg() {
        return Collections.emptyMap();
    }

    public Map<String, String> getArgumentMsg() {
        return Collections.emptyMap();
    }
}
