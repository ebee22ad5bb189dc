/*
 * Describes one dataset entry of a deferred-upload creation request: its name, file name, type
 * name, properties, fields, an optional primary dataset version id and an upload ticket policy.
 * Jackson reads and writes every field under the key of the same name and skips unknown keys on
 * read.
 */
package com.siemens.plm.sdk.dss.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

/**
 * Null fields are omitted on write, so an entry carries only the keys that were set.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreateDatasetDeferredUploadInput {
	private String                name;
	private String                filename;
	/**
	 * CreateDatasetsDeferredUploadRequest has a field with the same key for the whole batch, so
	 * this value can appear at both levels of the JSON.
	 */
	private String                primaryDatasetVersionId;
	private List<Property>        properties;
	/**
	 * The nested policy object is serialized under "ticketPolicy", and a null value leaves that
	 * key out.
	 */
	private UploadTicketPolicy    ticketPolicy;
	private String                typeName;
	/**
	 * Like properties, this list is written as [] when empty and omitted when null.
	 */
	private List<Field>     fields;

	@JsonGetter("name")
	public String getName() {
		return this.name;
	}

	@JsonSetter("name")
	public void setName(String name) {
		this.name = name;
	}

	@JsonGetter("filename")
	public String getFilename() {
		return this.filename;
	}

	@JsonSetter("filename")
	public void setFilename(String filename) {
		this.filename = filename;
	}

	@JsonGetter("primaryDatasetVersionId")
	public String getPrimaryDatasetVersionId() {
		return this.primaryDatasetVersionId;
	}

	@JsonSetter("primaryDatasetVersionId")
	public void setPrimaryDatasetVersionId(String primaryDatasetVersionId) {
		this.primaryDatasetVersionId = primaryDatasetVersionId;
	}

	@JsonGetter("properties")
	public List<Property> getProperties() {
		return this.properties;
	}

	@JsonSetter("properties")
	public void setProperties(List<Property> properties) {
		this.properties = properties;
	}

	@JsonGetter("ticketPolicy")
	public UploadTicketPolicy getTicketPolicy() {
		return this.ticketPolicy;
	}

	@JsonSetter("ticketPolicy")
	public void setTicketPolicy(UploadTicketPolicy ticketPolicy) {
		this.ticketPolicy = ticketPolicy;
	}

	@JsonGetter("typeName")
	public String getTypeName() {
		return this.typeName;
	}

	@JsonSetter("typeName")
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	@JsonGetter("fields")
	public List<Field> getFields() {
		return this.fields;
	}

	@JsonSetter("fields")
	public void setFields(List<Field> fields) {
		this.fields = fields;
	}
}
