/*
 * Runs DssClient end to end against a local DssServiceStub. Each test starts a fresh stub on a
 * free port, connects a client with matching keys and creates one vault. It then drives uploads,
 * versions, downloads, locks, freezes, bulk calls, tickets, type definitions and sharing through
 * the client, checking the returned objects and the HTTP status carried by ServiceException. Most
 * datasets come from the create helper, which always rewrites the same part.txt, so they are all
 * named "part". The stub is stopped after each test, so tests share no data.
 */
package com.siemens.plm.sdk.dss;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.siemens.plm.sdk.dss.example.DssExample;
import com.siemens.plm.sdk.client.BulkApiResponse;
import com.siemens.plm.sdk.dss.model.CopyDatasetInput;
import com.siemens.plm.sdk.dss.model.CreateDatasetDeferredUploadInput;
import com.siemens.plm.sdk.dss.model.CreateDatasetDeferredUploadResponse;
import com.siemens.plm.sdk.dss.model.CreateDatasetsDeferredUploadRequest;
import com.siemens.plm.sdk.dss.model.DeleteDatasetInput;
import com.siemens.plm.sdk.dss.model.DeleteDatasetResponse;
import com.siemens.plm.sdk.dss.model.DeleteDatasets2Request;
import com.siemens.plm.sdk.dss.model.GetDatasetsRequest;
import com.siemens.plm.sdk.dss.model.ListVaultsRequest;
import com.siemens.plm.sdk.dss.model.Property;
import com.siemens.plm.sdk.dss.model.UpdateDatasetMetaInput;
import com.siemens.plm.sdk.dss.model.UpdateDatasetsRequest;
import com.siemens.plm.sdk.dss.model.CreateDatasetTypeDefinition;
import com.siemens.plm.sdk.dss.model.CreateSchemaBaselineRequest;
import com.siemens.plm.sdk.dss.model.CreateTypeDefinitionsRequest;
import com.siemens.plm.sdk.dss.model.GetTypeDefinitionsRequest;
import com.siemens.plm.sdk.dss.model.InstallTypeRequest;
import com.siemens.plm.sdk.dss.model.InstallTypesRequest;
import com.siemens.plm.sdk.dss.model.PolicyRule;
import com.siemens.plm.sdk.dss.model.QueryByCriteria;
import com.siemens.plm.sdk.dss.model.ShareVaultRequest;
import com.siemens.plm.sdk.dss.model.UnshareVaultRequest;
import com.siemens.plm.sdk.dss.model.CopyDatasetsRequest;
import com.siemens.plm.sdk.dss.model.CreateDatasetInput;
import com.siemens.plm.sdk.dss.model.CreateDatasetRequest;
import com.siemens.plm.sdk.dss.model.CreateDerivedDatasetRequest;
import com.siemens.plm.sdk.dss.model.DownloadFileByTicketRequest;
import com.siemens.plm.sdk.dss.model.DownloadTicketRequest;
import com.siemens.plm.sdk.dss.model.GetDownloadTicketsRequest;
import com.siemens.plm.sdk.dss.model.GetUploadTicketsRequest;
import com.siemens.plm.sdk.dss.model.PurgeDatasetsInput;
import com.siemens.plm.sdk.dss.model.RetentionRule;
import com.siemens.plm.sdk.dss.model.SetRetentionRuleInput;
import com.siemens.plm.sdk.dss.model.Status;
import com.siemens.plm.sdk.dss.model.UploadFileByTicketRequest;
import com.siemens.plm.sdk.dss.model.UploadTicketRequest;
import com.siemens.plm.sdk.dss.model.Dataset;
import com.siemens.plm.sdk.dss.model.DownloadFileRequest;
import com.siemens.plm.sdk.dss.model.DownloadFileResponse;
import com.siemens.plm.sdk.dss.model.ForceUnlockDatasetsRequest;
import com.siemens.plm.sdk.dss.model.FreezeDatasets;
import com.siemens.plm.sdk.dss.model.FreezeDatasetsRequest;
import com.siemens.plm.sdk.dss.model.LockDatasetsRequest;
import com.siemens.plm.sdk.dss.model.QueryLocksRequest;
import com.siemens.plm.sdk.dss.model.UndeleteDataset;
import com.siemens.plm.sdk.dss.model.UndeleteDatasetsRequest;
import com.siemens.plm.sdk.dss.model.UnfreezeDatasetsRequest;
import com.siemens.plm.sdk.dss.model.UnlockDatasetsRequest;
import com.siemens.plm.sdk.dss.model.UpdateDatasetRequest;
import com.siemens.plm.sdk.dss.model.UpdateVaultInput;
import com.siemens.plm.sdk.dss.model.VaultInformationRequest;
import com.siemens.plm.sdk.dss.model.VaultInput;
import com.siemens.plm.sdk.exceptions.ServiceException;
import com.siemens.plm.stubs.dss.DssServiceStub;

