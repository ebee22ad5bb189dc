/*
 * Stand-in for the dataset-storage service that 005_dss calls. It is not the real service: one
 * HTTPS server on loopback, using the self-signed key store in stubs, checks each request's
 * signature against one access key and keeps vaults, datasets with their versions and file
 * content, locks, freezes, tickets, retention rules, notification topics, shares and type
 * definitions in memory. It serves the vault, type, dataset (one at a time, in bulk and with a
 * deferred upload), version history, query, derived, copy, purge, lock, freeze, ticket, multipart
 * upload and download paths; other paths answer 404.
 * Settings: DSS_PORT (default 8443, 0 picks a free port), DSS_ACCESS_KEY, DSS_SECRET_KEY and
 * STUBS_KEYSTORE (default stubs/stand-in.p12, password changeit).
 */
package com.siemens.plm.stubs.dss;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.siemens.plm.stubs.LoopbackHttpsStub;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import siemens.plm.teamcenter.clientsecurity.signatureversions.HmacSignatureVersion;

public class DssServiceStub extends LoopbackHttpsStub {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final String accessKey;
	private final String secretKey;
	/** vault id to vault */
	private final Map<String, ObjectNode> vaults = new LinkedHashMap<>();
	/** dataset id to its versions, newest last */
	private final Map<String, List<ObjectNode>> datasets = new LinkedHashMap<>();
	/** version id to file content */
	private final Map<String, byte[]> contents = new HashMap<>();
	private final Set<String> deleted = new HashSet<>();
	/** ticket id to the version it downloads, or to the dataset id a new version is uploaded to */
	private final Map<String, String> downloadTickets = new HashMap<>();
	private final Map<String, String> uploadTickets = new HashMap<>();
	/** vault id to the number of versions a dataset keeps */
	private final Map<String, Integer> versionsToRetain = new HashMap<>();
	/** vault id to its notification topic ids */
	private final Map<String, Set<String>> topics = new HashMap<>();
	/** type name to its definition response, for dataset and general types */
	private final Map<String, ObjectNode> datasetTypes = new LinkedHashMap<>();
	private final Map<String, ObjectNode> generalTypes = new LinkedHashMap<>();
	/** vault id to policy id to the subjects it shares the vault with */
	private final Map<String, Map<String, List<String>>> shares = new HashMap<>();
	/** upload id to its parts by index, and staged file key to the joined parts */
	private final Map<String, TreeMap<Integer, byte[]>> uploads = new HashMap<>();
	private final Map<String, byte[]> staged = new HashMap<>();
	/** dataset id to lock owner */
	private final Map<String, String> locks = new LinkedHashMap<>();

	public DssServiceStub(int port, String keyStore, String accessKey, String secretKey)
			throws IOException, GeneralSecurityException {
		super(port, keyStore);
		this.accessKey = accessKey;
		this.secretKey = secretKey;
		server.createContext("/dss/", this::handle);
	}

	private static final class Answer extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		Answer(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String rawPath = ex.getRequestURI().getRawPath();
		String rawQuery = ex.getRequestURI().getRawQuery();
		String owner = HmacSignatureVersion.verify(ex.getRequestHeaders().getFirst("Authorization"),
				ex.getRequestMethod(), rawPath + (rawQuery == null ? "" : "?" + rawQuery),
				ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestHeaders().getFirst("Content-MD5"),
				ex.getRequestHeaders().getFirst("X-Sig-Date"), ex.getRequestHeaders().getFirst("X-Sig-Content-SHA256"),
				body, accessKey, secretKey);
		try {
			if (owner == null)
				throw new Answer(403, "signature does not match");
			List<String> p = new ArrayList<>();
			for (String s : rawPath.split("/"))
				if (!s.isEmpty())
					p.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
			Object answer = route(ex, p, body, query(rawQuery), owner);
			if (answer instanceof byte[])
				return; // written by download
			send(ex, answer == null ? 204 : 200, answer == null ? null : MAPPER.writeValueAsBytes(answer));
		} catch (Answer a) {
			send(ex, a.code, MAPPER.writeValueAsBytes(MAPPER.createObjectNode().put("message", a.getMessage())));
		} catch (RuntimeException e) {
			send(ex, 400, MAPPER.writeValueAsBytes(MAPPER.createObjectNode().put("message", String.valueOf(e))));
		}
	}

