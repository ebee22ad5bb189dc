/*
 * Example program: starts the dataset-storage stand-in from stubs on loopback and runs the
 * client's jobs against it. The client reaches the stand-in at https://dss.local.localhost:PORT,
 * which needs the JVM to read stubs/hosts (jdk.net.hosts.file) and trust stubs/stand-in.p12
 * (javax.net.ssl.trustStore); README's command sets both.
 */
package com.siemens.plm.sdk.dss.example;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.siemens.plm.sdk.dss.DssClient;
import com.siemens.plm.sdk.dss.DssConfiguration;
import com.siemens.plm.sdk.dss.model.AddEventNotificationRequest;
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
import com.siemens.plm.sdk.dss.model.CopyDatasetsRequest;
import com.siemens.plm.sdk.dss.model.CreateDatasetRequest;
import com.siemens.plm.sdk.dss.model.CreateDerivedDatasetRequest;
import com.siemens.plm.sdk.dss.model.Dataset;
import com.siemens.plm.sdk.dss.model.DownloadFileRequest;
import com.siemens.plm.sdk.dss.model.DownloadFileByTicketRequest;
import com.siemens.plm.sdk.dss.model.DownloadFileResponse;
import com.siemens.plm.sdk.dss.model.DownloadTicketRequest;
import com.siemens.plm.sdk.dss.model.EventNotificationConfiguration;
import com.siemens.plm.sdk.dss.model.ForceUnlockDatasetsRequest;
import com.siemens.plm.sdk.dss.model.FreezeDatasets;
import com.siemens.plm.sdk.dss.model.FreezeDatasetsRequest;
import com.siemens.plm.sdk.dss.model.GetDownloadTicketsRequest;
import com.siemens.plm.sdk.dss.model.GetTypeDefinitionInput;
import com.siemens.plm.sdk.dss.model.GetTypeDefinitionsRequest;
import com.siemens.plm.sdk.dss.model.GetUploadTicketsRequest;
import com.siemens.plm.sdk.dss.model.InstallOrUpdateSchemaInput;
import com.siemens.plm.sdk.dss.model.InstallOrUpdateSchemaRequest;
import com.siemens.plm.sdk.dss.model.InstallTypeRequest;
import com.siemens.plm.sdk.dss.model.InstallTypesRequest;
import com.siemens.plm.sdk.dss.model.LockDatasetsRequest;
import com.siemens.plm.sdk.dss.model.PolicyRule;
import com.siemens.plm.sdk.dss.model.PurgeDatasetsInput;
import com.siemens.plm.sdk.dss.model.QueryByCriteria;
import com.siemens.plm.sdk.dss.model.QueryLocksRequest;
import com.siemens.plm.sdk.dss.model.RemoveEventNotificationRequest;
import com.siemens.plm.sdk.dss.model.RetentionRule;
import com.siemens.plm.sdk.dss.model.SetRetentionRuleInput;
import com.siemens.plm.sdk.dss.model.ShareVaultRequest;
import com.siemens.plm.sdk.dss.model.UndeleteDataset;
import com.siemens.plm.sdk.dss.model.UndeleteDatasetsRequest;
import com.siemens.plm.sdk.dss.model.UnfreezeDatasetsRequest;
import com.siemens.plm.sdk.dss.model.UnlockDatasetsRequest;
import com.siemens.plm.sdk.dss.model.UnshareVaultRequest;
import com.siemens.plm.sdk.dss.model.UpdateDatasetTypeDefinition;
import com.siemens.plm.sdk.dss.model.UpdateDatasetRequest;
import com.siemens.plm.sdk.dss.model.UpdateTypeDefinitionsRequest;
import com.siemens.plm.sdk.dss.model.UpdateVaultInput;
import com.siemens.plm.sdk.dss.model.UploadFileByTicketRequest;
import com.siemens.plm.sdk.dss.model.UploadTicketRequest;
import com.siemens.plm.sdk.dss.model.VaultInformationRequest;
import com.siemens.plm.sdk.dss.model.VaultInput;
import com.siemens.plm.sdk.client.ApiClient;
import com.siemens.plm.sdk.client.BulkApiResponse;
import com.siemens.plm.sdk.exceptions.ServiceException;
import com.siemens.plm.sdk.runtime.BasicCredentials;
import com.siemens.plm.sdk.runtime.ClientConfig;
import com.siemens.plm.stubs.dss.DssServiceStub;