class DssClientTest {

	private DssServiceStub service;
	private DssClient dss;
	private String vault;
	/**
	 * JUnit supplies a fresh temporary folder for each test, and every upload file is written
	 * here.
	 */
	@TempDir
	File dir;

	@BeforeEach
	void start() throws Exception {
		// Port 0 lets the stub pick a free port, read back with getPort; the key pair given here
		// must match the one passed to connect, or calls are refused with 403 as the signature
		// test shows.
		service = new DssServiceStub(0, "../stubs/stand-in.p12", "ak", "sk");
		service.start();
		dss = DssExample.connect(service.getPort(), "ak", "sk");
		VaultInput in = new VaultInput();
		in.setName("TestVault");
		// Every test works in this one vault, so vault counts such as listVaults().size() start
		// from one.
		vault = dss.createVault(in).getVaultId();
	}

	@AfterEach
	void stop() {
		// Stopping frees the port and drops all stub data, so no test sees another's datasets.
		service.stop();
	}

	/**
	 * Writes text to part.txt, replacing whatever an earlier call left there, and uploads it by
	 * path; the dataset name comes out as "part", the file name without its extension.
	 */
	private Dataset create(String text) throws Exception {
		File file = new File(dir, "part.txt");
		Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
		CreateDatasetRequest create = new CreateDatasetRequest();
		create.setFilePath(file.getPath());
		return dss.createDataset(vault, create);
	}

	@Test
	void datasetVersionsAreUploadedAndDownloaded() throws Exception {
		Dataset first = create("first");
		assertEquals("part", first.getName());
		File file = new File(dir, "part.txt");
		// Same path with new content: 7 bytes now instead of 5.
		Files.writeString(file.toPath(), "second!", StandardCharsets.UTF_8);
		UpdateDatasetRequest update = new UpdateDatasetRequest();
		update.setFilePath(file.getPath());
		// The version id names the version being replaced; the update keeps the dataset id, as the
		// next assertion checks.
		update.setVersionId(first.getVersionId());
		Dataset second = dss.updateDataset(vault, update);
		assertEquals(first.getId(), second.getId());

		DownloadFileRequest download = new DownloadFileRequest();
		download.setId(first.getId());
		DownloadFileResponse latest = dss.downloadFile(vault, download);
		assertEquals("part.txt", latest.getFilename());
		// The length is the byte count of "second!", which is 7.
		assertEquals(7L, latest.getFileLength());
		assertEquals("second!", new String(latest.getStream().readAllBytes(), StandardCharsets.UTF_8));
		// Sending back the etag of the latest version makes the stub answer 304 Not Modified
		// instead of sending the content.
		download.setEtag(latest.getEtag());
		assertEquals(304, dss.downloadFile(vault, download).getStatusCode());
		// Clears the etag so that this request is a plain download of the first version by its
		// version id.
		download.setEtag(null);
		download.setVersionId(first.getVersionId());
		assertEquals("first", new String(dss.downloadFileByVersionId(vault, download).getStream().readAllBytes(),
				StandardCharsets.UTF_8));
		// Storage counts every kept version: 5 bytes of "first" plus 7 of "second!" gives 12.
		assertEquals(12, dss.getVaultInfo(vault, new VaultInformationRequest()).getTotalFileStorage().intValue());
	}

