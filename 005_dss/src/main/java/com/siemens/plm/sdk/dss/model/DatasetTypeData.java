/*
 * Carries a dataset type's file-extension rules: a list of extensions, a case-sensitivity flag and
 * a pattern string, each stored as given with no matching done here. Unknown keys are ignored on
 * read and null fields are dropped on write.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DatasetTypeData {

    private List<String> fileExtensions;

    @JsonGetter("fileExtensions")
    public List<String> getFileExtensions() {
        return fileExtensions;
    }

    @JsonSetter("fileExtensions")
    public void setFileExtensions(List<String> fileExtensions) {
        this.fileExtensions = fileExtensions;
    }

    /**
     * A Boolean wrapper, so null (unset and omitted from output) stays distinct from an explicit
     * false.
     */
    private Boolean extensionCaseSensitive;

    @JsonGetter("extensionCaseSensitive")
    public Boolean getExtensionCaseSensitive() {
        return extensionCaseSensitive;
    }

    @JsonSetter("extensionCaseSensitive")
    public void setExtensionCaseSensitive(Boolean extensionCaseSensitive) {
        this.extensionCaseSensitive = extensionCaseSensitive;
    }

    private String fileExtensionPattern;

    @JsonGetter("fileExtensionPattern")
    public String getFileExtensionPattern() {
        return fileExtensionPattern;
    }

    @JsonSetter("fileExtensionPattern")
    public void setFileExtensionPattern(String fileExtensionPattern) {
        this.fileExtensionPattern = fileExtensionPattern;
    }

}