/**
 * Runs one scripted pass over the storage client's operations against a DssServiceStub and prints
 * what each step returns. Steps reuse the vault and dataset ids from earlier steps, so the order
 * matters and an uncaught failure ends the run.
 */
public class DssExample {

	/** Connects a client to the stand-in listening on the given port. */
	public static DssClient connect(int port, String accessKey, String secretKey) {
		ClientConfig config = new ClientConfig();
		config.setCredentials(new BasicCredentials(accessKey, secretKey));
		config.setServiceUrl("https://dss.local.localhost:" + port);
		// The same key pair goes to the ApiClient credentials and to DssConfiguration, so plain
		// calls and uploads present the same keys. The region is local, and the domain is
		// localhost with the port.
		return new DssClient(new DssConfiguration(accessKey, secretKey, "local", "localhost:" + port), new ApiClient(config));
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> env = System.getenv();
		// Port and keystore path come from DSS_PORT and STUBS_KEYSTORE, with fallbacks. The key
		// pair given to the stub must match the one passed to connect below, or signed calls are
		// refused.
		DssServiceStub service = new DssServiceStub(Integer.parseInt(env.getOrDefault("DSS_PORT", "8443")),
				env.getOrDefault("STUBS_KEYSTORE", "../stubs/stand-in.p12"), "example-access", "example-secret");
		service.start();
		DssClient dss = connect(service.getPort(), "example-access", "example-secret");

		VaultInput vaultIn = new VaultInput();
		vaultIn.setName("ExampleVault");
		// The vault id returned here scopes almost every later call.
		String vault = dss.createVault(vaultIn).getVaultId();
		UpdateVaultInput vaultUpdate = new UpdateVaultInput();
		// The tag set here is what the later filters match: the design filter should count this
		// vault, and the sales filter should not.
		vaultUpdate.setTags(Map.of("team", "design"));
		dss.updateVault(vault, vaultUpdate);
		System.out.println("vaults: " + dss.listVaults().size());
		ListVaultsRequest byTag = new ListVaultsRequest();
		byTag.setTagFilters(Map.of("team", "design"));
		// The filter object is reused, so the design count is taken before the filter is switched
		// to sales.
		int design = dss.listVaults_1(byTag).size();
		byTag.setTagFilters(Map.of("team", "sales"));
		System.out.println("vaults tagged team=design: " + design + ", team=sales: " + dss.listVaults_1(byTag).size());

		// One temp file is rewritten before each create, update or upload, so each call reads the
		// content written just before it.
		File file = File.createTempFile("part", ".txt");
		Files.writeString(file.toPath(), "first version of the part", StandardCharsets.UTF_8);
		CreateDatasetRequest create = new CreateDatasetRequest();
		// Only a file path is set; the name printed below is whatever the service assigned.
		create.setFilePath(file.getPath());
		Dataset dataset = dss.createDataset(vault, create);
		System.out.println("created " + dataset.getId() + " named " + dataset.getName());

		Files.writeString(file.toPath(), "second version of the part", StandardCharsets.UTF_8);
		UpdateDatasetRequest update = new UpdateDatasetRequest();
		update.setFilePath(file.getPath());
		// The update names the current version id, and the first version stays readable by its own
		// id afterwards.
		update.setVersionId(dataset.getVersionId());
		Dataset second = dss.updateDataset(vault, update);
		System.out.println("new version " + second.getVersionId() + ", first still there: "
				+ dss.getDatasetByVersionId(vault, dataset.getVersionId()).getVersionId());

		DownloadFileRequest download = new DownloadFileRequest();
		download.setId(dataset.getId());
		// The response carries the file name, the content stream and the etag; the stream is read
		// fully before the next request.
		DownloadFileResponse content = dss.downloadFile(vault, download);
		System.out.println("downloaded " + content.getFilename() + ": "
				+ new String(content.getStream().readAllBytes(), StandardCharsets.UTF_8));
		// Setting the etag just received makes the second download conditional, and the printed
		// status shows how the service answers for an unchanged file.
		download.setEtag(content.getEtag());
		System.out.println("download with the current etag: " + dss.downloadFile(vault, download).getStatusCode());
		System.out.println("vault holds " + dss.getVaultInfo(vault, new VaultInformationRequest()).getTotalFileStorage() + " bytes");

		LockDatasetsRequest lock = new LockDatasetsRequest();
		lock.setIds(List.of(dataset.getId()));
		// The dataset is locked, queried and unlocked, then locked again so that
		// forceUnlockDatasets has a lock to break; its per-item status is read from the bulk data
		// list.
		dss.lockDatasets(vault, lock);
		QueryLocksRequest lockQuery = new QueryLocksRequest();
		lockQuery.setIds(List.of(dataset.getId()));
		System.out.println("locks on " + dataset.getId() + ": " + dss.queryLocks(vault, lockQuery).size());
		UnlockDatasetsRequest unlock = new UnlockDatasetsRequest();
		unlock.setIds(List.of(dataset.getId()));
		System.out.println("unlocked: " + dss.unlockDatasets(vault, unlock).getIds());
		dss.lockDatasets(vault, lock);
		ForceUnlockDatasetsRequest force = new ForceUnlockDatasetsRequest();
		force.setIds(List.of(dataset.getId()));
		System.out.println("force unlock: " + dss.forceUnlockDatasets(vault, force).getData().get(0).getStatus());

		FreezeDatasets frozen = new FreezeDatasets();
		frozen.setIds(List.of(dataset.getId()));
		FreezeDatasetsRequest freeze = new FreezeDatasetsRequest();
		freeze.setDatasets(List.of(frozen));
		dss.freezeDatasets(vault, freeze);
		// While the dataset is frozen, delete is expected to fail with ServiceException, which is
		// caught and printed so the run continues. The same FreezeDatasets item then unfreezes it
		// before the real delete.
		try {
			dss.deleteDataset(vault, dataset.getId(), null);
		} catch (ServiceException e) {
			System.out.println("frozen dataset not deleted: " + e.getMessage());
		}
		UnfreezeDatasetsRequest unfreeze = new UnfreezeDatasetsRequest();
		unfreeze.setDatasets(List.of(frozen));
		dss.unfreezeDatasets(vault, unfreeze);

		dss.deleteDataset(vault, dataset.getId(), null);
		try {
			// After the delete, getting the dataset is expected to fail rather than return it.
			dss.getDataset(vault, dataset.getId(), null, null);
		} catch (ServiceException e) {
			System.out.println("deleted dataset not found: " + e.getMessage());
		}
		try {
			// An empty id is sent to show the status code the service reports for it.
			dss.getDataset(vault, "", null, null);
		} catch (ServiceException e) {
			System.out.println("empty id: " + e.getStatusCode());
		}
		UndeleteDataset undelete = new UndeleteDataset();
		undelete.setId(dataset.getId());
		UndeleteDatasetsRequest undeleteRequest = new UndeleteDatasetsRequest();
		undeleteRequest.setDatasets(List.of(undelete));
		// Undelete brings the dataset back, which the ticket, retention, derive and copy steps
		// below depend on.
		System.out.println("undeleted: " + dss.undeleteDatasets(vault, undeleteRequest).getData().size());

		// Tickets: download the current version, then upload a third one
		DownloadTicketRequest wanted = new DownloadTicketRequest();
		wanted.setId(dataset.getId());
		GetDownloadTicketsRequest downloadTickets = new GetDownloadTicketsRequest();
		downloadTickets.setTicketsInput(List.of(wanted));
		DownloadFileByTicketRequest byTicket = new DownloadFileByTicketRequest();
		// Only the first ticket output is read, since exactly one ticket input was sent.
		byTicket.setTicketId(dss.getDownloadTickets(vault, downloadTickets).getTicketOutputs().get(0).getTicketId());
		System.out.println("by ticket: " + new String(dss.downloadFileByTicket(byTicket).getStream().readAllBytes(), StandardCharsets.UTF_8));
		UploadTicketRequest slot = new UploadTicketRequest();
		// The upload ticket targets the second version's id, and the file is rewritten before the
		// upload reads it.
		slot.setVersionId(second.getVersionId());
		GetUploadTicketsRequest uploadTickets = new GetUploadTicketsRequest();
		uploadTickets.setTicketsInput(List.of(slot));
		Files.writeString(file.toPath(), "third version", StandardCharsets.UTF_8);
		UploadFileByTicketRequest upload = new UploadFileByTicketRequest();
		upload.setFilePath(file.getPath());
		dss.uploadFileByTicket(dss.getUploadTickets(vault, uploadTickets).getTicketOutputs().get(0).getTicketId(), upload);

		// Keep two versions, so the first one goes
		RetentionRule rule = new RetentionRule();
		rule.setVersionsToRetain(2);
		SetRetentionRuleInput retention = new SetRetentionRuleInput();
		retention.setRetentionRule(rule);
		dss.setRetentionRule(vault, retention);
		// The dataset now has three versions, so with two kept, looking up the first version is
		// expected to fail.
		try {
			dss.getDatasetByVersionId(vault, dataset.getVersionId());
		} catch (ServiceException e) {
			System.out.println("first version dropped by the retention rule: " + e.getMessage());
		}

		CreateDerivedDatasetRequest derive = new CreateDerivedDatasetRequest();
		derive.setFilePath(file.getPath());
		// The parent is the dataset's current version, fetched again because the ticket upload
		// produced a version newer than second.
		derive.setPrimaryDatasetVersionId(dss.getDataset(vault, dataset.getId(), null, null).getVersionId());
		dss.createDerivedDataset(vault, derive);
		System.out.println("derived datasets: " + dss.getDerivedDatasets(vault, dataset.getId(), null, null).size());

		CopyDatasetInput source = new CopyDatasetInput();
		source.setId(dataset.getId());
		CopyDatasetsRequest copy = new CopyDatasetsRequest();
		// The source vault is the same vault the copy is made in.
		copy.setSourceVaultId(vault);
		copy.setSourceDatasets(List.of(source));
		Dataset copied = dss.copyDatasets(vault, copy).getData().get(0).getDataset();
		// The copy is deleted first and then purged by id, and the purge's per-item status is
		// printed.
		dss.deleteDataset(vault, copied.getId(), null);
		PurgeDatasetsInput purge = new PurgeDatasetsInput();
		purge.setDatasetIds(List.of(copied.getId()));
		System.out.println("purged copy: " + dss.purgeDatasets(vault, purge).getData().get(0).getStatus());

		EventNotificationConfiguration topic = new EventNotificationConfiguration();
		topic.setTopicId("example-topic");
		AddEventNotificationRequest notify = new AddEventNotificationRequest();
		notify.setConfigurations(List.of(topic));
		dss.addNotificationConfigurations(vault, notify);
		RemoveEventNotificationRequest stop = new RemoveEventNotificationRequest();
		stop.setTopicIds(List.of("example-topic"));
		// Removal names the topic id, not the configuration object that added it.
		dss.removeNotificationConfigurations(vault, stop);
		System.out.println("notification topic added and removed");

		// A file over 5 MB goes up in parts before the dataset is created
		File large = File.createTempFile("model", ".bin");
		// 6 * 1024 * 1024 is 6,291,456 bytes, above the size in the comment, so createDataset
		// uploads in parts. Seed 1 gives the same content on every run, and the printed download
		// length should match.
		byte[] bytes = new byte[6 * 1024 * 1024];
		new Random(1).nextBytes(bytes);
		Files.write(large.toPath(), bytes);
		CreateDatasetRequest createLarge = new CreateDatasetRequest();
		createLarge.setFilePath(large.getPath());
		Dataset big = dss.createDataset(vault, createLarge);
		DownloadFileRequest downloadLarge = new DownloadFileRequest();
		downloadLarge.setId(big.getId());
		System.out.println("chunked upload of " + bytes.length + " bytes, downloaded "
				+ dss.downloadFile(vault, downloadLarge).getStream().readAllBytes().length);

		QueryByCriteria query = new QueryByCriteria();
		// The name comes from the first dataset, which exists again after its undelete.
		query.setSearchCriteria(Map.of("name", dataset.getName()));
		System.out.println("query by name: " + dss.queryDatasets(vault, query).getContents().size());

		PolicyRule rule2 = new PolicyRule();
		rule2.setSubjects(List.of("partner"));
		ShareVaultRequest share = new ShareVaultRequest();
		share.setRule(rule2);
		// Sharing returns a policy id, but unsharing names the same subject rather than the
		// policy.
		System.out.println("shared, policy " + dss.shareVault(vault, share).getPolicyId());
		UnshareVaultRequest unshare = new UnshareVaultRequest();
		unshare.setSubjects(List.of("partner"));
		dss.unshareVault(vault, unshare);

		// A dataset created now whose file comes later through its upload ticket
		CreateDatasetDeferredUploadInput deferredInput = new CreateDatasetDeferredUploadInput();
		deferredInput.setFilename("later.txt");
		// The response carries both the new dataset and the ticket id used later to upload its
		// file.
		CreateDatasetDeferredUploadResponse deferred = dss.createDatasetDeferredUpload(vault, deferredInput, null);
		Files.writeString(file.toPath(), "uploaded after the create", StandardCharsets.UTF_8);
		UploadFileByTicketRequest deferredUpload = new UploadFileByTicketRequest();
		deferredUpload.setFilePath(file.getPath());
		dss.uploadFileByTicket(deferred.getTicketId(), deferredUpload);
		DownloadFileRequest downloadDeferred = new DownloadFileRequest();
		downloadDeferred.setId(deferred.getDataset().getId());
		// The deferred dataset's content should be the text written just before the ticket upload.
		System.out.println("deferred upload: " + new String(dss.downloadFile(vault, downloadDeferred).getStream().readAllBytes(), StandardCharsets.UTF_8));
		CreateDatasetsDeferredUploadRequest deferredMany = new CreateDatasetsDeferredUploadRequest();
		// The same input object is sent twice, so two datasets with the same file name are
		// requested.
		deferredMany.setDatasets(List.of(deferredInput, deferredInput));
		System.out.println("deferred creates in bulk: " + dss.createDatasetsDeferredUpload(vault, deferredMany, null).getData().size());

		// Bulk get, update and delete, each with one unknown id
		Dataset bulkA = dss.createDataset(vault, create);
		Dataset bulkB = dss.createDataset(vault, create);
		GetDatasetsRequest getMany = new GetDatasetsRequest();
		// The unknown id is expected in errors rather than in data, so the bulk get reports two
		// found, and the first error names that id.
		getMany.setIds(List.of(bulkA.getId(), bulkB.getId(), "unknown"));
		BulkApiResponse<Dataset> got = dss.getDatasets2(vault, getMany);
		System.out.println("bulk get: " + got.getData().size() + " found, errors for " + got.getErrors().get(0).getId());
		Property material = new Property();
		material.setName("material");
		material.setValue("steel");
		UpdateDatasetMetaInput meta = new UpdateDatasetMetaInput();
		meta.setId(bulkA.getId());
		meta.setProperties(List.of(material));
		UpdateDatasetsRequest updateMany = new UpdateDatasetsRequest();
		updateMany.setUpdateDataset(List.of(meta));
		// The updated dataset comes back in data with its new properties, read here as the first
		// property's value.
		System.out.println("bulk update: material " + dss.updateDatasets(vault, updateMany, null).getData().get(0).getProperties().get(0).getValue());
		List<DeleteDatasetInput> doomed = new ArrayList<>();
		for (String id : List.of(bulkA.getId(), bulkB.getId(), "unknown")) {
			DeleteDatasetInput one = new DeleteDatasetInput();
			one.setId(id);
			doomed.add(one);
		}
		DeleteDatasets2Request deleteMany = new DeleteDatasets2Request();
		deleteMany.setDatasets(doomed);
		BulkApiResponse<DeleteDatasetResponse> deletedMany = dss.deleteDatasets2(vault, deleteMany);
		// Deleting two real ids and the unknown one should give two items in data and one error.
		System.out.println("bulk delete: " + deletedMany.getData().size() + " deleted, " + deletedMany.getErrors().size() + " error");

		// Only that the call returns is shown; the history itself is not read.
		dss.getVersionHistory(vault, dataset.getId(), null);
		System.out.println("version history of " + dataset.getId() + " answered");

		// Type definitions, installed in the vault, then a schema baseline
		CreateDatasetTypeDefinition type = new CreateDatasetTypeDefinition();
		type.setName("Drawing");
		CreateTypeDefinitionsRequest types = new CreateTypeDefinitionsRequest();
		types.setDatasetTypeDefs(List.of(type));
		// Creating and updating type definitions take no vault argument, unlike installing them.
		System.out.println("type created: " + dss.createTypeDefinitions(types).getDatasetTypeDefs().get(0).getStatus());
		UpdateDatasetTypeDefinition changed = new UpdateDatasetTypeDefinition();
		changed.setName("Drawing");
		changed.setDescription("2D drawings");
		UpdateTypeDefinitionsRequest updateTypes = new UpdateTypeDefinitionsRequest();
		updateTypes.setDatasetTypeDefs(List.of(changed));
		dss.updateTypeDefinitions(updateTypes);
		InstallTypeRequest install = new InstallTypeRequest();
		install.setTypeName("Drawing");
		InstallTypesRequest installTypes = new InstallTypesRequest();
		installTypes.setDatasetTypes(List.of(install));
		dss.installTypes(vault, installTypes);
		CreateSchemaBaselineRequest baseline = new CreateSchemaBaselineRequest();
		baseline.setBaselineLabel("v1");
		baseline.setTypeNames(List.of("Drawing"));
		// The baseline labelled v1 is created before installOrUpdateSchema names it for the vault.
		dss.createSchemaBaseline(baseline);
		GetTypeDefinitionInput names = new GetTypeDefinitionInput();
		names.setNames(List.of("Drawing"));
		GetTypeDefinitionsRequest getTypes = new GetTypeDefinitionsRequest();
		getTypes.setDatasetTypeDefs(names);
		InstallOrUpdateSchemaInput schemaTypes = new InstallOrUpdateSchemaInput();
		schemaTypes.setTypeNames(List.of("Drawing"));
		schemaTypes.setBaselineLabel("v1");
		InstallOrUpdateSchemaRequest schema = new InstallOrUpdateSchemaRequest();
		schema.setDatasetTypes(List.of(schemaTypes));
		dss.installOrUpdateSchema(vault, schema);
		// The description printed is the one set by the update, read back through
		// getTypeDefinitions.
		System.out.println("type: " + dss.getTypeDefinitions(getTypes).getDatasetTypeDefs().get(0).getDatasetTypeDef().getDescription());
		// The type is removed from the vault first, and only then is its definition deleted.
		dss.deleteType(vault, "Drawing");
		dss.deleteTypeDefinition("Drawing");

		// The vault is deleted last, after its type is removed; the listing that follows shows the
		// count without it.
		dss.deleteVault(vault);
		System.out.println("vaults after delete: " + dss.listVaults().size());
		service.stop();
	}
}