	@Test
	void unknownOrEmptyIdsAndBadSignaturesAreServiceExceptions() throws Exception {
		// An unknown id maps to 404; an empty id must also fail, with whatever status the stub
		// chooses.
		assertEquals(404, assertThrows(ServiceException.class, () -> dss.getDataset(vault, "missing", null, null)).getStatusCode());
		assertThrows(ServiceException.class, () -> dss.getDataset(vault, "", null, null));
		// A client signed with the wrong secret is refused with 403.
		DssClient stranger = DssExample.connect(service.getPort(), "ak", "wrong");
		assertEquals(403, assertThrows(ServiceException.class, () -> stranger.listVaults()).getStatusCode());
	}

	@Test
	void frozenDatasetsRefuseDeleteAndDeletedOnesCanBeUndeleted() throws Exception {
		Dataset d = create("content");
		FreezeDatasets ids = new FreezeDatasets();
		ids.setIds(List.of(d.getId()));
		FreezeDatasetsRequest freeze = new FreezeDatasetsRequest();
		freeze.setDatasets(List.of(ids));
		dss.freezeDatasets(vault, freeze);
		// Deleting a frozen dataset is a conflict, 409, so the dataset must be unfrozen before the
		// delete below can pass.
		assertEquals(409, assertThrows(ServiceException.class, () -> dss.deleteDataset(vault, d.getId(), null)).getStatusCode());
		UnfreezeDatasetsRequest unfreeze = new UnfreezeDatasetsRequest();
		unfreeze.setDatasets(List.of(ids));
		dss.unfreezeDatasets(vault, unfreeze);

		dss.deleteDataset(vault, d.getId(), null);
		// After the delete the dataset is not found until it is undeleted.
		assertThrows(ServiceException.class, () -> dss.getDataset(vault, d.getId(), null, null));
		UndeleteDataset undelete = new UndeleteDataset();
		undelete.setId(d.getId());
		UndeleteDatasetsRequest request = new UndeleteDatasetsRequest();
		request.setDatasets(List.of(undelete));
		dss.undeleteDatasets(vault, request);
		// Undelete restores the same version rather than creating a new one.
		assertEquals(d.getVersionId(), dss.getDataset(vault, d.getId(), null, null).getVersionId());
	}

	@Test
	void locksAreQueriedAndReleased() throws Exception {
		Dataset d = create("content");
		LockDatasetsRequest lock = new LockDatasetsRequest();
		lock.setIds(List.of(d.getId()));
		dss.lockDatasets(vault, lock);
		// The lock owner is the access key the client signed with, "ak"; an empty query lists
		// every lock in the vault.
		assertEquals("ak", dss.queryLocks(vault, new QueryLocksRequest()).get(0).getLockOwner());
		QueryLocksRequest byOwner = new QueryLocksRequest();
		// Filters by owner and by id narrow the result; with no match the answer is an empty list,
		// not an error.
		byOwner.setLockOwners(List.of("someone else"));
		assertTrue(dss.queryLocks(vault, byOwner).isEmpty());
		QueryLocksRequest byId = new QueryLocksRequest();
		byId.setIds(List.of("other"));
		assertTrue(dss.queryLocks(vault, byId).isEmpty());
		UnlockDatasetsRequest unlock = new UnlockDatasetsRequest();
		unlock.setIds(List.of(d.getId()));
		// Unlock answers with the ids it released.
		assertEquals(List.of(d.getId()), dss.unlockDatasets(vault, unlock).getIds());
		assertTrue(dss.queryLocks(vault, new QueryLocksRequest()).isEmpty());
		// Locks again so the forced unlock has something to release.
		dss.lockDatasets(vault, lock);
		ForceUnlockDatasetsRequest force = new ForceUnlockDatasetsRequest();
		force.setIds(List.of(d.getId()));
		assertEquals(Status.Success, dss.forceUnlockDatasets(vault, force).getData().get(0).getStatus());
		// A second forced unlock finds no lock and reports Failed for the id instead of throwing.
		assertEquals(Status.Failed, dss.forceUnlockDatasets(vault, force).getData().get(0).getStatus());
	}

