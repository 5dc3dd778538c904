// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): one message the push service delivers.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private final String alias;
    private final String title;
    private final String description;
    private final String content;

    public MiPushMessage(String alias, String title, String description, String content) {
        this.alias = alias;
        this.title = title;
        this.description = description;
        this.content = content;
    }

    public String getAlias() {
        return alias;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }
}
