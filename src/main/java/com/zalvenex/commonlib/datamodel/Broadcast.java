package com.zalvenex.commonlib.datamodel;

import com.avos.avoscloud.AVUser;

/**
 * A published message; type and category can be set here but not read back.
 */
public class Broadcast extends BaseAVObject {

    public String getContent() {
        return getString("content");
    }

    public void setContent(String content) {
        put("content", content);
    }

    public void setType(int type) {
        put("type", type);
    }

    public void setCategory(int category) {
        put("category", category);
    }

    // URL of the picture of an article
    public String getContentPhoto() {
        return getString("contentPhoto");
    }

    public void setPublisher(AVUser publisher) {
        put("publisher", publisher);
    }

    public BBUser getPublisherUser() {
        // The cast needs the stored publisher to be a BBUser instance.
        return (BBUser) get("publisher");
    }

    // the logistics centre the message was published for, if any
    public LogisticsCenter getPublisherLC() {
        return (LogisticsCenter) get("publisherLC");
    }
}