	@Test
	void vaultsAreListedUpdatedAndDeleted() throws Exception {
		UpdateVaultInput update = new UpdateVaultInput();
		update.setTags(Map.of("team", "design"));
		dss.updateVault(vault, update);
		// Only one vault exists at this point, so index 0 is the vault just updated.
		assertEquals(Map.of("team", "design"), dss.listVaults().get(0).getTags());
		VaultInput other = new VaultInput();
		other.setName("Other");
		dss.createVault(other);
		ListVaultsRequest byTag = new ListVaultsRequest();
		byTag.setTagFilters(Map.of("team", "design"));
		// listVaults_1 filters by tags, so the untagged "Other" vault is left out.
		assertEquals(List.of(vault), dss.listVaults_1(byTag).stream().map(v -> v.getVaultId()).toList());
		byTag.setTagFilters(Map.of("team", "sales"));
		assertTrue(dss.listVaults_1(byTag).isEmpty());
		dss.deleteVault(vault);
		// Only "Other" remains after the delete.
		assertEquals(1, dss.listVaults().size());
	}

	@Test
	void ticketsUploadNewVersionsThatTheRetentionRuleTrims() throws Exception {
		Dataset first = create("first");
		UploadTicketRequest slot = new UploadTicketRequest();
		// An upload ticket for an existing version adds a new version to that dataset.
		slot.setVersionId(first.getVersionId());
		GetUploadTicketsRequest uploadTickets = new GetUploadTicketsRequest();
		uploadTickets.setTicketsInput(List.of(slot));
		String ticket = dss.getUploadTickets(vault, uploadTickets).getTicketOutputs().get(0).getTicketId();
		File file = new File(dir, "part.txt");
		Files.writeString(file.toPath(), "by ticket", StandardCharsets.UTF_8);
		UploadFileByTicketRequest upload = new UploadFileByTicketRequest();
		upload.setFilePath(file.getPath());
		dss.uploadFileByTicket(ticket, upload);
		// A ticket serves one upload only; reusing it must fail, with any exception type.
		assertThrows(Exception.class, () -> dss.uploadFileByTicket(ticket, upload));

		DownloadTicketRequest wanted = new DownloadTicketRequest();
		wanted.setId(first.getId());
		GetDownloadTicketsRequest downloadTickets = new GetDownloadTicketsRequest();
		downloadTickets.setTicketsInput(List.of(wanted));
		DownloadFileByTicketRequest byTicket = new DownloadFileByTicketRequest();
		// A download ticket for the dataset id gives its latest version, which is now the ticket
		// upload.
		byTicket.setTicketId(dss.getDownloadTickets(vault, downloadTickets).getTicketOutputs().get(0).getTicketId());
		assertEquals("by ticket", new String(dss.downloadFileByTicket(byTicket).getStream().readAllBytes(), StandardCharsets.UTF_8));

		RetentionRule rule = new RetentionRule();
		// Keeping one version trims the older of the two, so the first version id now yields 404.
		rule.setVersionsToRetain(1);
		SetRetentionRuleInput retention = new SetRetentionRuleInput();
		retention.setRetentionRule(rule);
		dss.setRetentionRule(vault, retention);
		assertEquals(404, assertThrows(ServiceException.class,
				() -> dss.getDatasetByVersionId(vault, first.getVersionId())).getStatusCode());
	}

