/*
 * Binds a topic id to the list of EventNotificationType values it covers. Unknown keys are ignored
 * on read and null fields are dropped on write.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EventNotificationConfiguration {

    private String topicId;

    @JsonGetter("topicId")
    public String getTopicId() {
        return topicId;
    }

    @JsonSetter("topicId")
    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    /**
     * The caller's list is stored as is. A null list leaves the key out, and an empty one
     * serializes as [].
     */
    private List<EventNotificationType> eventTypes;

    @JsonGetter("eventTypes")
    public List<EventNotificationType> getEventTypes() {
        return eventTypes;
    }

    @JsonSetter("eventTypes")
    public void setEventTypes(List<EventNotificationType> eventTypes) {
        this.eventTypes = eventTypes;
    }

}
