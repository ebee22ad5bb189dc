package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

/**
 * Part of the security (security policy) definition, rule
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PolicyRule {
    
    private Effect effect = Effect.Permit;
    
    private List<String> subjects;
    
    private List<String> actions;

    /**
     * @return the effect
     */
    @JsonGetter("effect")
    public Effect getEffect() {
        return effect;
    }

    /**
     * @param effect the effect to set
     */
    @JsonSetter("effect")
    public void setEffect(Effect effect) {
        this.effect = effect;
    }

    /**
     * @return the subjects
     */
    @JsonGetter("subjects")
    public List<String> getSubjects() {
        return subjects;
    }

    /**
     * @param subjects the subjects to set
     */
    @JsonSetter("subjects")
    public void setSubjects(List<String> subjects) {
        this.subjects = subjects;
    }

    /**
     * @return the actions
     */
    @JsonGetter("actions")
    public List<String> getActions() {
        return actions;
    }

    /**
     * @param actions the actions to set
     */
    @JsonSetter("actions")
    public void setActions(List<String> actions) {
        this.actions = actions;
    }

}