	@Test
	void deferredCreateTakesItsFileThroughTheTicket() throws Exception {
		CreateDatasetDeferredUploadInput input = new CreateDatasetDeferredUploadInput();
		input.setFilename("later.txt");
		// The dataset is created before any file exists; the response carries both the dataset and
		// the ticket that later supplies its content.
		CreateDatasetDeferredUploadResponse created = dss.createDatasetDeferredUpload(vault, input, null);
		File file = new File(dir, "later.txt");
		Files.writeString(file.toPath(), "uploaded later", StandardCharsets.UTF_8);
		UploadFileByTicketRequest upload = new UploadFileByTicketRequest();
		upload.setFilePath(file.getPath());
		dss.uploadFileByTicket(created.getTicketId(), upload);
		DownloadFileRequest download = new DownloadFileRequest();
		download.setId(created.getDataset().getId());
		assertEquals("uploaded later", new String(dss.downloadFile(vault, download).getStream().readAllBytes(), StandardCharsets.UTF_8));

		CreateDatasetDeferredUploadInput derived = new CreateDatasetDeferredUploadInput();
		// Points at a primary version that does not exist, so this entry of the bulk call fails
		// while the other one succeeds.
		derived.setPrimaryDatasetVersionId("missing");
		CreateDatasetsDeferredUploadRequest both = new CreateDatasetsDeferredUploadRequest();
		both.setDatasets(List.of(input, derived));
		BulkApiResponse<CreateDatasetDeferredUploadResponse> answer = dss.createDatasetsDeferredUpload(vault, both, null);
		// Bulk calls do not throw for failed entries: one dataset lands in data, and the failure
		// lands in errors with its status as the string "404".
		assertEquals(1, answer.getData().size());
		assertEquals("404", answer.getErrors().get(0).getCode());
	}

	@Test
	void bulkCallsAnswerEachIdAndListUnknownOnesAsErrors() throws Exception {
		Dataset a = create("a");
		Dataset b = create("b");
		GetDatasetsRequest get = new GetDatasetsRequest();
		// One known and one unknown id: the known dataset comes back in data, the unknown id in
		// errors.
		get.setIds(List.of(a.getId(), "missing"));
		BulkApiResponse<Dataset> got = dss.getDatasets2(vault, get);
		assertEquals(List.of(a.getId()), got.getData().stream().map(Dataset::getId).toList());
		assertEquals("missing", got.getErrors().get(0).getId());

		Property material = new Property();
		material.setName("material");
		material.setValue("steel");
		UpdateDatasetMetaInput meta = new UpdateDatasetMetaInput();
		meta.setId(b.getId());
		meta.setProperties(List.of(material));
		UpdateDatasetsRequest update = new UpdateDatasetsRequest();
		update.setUpdateDataset(List.of(meta));
		// Properties are set by dataset id; reading the dataset back shows the value of its first
		// property.
		dss.updateDatasets(vault, update, null);
		assertEquals("steel", dss.getDataset(vault, b.getId(), null, null).getProperties().get(0).getValue());

		// Called only to show that an existing id does not throw, while an unknown id gives 404.
		dss.getVersionHistory(vault, a.getId(), null);
		assertEquals(404, assertThrows(ServiceException.class, () -> dss.getVersionHistory(vault, "missing", null)).getStatusCode());

		DeleteDatasets2Request delete = new DeleteDatasets2Request();
		// Builds one delete input per id, the unknown one included.
		delete.setDatasets(List.of(a.getId(), b.getId(), "missing").stream().map(id -> {
			DeleteDatasetInput one = new DeleteDatasetInput();
			one.setId(id);
			return one;
		}).toList());
		BulkApiResponse<DeleteDatasetResponse> deleted = dss.deleteDatasets2(vault, delete);
		// Two successes for the known ids, while the unknown id goes to errors; a deleted dataset
		// is then not found.
		assertEquals(List.of(Status.Success, Status.Success), deleted.getData().stream().map(d -> d.getStatus()).toList());
		assertEquals("missing", deleted.getErrors().get(0).getId());
		assertThrows(ServiceException.class, () -> dss.getDataset(vault, a.getId(), null, null));
	}