	private Object route(HttpExchange ex, List<String> p, byte[] body, Map<String, String> query, String owner)
			throws Answer, IOException {
		String vault = p.size() > 1 ? p.get(1) : "";
		String op = p.size() > 2 ? p.get(2) : "";
		String arg = p.size() > 3 ? p.get(3) : null;
		// Streamed uploads carry their input in ?json= and the file as the body
		JsonNode in = body.length > 0 && !query.containsKey("json") ? MAPPER.readTree(body) : null;
		if ("vault".equals(vault)) {
			if ("createVault".equals(op)) {
				ObjectNode v = ((ObjectNode) in).deepCopy();
				v.put("vaultId", UUID.randomUUID().toString()).put("resourceType", "Vault")
						.put("creationDate", Instant.now().toString());
				v.remove("provisionContext");
				v.remove("useDefaultKMS");
				vaults.put(v.get("vaultId").asText(), v);
				return MAPPER.createObjectNode().put("vaultId", v.get("vaultId").asText());
			}
			if ("listVaults".equals(op)) {
				ArrayNode found = MAPPER.createArrayNode();
				for (ObjectNode v : vaults.values())
					if (in == null || matches(in.path("tagFilters"), v.path("tags")))
						found.add(v);
				return found;
			}
			throw new Answer(404, "unknown path");
		}
		if ("types".equals(vault))
			return types(op, arg, in, owner);
		if (op.contains("ultipartUpload") && ("ticket".equals(vault) ? uploadTickets.containsKey(arg) : vaults.containsKey(vault)))
			return multipart(op.replace("WithTicket", ""), in, body, query);
		if ("ticket".equals(vault)) {
			if (op.startsWith("downloadFileByTicket") && downloadTickets.containsKey(arg)) {
				download(ex, byVersion(downloadTickets.get(arg)));
				return new byte[0];
			}
			if ("uploadFileByTicket".equals(op) && uploadTickets.containsKey(arg)) {
				String id = uploadTickets.remove(arg);
				addVersion(datasets.get(id), id, latest(id).get("vaultId").asText(), MAPPER.readTree(query.get("json")),
						body, owner);
				return null;
			}
			throw new Answer(404, "ticket " + arg + " not found");
		}
		ObjectNode v = vaults.get(vault);
		if (v == null)
			throw new Answer(404, "vault " + vault + " not found");
		switch (op) {
		case "getVaultInfo": {
			long total = 0;
			for (List<ObjectNode> versions : datasets.values())
				for (ObjectNode d : versions)
					if (d.get("vaultId").asText().equals(vault))
						total += d.get("length").asLong();
			return MAPPER.createObjectNode().put("totalFileStorage", total);
		}
		case "updateVault":
			if (in.hasNonNull("name"))
				v.put("name", in.get("name").asText());
			if (in.has("tags"))
				v.set("tags", in.get("tags"));
			return v;
		case "deleteVault":
			vaults.remove(vault);
			return null;
		case "createDataset":
			return newDataset(vault, MAPPER.readTree(query.get("json")), body, owner);
		case "createDerivedDataset": {
			ObjectNode primary = byVersion(arg);
			return newDataset(vault, MAPPER.readTree(query.get("json")), body, owner).put("derived", true)
					.put("basedOn", primary.get("versionId").asText());
		}
		case "getDerivedDatasets":
		case "getDerivedDatasetsByVersionId": {
			List<String> primaries = new ArrayList<>();
			if ("getDerivedDatasets".equals(op))
				for (ObjectNode d : datasets.get(latest(arg).get("id").asText()))
					primaries.add(d.get("versionId").asText());
			else
				primaries.add(byVersion(arg).get("versionId").asText());
			ArrayNode derived = MAPPER.createArrayNode();
			for (String id : datasets.keySet())
				if (!deleted.contains(id) && primaries.contains(latest(id).path("basedOn").asText()))
					derived.add(latest(id));
			return derived;
		}
		case "copyDatasets": {
			ArrayNode data = MAPPER.createArrayNode();
			for (JsonNode source : in.get("sourceDatasets")) {
				ObjectNode from = latest(source.get("id").asText());
				ObjectNode copy = newDataset(vault, from, contents.get(from.get("versionId").asText()), owner);
				data.addObject().put("sourceId", from.get("id").asText())
						.put("sourceVersionId", from.get("versionId").asText()).set("dataset", copy);
			}
			return MAPPER.createObjectNode().set("data", data);
		}
		case "setRetentionRule":
			versionsToRetain.put(vault, in.path("retentionRule").path("versionsToRetain").asInt());
			for (List<ObjectNode> versions : datasets.values())
				retain(versions);
			return null;
		case "purgeDatasets": {
			ArrayNode data = MAPPER.createArrayNode();
			for (JsonNode id : in.get("datasetIds")) {
				boolean purged = deleted.remove(id.asText());
				if (purged)
					for (ObjectNode d : datasets.remove(id.asText()))
						contents.remove(d.get("versionId").asText());
				data.addObject().put("id", id.asText()).put("status", purged ? "Success" : "Failed");
			}
			return MAPPER.createObjectNode().set("data", data);
		}
		case "getDownloadTickets":
		case "getUploadTickets": {
			ArrayNode outputs = MAPPER.createArrayNode();
			for (JsonNode t : in.get("ticketsInput")) {
				ObjectNode d = t.hasNonNull("versionId") ? byVersion(t.get("versionId").asText()) : latest(t.path("id").asText(null));
				String ticket = UUID.randomUUID().toString();
				if ("getDownloadTickets".equals(op))
					downloadTickets.put(ticket, d.get("versionId").asText());
				else
					uploadTickets.put(ticket, d.get("id").asText());
				outputs.addObject().put("ticketId", ticket).put("versionId", d.get("versionId").asText());
			}
			return MAPPER.createObjectNode().set("ticketOutputs", outputs);
		}
		case "queryDatasets": {
			ArrayNode found = MAPPER.createArrayNode();
			for (String id : datasets.keySet()) {
				ObjectNode d = deleted.contains(id) ? null : latest(id);
				if (d != null && d.get("vaultId").asText().equals(vault)
						&& (!in.hasNonNull("typeName") || in.get("typeName").equals(d.get("typeName")))
						&& matches(in.path("searchCriteria"), d))
					found.add(d);
			}
			return MAPPER.createObjectNode().set("contents", found);
		}
		case "shareVault": {
			String policy = UUID.randomUUID().toString();
			List<String> subjects = new ArrayList<>();
			in.path("rule").path("subjects").forEach(subject -> subjects.add(subject.asText()));
			shares.computeIfAbsent(vault, k -> new LinkedHashMap<>()).put(policy, subjects);
			v.set("sharedWith", MAPPER.valueToTree(shares.get(vault)));
			return MAPPER.createObjectNode().put("policyId", policy);
		}
		case "unshareVault": {
			boolean removed = false;
			for (JsonNode subject : in.get("subjects"))
				for (List<String> subjects : shares.getOrDefault(vault, Map.of()).values())
					removed |= subjects.remove(subject.asText());
			if (!removed)
				throw new Answer(404, "vault is not shared with " + in.get("subjects"));
			v.set("sharedWith", MAPPER.valueToTree(shares.get(vault)));
			return null;
		}
		case "installTypes":
		case "installOrUpdateSchema": {
			ArrayNode installed = v.withArray("installedTypes");
			for (JsonNode t : in.get("datasetTypes"))
				for (JsonNode name : t.has("typeName") ? List.of(t.get("typeName")) : t.path("typeNames")) {
					if (!datasetTypes.containsKey(name.asText()))
						throw new Answer(404, "type " + name.asText() + " not defined");
					if (indexOf(installed, name.asText()) < 0)
						installed.add(name.asText());
				}
			return null;
		}
		case "deleteType": {
			ArrayNode installed = v.withArray("installedTypes");
			if (indexOf(installed, arg) < 0)
				throw new Answer(404, "type " + arg + " not installed");
			installed.remove(indexOf(installed, arg));
			return null;
		}
		case "addNotificationConfigurations":
		case "addNotificationConfigurationsWithClientContext":
			for (JsonNode c : in.get("configurations"))
				topics.computeIfAbsent(vault, k -> new HashSet<>()).add(c.get("topicId").asText());
			return null;
		case "removeNotificationConfigurations":
			for (JsonNode t : in.get("topicIds"))
				if (!topics.getOrDefault(vault, Set.of()).contains(t.asText()))
					throw new Answer(404, "topic " + t.asText() + " not found");
			for (JsonNode t : in.get("topicIds"))
				topics.get(vault).remove(t.asText());
			return null;
		case "updateDataset": {
			ObjectNode latest = byVersion(arg);
			checkWritable(latest, owner);
			return addVersion(datasets.get(latest.get("id").asText()), latest.get("id").asText(), vault,
					MAPPER.readTree(query.get("json")), body, owner);
		}
		case "getDataset":
			return latest(arg);
		case "getDatasetByVersionId":
			return byVersion(arg);
		case "getDatasets2": {
			boolean versions = in.hasNonNull("versionIds");
			return bulk(in.path(versions ? "versionIds" : "ids"), item -> versions ? byVersion(item.asText()) : latest(item.asText()));
		}
		case "getVersionHistory":
			latest(arg);
			return datasets.get(arg);
		case "updateDatasets":
			return bulk(in.path("updateDataset"), item -> {
				ObjectNode d = latest(item.path("id").asText());
				checkWritable(d, owner);
				if (item.hasNonNull("name"))
					d.put("name", item.get("name").asText());
				if (item.has("properties"))
					d.set("properties", item.get("properties"));
				return d.put("lastModifiedBy", owner).put("lastModifiedDate", Instant.now().toString());
			});
		case "deleteDataset":
			delete(arg, owner);
			return null;
		case "deleteDatasets2":
			return bulk(in.path("datasets"), item -> {
				delete(item.path("id").asText(), owner);
				return MAPPER.createObjectNode().put("id", item.path("id").asText()).put("status", "Success");
			});
		case "createDatasetDeferredUpload":
			return deferred(vault, in, in.path("primaryDatasetVersionId").asText(null), owner);
		case "createDatasetsDeferredUpload":
			return bulk(in.path("datasets"), item -> deferred(vault, item,
					item.path("primaryDatasetVersionId").asText(in.path("primaryDatasetVersionId").asText(null)), owner));
		case "undeleteDatasets": {
			ArrayNode data = MAPPER.createArrayNode();
			for (JsonNode d : in.get("datasets")) {
				deleted.remove(d.get("id").asText());
				data.add(latest(d.get("id").asText()));
			}
			return MAPPER.createObjectNode().set("data", data);
		}
		case "lockDatasets":
			for (JsonNode id : in.get("ids")) {
				latest(id.asText());
				String holder = locks.get(id.asText());
				if (holder != null && !holder.equals(owner))
					throw new Answer(409, id.asText() + " is locked by " + holder);
				locks.put(id.asText(), owner);
			}
			return MAPPER.createObjectNode().set("ids", in.get("ids"));
		case "unlockDatasets":
		case "forceUnlockDatasets": {
			ArrayNode ids = MAPPER.createArrayNode();
			ArrayNode data = MAPPER.createArrayNode();
			for (JsonNode id : in.get("ids")) {
				boolean unlocked = locks.containsKey(id.asText())
						&& ("forceUnlockDatasets".equals(op) || owner.equals(locks.get(id.asText())));
				if (unlocked) {
					locks.remove(id.asText());
					ids.add(id.asText());
				}
				data.addObject().put("id", id.asText()).put("status", unlocked ? "Success" : "Failed");
			}
			return "unlockDatasets".equals(op) ? MAPPER.createObjectNode().set("ids", ids)
					: MAPPER.createObjectNode().set("data", data);
		}
		case "queryLocks": {
			ArrayNode found = MAPPER.createArrayNode();
			for (Map.Entry<String, String> lock : locks.entrySet()) {
				List<ObjectNode> versions = datasets.get(lock.getKey());
				if (versions != null && vault.equals(versions.get(0).get("vaultId").asText())
						&& (!in.hasNonNull("ids") || indexOf(in.get("ids"), lock.getKey()) >= 0)
						&& (!in.hasNonNull("lockOwners") || indexOf(in.get("lockOwners"), lock.getValue()) >= 0)
						&& (!in.hasNonNull("typeNames")
								|| indexOf(in.get("typeNames"), versions.get(versions.size() - 1).get("typeName").asText()) >= 0))
					found.addObject().put("id", lock.getKey()).put("lockOwner", lock.getValue());
			}
			return found;
		}
		case "freezeDatasets":
		case "unfreezeDatasets":
			for (JsonNode group : in.get("datasets"))
				for (JsonNode id : group.get("ids"))
					latest(id.asText()).put("frozen", "freezeDatasets".equals(op));
			return null;
		case "downloadFile":
			download(ex, latest(arg));
			return new byte[0];
		case "downloadFileByVersionId":
			download(ex, byVersion(arg));
			return new byte[0];
		default:
			throw new Answer(404, "unknown path " + op);
		}
	}

