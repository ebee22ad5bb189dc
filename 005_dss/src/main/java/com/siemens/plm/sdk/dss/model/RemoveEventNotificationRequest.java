/*
 * Carries the topic ids whose event notifications are to be removed under the JSON property
 * topicIds; the setter stores the list reference it is given, and a null list is left out of
 * written JSON.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

/**
 * Input to remove event notifications by topic id
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RemoveEventNotificationRequest {

    private List<String> topicIds;

    @JsonGetter("topicIds")
    public List<String> getTopicIds() {
        return topicIds;
    }

    @JsonSetter("topicIds")
    public void setTopicIds(List<String> topicIds) {
        this.topicIds = topicIds;
    }

}