	@Test
	void derivedAndCopiedDatasetsAndOnlyDeletedOnesArePurged() throws Exception {
		Dataset primary = create("primary");
		CreateDerivedDatasetRequest derive = new CreateDerivedDatasetRequest();
		// part.txt still holds "primary" from the create above; the derived dataset points at the
		// primary's version.
		derive.setFilePath(new File(dir, "part.txt").getPath());
		derive.setPrimaryDatasetVersionId(primary.getVersionId());
		Dataset derived = dss.createDerivedDataset(vault, derive);
		// The primary lists the derived dataset as its first derived dataset.
		assertEquals(derived.getId(), dss.getDerivedDatasets(vault, primary.getId(), null, null).get(0).getId());

		CopyDatasetInput source = new CopyDatasetInput();
		source.setId(primary.getId());
		CopyDatasetsRequest copy = new CopyDatasetsRequest();
		copy.setSourceDatasets(List.of(source));
		// The copy gets a new id but carries the primary's content.
		Dataset copied = dss.copyDatasets(vault, copy).getData().get(0).getDataset();
		DownloadFileRequest download = new DownloadFileRequest();
		download.setId(copied.getId());
		assertEquals("primary", new String(dss.downloadFile(vault, download).getStream().readAllBytes(), StandardCharsets.UTF_8));

		PurgeDatasetsInput purge = new PurgeDatasetsInput();
		purge.setDatasetIds(List.of(copied.getId()));
		// Purge refuses a dataset that is not deleted and reports Failed; after the delete the
		// same purge succeeds.
		assertEquals(Status.Failed, dss.purgeDatasets(vault, purge).getData().get(0).getStatus());
		dss.deleteDataset(vault, copied.getId(), null);
		assertEquals(Status.Success, dss.purgeDatasets(vault, purge).getData().get(0).getStatus());
	}

	@Test
	void typeDefinitionsAreCreatedOnceInstalledAndBaselined() throws Exception {
		CreateDatasetTypeDefinition type = new CreateDatasetTypeDefinition();
		type.setName("Drawing");
		CreateTypeDefinitionsRequest types = new CreateTypeDefinitionsRequest();
		types.setDatasetTypeDefs(List.of(type));
		// Creating the same type name twice succeeds once and then reports Failed, without
		// throwing.
		assertEquals(Status.Success, dss.createTypeDefinitions(types).getDatasetTypeDefs().get(0).getStatus());
		assertEquals(Status.Failed, dss.createTypeDefinitions(types).getDatasetTypeDefs().get(0).getStatus());

		InstallTypeRequest install = new InstallTypeRequest();
		install.setTypeName("Unknown");
		InstallTypesRequest installTypes = new InstallTypesRequest();
		installTypes.setDatasetTypes(List.of(install));
		// Installing a type that was never defined throws; the defined "Drawing" then installs.
		assertThrows(ServiceException.class, () -> dss.installTypes(vault, installTypes));
		install.setTypeName("Drawing");
		dss.installTypes(vault, installTypes);
		dss.deleteType(vault, "Drawing");
		// Deleting the installed type a second time throws because the vault no longer has it.
		assertThrows(ServiceException.class, () -> dss.deleteType(vault, "Drawing"));

		CreateSchemaBaselineRequest baseline = new CreateSchemaBaselineRequest();
		baseline.setBaselineLabel("v1");
		baseline.setTypeNames(List.of("Drawing"));
		dss.createSchemaBaseline(baseline);
		// The baseline label is stored on the named type definition and shows up when the
		// definitions are listed.
		assertEquals("v1", dss.getTypeDefinitions(new GetTypeDefinitionsRequest()).getDatasetTypeDefs().get(0).getBaselineLabel());
	}