	private Object types(String op, String arg, JsonNode in, String owner) throws Answer {
		switch (op) {
		case "createTypeDefinitions":
		case "updateTypeDefinitions": {
			boolean create = "createTypeDefinitions".equals(op);
			ObjectNode answer = MAPPER.createObjectNode();
			for (String kind : new String[] { "datasetTypeDefs", "generalTypeDefs" }) {
				Map<String, ObjectNode> store = "datasetTypeDefs".equals(kind) ? datasetTypes : generalTypes;
				ArrayNode statuses = answer.putArray(kind);
				for (JsonNode def : in.path(kind)) {
					String name = def.get("name").asText();
					boolean ok = create != store.containsKey(name);
					if (ok) {
						ObjectNode entry = create ? MAPPER.createObjectNode() : store.get(name);
						entry.set("datasetTypeDefs".equals(kind) ? "datasetTypeDef" : "generalTypeDef", def);
						entry.put("lastModifiedBy", owner).put("lastModifiedDate", Instant.now().toString());
						if (create)
							entry.put("createdBy", owner).put("creationDate", Instant.now().toString());
						store.put(name, entry);
					}
					statuses.addObject().put("name", name).put("status", ok ? "Success" : "Failed");
				}
			}
			return answer;
		}
		case "getTypeDefinitions": {
			ObjectNode answer = MAPPER.createObjectNode();
			ArrayNode found = answer.putArray("datasetTypeDefs");
			JsonNode names = in.path("datasetTypeDefs").path("names");
			for (Map.Entry<String, ObjectNode> t : datasetTypes.entrySet())
				if (names.isEmpty() || indexOf(names, t.getKey()) >= 0)
					found.add(t.getValue());
			answer.putArray("generalTypeDefs").addAll(generalTypes.values());
			return answer;
		}
		case "deleteTypeDefinition":
			if (datasetTypes.remove(arg) == null && generalTypes.remove(arg) == null)
				throw new Answer(404, "type " + arg + " not defined");
			return null;
		case "createSchemaBaseline":
			for (JsonNode name : in.get("typeNames")) {
				if (!datasetTypes.containsKey(name.asText()))
					throw new Answer(404, "type " + name.asText() + " not defined");
				datasetTypes.get(name.asText()).put("baselineLabel", in.get("baselineLabel").asText());
			}
			return null;
		default:
			throw new Answer(404, "unknown path " + op);
		}
	}