	@Test
	void queriesMatchCriteriaAndUnsharingNeedsAShare() throws Exception {
		Dataset d = create("content");
		File other = new File(dir, "other.txt");
		Files.writeString(other.toPath(), "x", StandardCharsets.UTF_8);
		CreateDatasetRequest second = new CreateDatasetRequest();
		second.setFilePath(other.getPath());
		// The second dataset is named "other", so the query on name "part" must match only the
		// first.
		dss.createDataset(vault, second);
		QueryByCriteria query = new QueryByCriteria();
		query.setSearchCriteria(Map.of("name", "part"));
		assertEquals(List.of(d.getId()), dss.queryDatasets(vault, query).getContents().stream().map(Dataset::getId).toList());

		UnshareVaultRequest unshare = new UnshareVaultRequest();
		unshare.setSubjects(List.of("partner"));
		// Unsharing a subject the vault was never shared with throws; after sharing, the same
		// unshare passes.
		assertThrows(ServiceException.class, () -> dss.unshareVault(vault, unshare));
		PolicyRule rule = new PolicyRule();
		rule.setSubjects(List.of("partner"));
		ShareVaultRequest share = new ShareVaultRequest();
		share.setRule(rule);
		dss.shareVault(vault, share);
		dss.unshareVault(vault, unshare);
	}

	@Test
	void largeFilesAreUploadedInPartsAndJoined() throws Exception {
		// 6 MiB of bytes from a seeded Random, so every run sends the same content; the download
		// must match it byte for byte.
		byte[] bytes = new byte[6 * 1024 * 1024];
		new Random(7).nextBytes(bytes);
		File large = new File(dir, "model.bin");
		Files.write(large.toPath(), bytes);
		CreateDatasetRequest create = new CreateDatasetRequest();
		create.setFilePath(large.getPath());
		Dataset d = dss.createDataset(vault, create);
		DownloadFileRequest download = new DownloadFileRequest();
		download.setId(d.getId());
		assertArrayEquals(bytes, dss.downloadFile(vault, download).getStream().readAllBytes());
	}

	/**
	 * Uploads from a stream, with name, content type and length given in the input, then checks
	 * the derived name, the MD5 the client wrote into that input, and a byte-exact download.
	 */
	private void uploadStream(byte[] data, InputStream stream) throws Exception {
		CreateDatasetRequest create = new CreateDatasetRequest();
		create.setStream(stream);
		create.setCreateInput(new CreateDatasetInput());
		create.getCreateInput().setFilename("stream.bin");
		create.getCreateInput().setContentType("application/octet-stream");
		// A stream has no file to measure, so its length is given here as data.length.
		create.getCreateInput().setLength(data.length);
		Dataset d = dss.createDataset(vault, create);
		assertEquals("stream", d.getName());
		DownloadFileRequest download = new DownloadFileRequest();
		download.setId(d.getId());
		// createDataset fills in the MD5 on the request's input, as the Base64 of the digest; the
		// test compares it with its own digest of the same bytes.
		assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data)),
				create.getCreateInput().getMd5());
		assertArrayEquals(data, dss.downloadFile(vault, download).getStream().readAllBytes());
	}

	@Test
	void streamsAreUploadedWholeWithTheirMd5AndAStoppedServiceIsAnIOException() throws Exception {
		byte[] small = "from a stream".getBytes(StandardCharsets.UTF_8);
		// A small upload through a buffered stream.
		uploadStream(small, new BufferedInputStream(new ByteArrayInputStream(small)));

		byte[] large = new byte[6 * 1024 * 1024];
		new Random(7).nextBytes(large);
		// This stream returns at most 1000 bytes per read, so the client must keep reading until
		// the stream ends to send all 6 MiB.
		uploadStream(large, new FilterInputStream(new ByteArrayInputStream(large)) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 1000));
			}
		});

		// With the stub stopped the connection fails, and the caller sees an IOException rather
		// than a ServiceException.
		service.stop();
		assertThrows(IOException.class, () -> uploadStream(small, new ByteArrayInputStream(small)));
	}
}