	private Object multipart(String op, JsonNode in, byte[] body, Map<String, String> query) throws Answer, IOException {
		if ("startMultipartUpload".equals(op)) {
			String uploadId = UUID.randomUUID().toString();
			uploads.put(uploadId, new TreeMap<>());
			return MAPPER.createObjectNode().put("uploadId", uploadId).put("fileKey", UUID.randomUUID().toString())
					.put("contentType", in.path("contentType").asText());
		}
		JsonNode part = "multipartUpload".equals(op) ? MAPPER.readTree(query.get("json")) : in;
		TreeMap<Integer, byte[]> parts = uploads.get(part.path("uploadId").asText());
		if (parts == null)
			throw new Answer(404, "upload " + part.path("uploadId").asText() + " not found");
		if ("multipartUpload".equals(op)) {
			parts.put(part.get("partIndex").asInt(), body);
			ObjectNode answer = MAPPER.createObjectNode();
			answer.putObject("uploadedKey").put("partIndex", part.get("partIndex").asInt()).put("partKey", md5(body));
			return answer;
		}
		uploads.remove(part.get("uploadId").asText());
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		for (JsonNode key : in.path("uploadedKeys"))
			joined.write(parts.getOrDefault(key.get("partIndex").asInt(), new byte[0]));
		if (!in.path("uploadedKeys").isArray() || joined.size() != in.path("fileLength").asLong())
			throw new Answer(400, "parts do not add up to " + in.path("fileLength").asLong() + " bytes");
		String cloudKey = UUID.randomUUID().toString();
		staged.put(cloudKey, joined.toByteArray());
		return MAPPER.createObjectNode().put("cloudKey", cloudKey);
	}

	/** One item of a bulk call: its answer, or an Answer that goes into the errors list. */
	private interface Item {
		JsonNode apply(JsonNode item) throws Answer;
	}

	/** Answers a bulk call as BulkApiResponse reads it: data for the items that succeed, errors for the others. */
	private static ObjectNode bulk(JsonNode items, Item each) {
		ObjectNode answer = MAPPER.createObjectNode();
		ArrayNode data = answer.putArray("data");
		ArrayNode errors = answer.putArray("errors");
		for (JsonNode item : items)
			try {
				data.add(each.apply(item));
			} catch (Answer a) {
				errors.addObject().put("id", item.isObject() ? item.path("id").asText() : item.asText())
						.put("code", String.valueOf(a.code)).put("message", a.getMessage());
			}
		return answer;
	}

	private void delete(String id, String owner) throws Answer {
		checkWritable(latest(id), owner);
		deleted.add(id);
	}

	/** Creates a dataset with no file yet and an upload ticket that adds the file as its next version. */
	private ObjectNode deferred(String vault, JsonNode input, String primaryVersionId, String owner) throws Answer {
		String basedOn = primaryVersionId == null ? null : byVersion(primaryVersionId).get("versionId").asText();
		ObjectNode d = newDataset(vault, input, new byte[0], owner);
		if (basedOn != null)
			d.put("derived", true).put("basedOn", basedOn);
		String ticket = UUID.randomUUID().toString();
		uploadTickets.put(ticket, d.get("id").asText());
		ObjectNode answer = MAPPER.createObjectNode().put("ticketId", ticket);
		answer.set("dataset", d);
		return answer;
	}

	private ObjectNode newDataset(String vault, JsonNode input, byte[] body, String owner) {
		String id = UUID.randomUUID().toString();
		List<ObjectNode> versions = new ArrayList<>();
		datasets.put(id, versions);
		return addVersion(versions, id, vault, input, body, owner);
	}

	private ObjectNode addVersion(List<ObjectNode> versions, String id, String vault, JsonNode input, byte[] body,
			String owner) {
		if (input.hasNonNull("fileTag") && staged.containsKey(input.get("fileTag").asText()))
			body = staged.remove(input.get("fileTag").asText());
		ObjectNode d = MAPPER.createObjectNode();
		String now = Instant.now().toString();
		d.put("id", id).put("versionId", UUID.randomUUID().toString()).put("vaultId", vault)
				.put("name", input.path("name").asText(versions.isEmpty() ? input.path("filename").asText()
						: versions.get(versions.size() - 1).get("name").asText()))
				.put("filename", input.path("filename").asText()).put("contentType", input.path("contentType").asText())
				.put("length", body.length).put("frozen", false).put("createdBy", owner).put("lastModifiedBy", owner)
				.put("creationDate", versions.isEmpty() ? now : versions.get(0).get("creationDate").asText())
				.put("lastModifiedDate", now).put("typeName", input.path("typeName").asText("Dataset"));
		versions.add(d);
		contents.put(d.get("versionId").asText(), body);
		retain(versions);
		return d;
	}

	/** Drops the oldest versions beyond the vault's retention rule. */
	private void retain(List<ObjectNode> versions) {
		Integer keep = versions.isEmpty() ? null : versionsToRetain.get(versions.get(0).get("vaultId").asText());
		while (keep != null && keep > 0 && versions.size() > keep)
			contents.remove(versions.remove(0).get("versionId").asText());
	}

	private ObjectNode latest(String id) throws Answer {
		List<ObjectNode> versions = id == null ? null : datasets.get(id);
		if (versions == null || deleted.contains(id))
			throw new Answer(404, "dataset " + id + " not found");
		return versions.get(versions.size() - 1);
	}

	private ObjectNode byVersion(String versionId) throws Answer {
		for (List<ObjectNode> versions : datasets.values())
			for (ObjectNode d : versions)
				if (d.get("versionId").asText().equals(versionId) && !deleted.contains(d.get("id").asText()))
					return d;
		throw new Answer(404, "version " + versionId + " not found");
	}

	/** Whether each field of the criteria has the same value in the node. */
	private static boolean matches(JsonNode criteria, JsonNode node) {
		for (Iterator<Map.Entry<String, JsonNode>> c = criteria.fields(); c.hasNext();) {
			Map.Entry<String, JsonNode> criterion = c.next();
			if (!criterion.getValue().equals(node.get(criterion.getKey())))
				return false;
		}
		return true;
	}

	/** Position of a text value in a JSON array, or -1. */
	private static int indexOf(JsonNode array, String value) {
		for (int i = 0; i < array.size(); i++)
			if (array.get(i).asText().equals(value))
				return i;
		return -1;
	}

	private void checkWritable(ObjectNode d, String owner) throws Answer {
		String holder = locks.get(d.get("id").asText());
		if (d.get("frozen").asBoolean() || (holder != null && !holder.equals(owner)))
			throw new Answer(409, "dataset " + d.get("id").asText() + " is frozen or locked");
	}

	private void download(HttpExchange ex, ObjectNode d) throws IOException {
		byte[] content = contents.get(d.get("versionId").asText());
		String md5 = md5(content);
		String etag = "\"" + d.get("versionId").asText() + "\"";
		ex.getResponseHeaders().set("X-DS-entity-md5", md5);
		ex.getResponseHeaders().set("X-DS-content-md5", md5);
		ex.getResponseHeaders().set("X-DS-entity-length", String.valueOf(content.length));
		ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + d.get("filename").asText() + "\"");
		ex.getResponseHeaders().set("ETag", etag);
		if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
			send(ex, 304, null);
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] se = range.substring(6).split("-", -1);
			int start = Integer.parseInt(se[0]);
			int end = se[1].isEmpty() ? content.length - 1 : Math.min(Integer.parseInt(se[1]), content.length - 1);
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + content.length);
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			byte[] part = Arrays.copyOfRange(content, start, end + 1);
			ex.sendResponseHeaders(206, part.length);
			ex.getResponseBody().write(part);
		} else {
			ex.getResponseHeaders().set("Content-Type", d.get("contentType").asText());
			ex.sendResponseHeaders(200, content.length == 0 ? -1 : content.length);
			ex.getResponseBody().write(content);
		}
		ex.close();
	}

	private static String md5(byte[] content) {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(content));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> q = new HashMap<>();
		if (rawQuery != null)
			for (String pair : rawQuery.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		return q;
	}

	private static void send(HttpExchange ex, int code, byte[] bytes) throws IOException {
		if (bytes != null)
			ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(code, bytes == null ? -1 : bytes.length);
		if (bytes != null)
			ex.getResponseBody().write(bytes);
		ex.close();
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> env = System.getenv();
		DssServiceStub stub = new DssServiceStub(Integer.parseInt(env.getOrDefault("DSS_PORT", "8443")),
				env.getOrDefault("STUBS_KEYSTORE", "stubs/stand-in.p12"), env.getOrDefault("DSS_ACCESS_KEY", "access"),
				env.getOrDefault("DSS_SECRET_KEY", "secret"));
		stub.start();
		System.out.println("Dataset-storage stand-in on https://dss.local.localhost:" + stub.getPort() + "/dss/");
	}
}
