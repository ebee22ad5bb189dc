/*
 * Declares the operations a client offers against a remote store, in three groups: dataset calls,
 * type-definition calls and vault calls, plus a few shared constants. Most dataset and vault calls
 * take a vaultId first, which scopes each request to one vault. Batch calls wrap their per-item
 * result type in BulkApiResponse, and single-item calls return the model itself or nothing. Every
 * field declared here is implicitly public static final, so all implementations and callers share
 * the same instances and values.
 */
package com.siemens.plm.sdk.dss;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.siemens.plm.sdk.client.BulkApiResponse;
import com.siemens.plm.sdk.dss.model.AddEventNotificationRequest;
import com.siemens.plm.sdk.dss.model.AddEventNotificationWithClientContextRequest;
import com.siemens.plm.sdk.dss.model.CopyDatasetResponse;
import com.siemens.plm.sdk.dss.model.CopyDatasetsRequest;
import com.siemens.plm.sdk.dss.model.CreateDatasetDeferredUploadInput;
import com.siemens.plm.sdk.dss.model.CreateDatasetDeferredUploadResponse;
import com.siemens.plm.sdk.dss.model.CreateDatasetRequest;
import com.siemens.plm.sdk.dss.model.CreateDatasetsDeferredUploadRequest;
import com.siemens.plm.sdk.dss.model.CreateDerivedDatasetRequest;
import com.siemens.plm.sdk.dss.model.CreateSchemaBaselineRequest;
import com.siemens.plm.sdk.dss.model.CreateTypeDefinitionsRequest;
import com.siemens.plm.sdk.dss.model.CreateTypeDefinitionsResponse;
import com.siemens.plm.sdk.dss.model.Dataset;
import com.siemens.plm.sdk.dss.model.DatasetStatusResponse;
import com.siemens.plm.sdk.dss.model.DeleteDatasetResponse;
import com.siemens.plm.sdk.dss.model.DeleteDatasets2Request;
import com.siemens.plm.sdk.dss.model.DownloadFileByTicketRequest;
import com.siemens.plm.sdk.dss.model.DownloadFileRequest;
import com.siemens.plm.sdk.dss.model.DownloadFileResponse;
import com.siemens.plm.sdk.dss.model.ForceUnlockDatasetsRequest;
import com.siemens.plm.sdk.dss.model.ForceUnlockDatasetsResponse;
import com.siemens.plm.sdk.dss.model.FreezeDatasetsRequest;
import com.siemens.plm.sdk.dss.model.GetDatasetsRequest;
import com.siemens.plm.sdk.dss.model.GetDownloadTicketsRequest;
import com.siemens.plm.sdk.dss.model.GetDownloadTicketsResponse;
import com.siemens.plm.sdk.dss.model.GetTypeDefinitionsRequest;
import com.siemens.plm.sdk.dss.model.GetTypeDefinitionsResponse;
import com.siemens.plm.sdk.dss.model.GetUploadTicketsRequest;
import com.siemens.plm.sdk.dss.model.GetUploadTicketsResponse;
import com.siemens.plm.sdk.dss.model.InstallOrUpdateSchemaRequest;
import com.siemens.plm.sdk.dss.model.InstallTypesRequest;
import com.siemens.plm.sdk.dss.model.ListVaultsRequest;
import com.siemens.plm.sdk.dss.model.LockDatasetsRequest;
import com.siemens.plm.sdk.dss.model.LockInfo;
import com.siemens.plm.sdk.dss.model.PurgeDatasetsInput;
import com.siemens.plm.sdk.dss.model.QueryByCriteria;
import com.siemens.plm.sdk.dss.model.QueryDatasetResults;
import com.siemens.plm.sdk.dss.model.QueryLocksRequest;
import com.siemens.plm.sdk.dss.model.RemoveEventNotificationRequest;
import com.siemens.plm.sdk.dss.model.SetRetentionRuleInput;
import com.siemens.plm.sdk.dss.model.ShareVaultRequest;
import com.siemens.plm.sdk.dss.model.ShareVaultResponse;
import com.siemens.plm.sdk.dss.model.UndeleteDatasetsRequest;
import com.siemens.plm.sdk.dss.model.UnfreezeDatasetsRequest;
import com.siemens.plm.sdk.dss.model.UnlockDatasetsRequest;
import com.siemens.plm.sdk.dss.model.UnlockDatasetsResponse;
import com.siemens.plm.sdk.dss.model.UnshareVaultRequest;
import com.siemens.plm.sdk.dss.model.UpdateDatasetRequest;
import com.siemens.plm.sdk.dss.model.UpdateDatasetsRequest;
import com.siemens.plm.sdk.dss.model.UpdateTypeDefinitionsRequest;
import com.siemens.plm.sdk.dss.model.UpdateVaultInput;
import com.siemens.plm.sdk.dss.model.UpdateVaultOutput;
import com.siemens.plm.sdk.dss.model.UploadFileByTicketRequest;
import com.siemens.plm.sdk.dss.model.Vault;
import com.siemens.plm.sdk.dss.model.VaultInformationRequest;
import com.siemens.plm.sdk.dss.model.VaultInformationResponse;
import com.siemens.plm.sdk.dss.model.VaultInput;
import com.siemens.plm.sdk.dss.model.VaultOutput;
import com.siemens.plm.sdk.exceptions.ServiceException;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;

/**
 * 
 * Interface representing a DSS client.
 *
 */
public interface IDssClient {

	public static final DssConfiguration configuration = null;
	/**
	 * One Jackson mapper shared by every implementation, because interface fields are static. Any
	 * configuration change made on it therefore affects every user of the interface at once.
	 */
	public static final ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * 2 * 1024 * 1024 = 2,097,152 bytes. FIVE_MB and TEN_MB follow the same pattern and come to
	 * 5,242,880 and 10,485,760 bytes.
	 */
	public final static int TWO_MB = 2 * 1024 * 1024;
	public final static int FIVE_MB = 5 * 1024 * 1024;
	public final static int TEN_MB = 10 * 1024 * 1024;
	/**
	 * FILE_KEY and CLOUD_KEY each hold their own name as text. A key built at runtime must be
	 * compared to them with equals, not ==.
	 */
	public final static String FILE_KEY = "FILE_KEY";
	public final static String CLOUD_KEY = "CLOUD_KEY";
	/**
	 * The l suffix makes the last multiplication a long: 2 * 1024 * 1024 = 2,097,152 as an int,
	 * then * 1024L = 2,147,483,648. That is one more than Integer.MAX_VALUE, so with all-int
	 * factors the product would wrap to -2,147,483,648.
	 */
	public final static long TWO_GB = 2 * 1024 * 1024 * 1024l;
	/**
	 * numOfFiles, numOfThreads and numOfRetries are compile-time constants, so the compiler copies
	 * their values into every class that reads them. After changing one, recompile every such
	 * class, or it keeps the old value.
	 */
	public final static int numOfFiles = 10;
	public final static int numOfThreads = 2;
	public final static int numOfRetries = 4;

	//region Dataset APIs

	Dataset createDataset(String vaultId, CreateDatasetRequest request) throws Exception;

	Dataset createDerivedDataset(String vaultId, CreateDerivedDatasetRequest request) throws Exception;

	Dataset updateDataset(String vaultId, UpdateDatasetRequest request) throws Exception;

	/**
	 * Unlike the other calls, this returns the raw Apache HttpResponse rather than a parsed model.
	 * The caller must check the status and consume the entity itself, because with Apache
	 * HttpClient an unconsumed entity can keep the connection from being released.
	 */
	HttpResponse uploadFileByTicket(String vaultId, UploadFileByTicketRequest request) throws Exception;

	DownloadFileResponse downloadFile(String vaultId,  DownloadFileRequest request) throws IOException, ServiceException;

	DownloadFileResponse downloadFileByVersionId(String vaultId, DownloadFileRequest request) throws IOException, ServiceException;

	/**
	 * The ticket-based downloads take no vaultId, so the ticket request alone identifies what to
	 * fetch. downloadFileByTicketPublic has the same signature, so a caller picks between the two
	 * by method name, not by argument.
	 */
	DownloadFileResponse downloadFileByTicket(DownloadFileByTicketRequest downloadFileByTicketRequest) throws IOException, ServiceException;
	
	DownloadFileResponse downloadFileByTicketPublic(DownloadFileByTicketRequest downloadFileByTicketRequest) throws IOException, ServiceException ;
	/**
	 * Alongside the request, the batch update takes a separate version string, and it returns one
	 * Dataset per item inside a BulkApiResponse.
	 */
	BulkApiResponse<Dataset> updateDatasets(String vaultId,UpdateDatasetsRequest request, String version)
			throws IOException, ServiceException;
	
	/**
	 * The single and batch deferred-upload calls both take a backgroundTaskId. The batch form
	 * returns its per-item CreateDatasetDeferredUploadResponse values inside a BulkApiResponse.
	 */
	CreateDatasetDeferredUploadResponse createDatasetDeferredUpload(String vaultId, CreateDatasetDeferredUploadInput createDatasetDeferredUploadInput, String backgroundTaskId) throws IOException, ServiceException; 
    BulkApiResponse<CreateDatasetDeferredUploadResponse> createDatasetsDeferredUpload(String vaultId, CreateDatasetsDeferredUploadRequest createDatasetsDeferredUploadInput, String backgroundTaskId) throws IOException, ServiceException;

	/**
	 * JsonParseException and JsonMappingException are Jackson subclasses of IOException, so a
	 * caller that catches IOException already handles them. They are still listed separately here
	 * and on the methods that follow.
	 */
	Dataset getDatasetByVersionId(String vaultId, String versionId) throws JsonParseException, JsonMappingException, IOException, ServiceException;

	/**
	 * The two strings after datasetId are datasetIdentityRequested and then datasetType.
	 * getDerivedDatasets takes the type first and the identifier type second, so swapping these
	 * same-typed String arguments still compiles.
	 */
	Dataset getDataset(String vaultId, String datasetId,  String datasetIdentityRequested , String datasetType) throws JsonParseException, JsonMappingException, IOException, ServiceException;

	BulkApiResponse<Dataset> getDatasets2(String vaultId, GetDatasetsRequest getDatasetsRequest) throws JsonParseException , JsonMappingException , IOException, ServiceException;
	
	/**
	 * Deletes one dataset and returns nothing. deleteDatasets2 reports a DeleteDatasetResponse per
	 * item instead, and undeleteDatasets returns Datasets in bulk form.
	 */
	void deleteDataset(String vaultId, String datasetId, String datasetIdType) throws JsonParseException, JsonMappingException, IOException, ServiceException;

	BulkApiResponse<Dataset> undeleteDatasets(String vaultId, UndeleteDatasetsRequest undeleteDatasetsRequest) throws JsonParseException, JsonMappingException, IOException, ServiceException;

	BulkApiResponse<DeleteDatasetResponse> deleteDatasets2(String vaultId, DeleteDatasets2Request deleteDatasets2Request) throws JsonParseException, JsonMappingException, IOException, ServiceException;
	
	List<Dataset> getDerivedDatasets(String vaultId, String datasetId, String dataSetType,  String datasetIdentifierType)
			throws JsonParseException, JsonMappingException, IOException, ServiceException;

	/**
	 * Lists derived datasets from a versionId alone, with no dataset type or identifier type to
	 * supply.
	 */
	List<Dataset> getDerivedDatasetsByVersionId(String vaultId, String versionId) 
			throws JsonParseException, JsonMappingException, IOException, ServiceException;

	/**
	 * Takes a QueryByCriteria and returns a single QueryDatasetResults object rather than a bare
	 * list.
	 */
	QueryDatasetResults queryDatasets(String vaultId, QueryByCriteria queryByCriteria)
			throws JsonParseException, JsonMappingException, IOException, ServiceException;

	void getVersionHistory(String vaultId, String datasetId, String datasetIdType)
			throws JsonParseException, JsonMappingException, IOException, ServiceException;
	
	/**
	 * The lock calls differ in what they return: lockDatasets gives a plain String, unlockDatasets
	 * a structured UnlockDatasetsResponse, forceUnlockDatasets a bulk response, and queryLocks a
	 * List of LockInfo.
	 */
	String lockDatasets(String vaultId,  LockDatasetsRequest lockDatasetsRequest)
			throws JsonParseException, JsonMappingException, IOException, ServiceException;
	
	UnlockDatasetsResponse unlockDatasets(String vaultId, UnlockDatasetsRequest unlockDatasetsRequest) 
			throws JsonParseException, JsonMappingException, IOException, ServiceException;
	
	BulkApiResponse<ForceUnlockDatasetsResponse> forceUnlockDatasets(String vaultId, ForceUnlockDatasetsRequest forceUnlockDatasetsRequest)
			throws JsonParseException, JsonMappingException, IOException, ServiceException;
	
	List<LockInfo> queryLocks(String vaultId,  QueryLocksRequest queryLocksRequest)
			throws JsonParseException, JsonMappingException, IOException, ServiceException;
	
	GetDownloadTicketsResponse getDownloadTickets(String vaultId,  GetDownloadTicketsRequest getDownloadTicketsRequest) 
			throws JsonParseException, JsonMappingException, IOException, ServiceException;
	
	GetUploadTicketsResponse getUploadTickets(String vaultId, GetUploadTicketsRequest getUploadTicketsInput) 
			throws JsonParseException, JsonMappingException, IOException, ServiceException;
	
	void freezeDatasets(String vaultId, FreezeDatasetsRequest freezeDatasetsRequest)
			throws JsonParseException, JsonMappingException, IOException, ServiceException;
	
	void unfreezeDatasets(String vaultId, UnfreezeDatasetsRequest unfreezeDatasetsRequest)
			throws JsonParseException, JsonMappingException, IOException, ServiceException;
	
	/**
	 * Both add calls and removeNotificationConfigurations return nothing. A caller learns about
	 * failure only if one of the declared exceptions is thrown.
	 */
	void addNotificationConfigurations(String vaultId, AddEventNotificationRequest addEventNotificationRequest) 
			throws JsonParseException, JsonMappingException, IOException, ServiceException;

	/**
	 * Same vault scoping and void result as addNotificationConfigurations, but it takes its own
	 * request type that carries a client context.
	 */
	void addNotificationConfigurationsWithClientContext(String vaultId, AddEventNotificationWithClientContextRequest addEventNotificationWithClientContextRequest) 
			throws JsonParseException, JsonMappingException, IOException, ServiceException;

	void removeNotificationConfigurations(String vaultId,  RemoveEventNotificationRequest removeEventNotificationRequest)
			throws JsonParseException, JsonMappingException, IOException, ServiceException;
	
	/**
	 * Each copied item gets its own CopyDatasetResponse inside the BulkApiResponse.
	 */
	BulkApiResponse<CopyDatasetResponse> copyDatasets(String vaultId, CopyDatasetsRequest copyDatasetsRequest)
			throws JsonParseException, JsonMappingException, IOException, ServiceException;
	
	/**
	 * Returns nothing, so the rule the vault ends up with has to be read back through other calls.
	 */
	void setRetentionRule(String vaultId, SetRetentionRuleInput setRetentionRuleInput) 
			throws JsonParseException, JsonMappingException, IOException, ServiceException;
	
	/**
	 * Purging reports a DatasetStatusResponse per item, which a caller can check one by one.
	 */
	BulkApiResponse<DatasetStatusResponse> purgeDatasets(String vaultId, PurgeDatasetsInput purgeDatasetsInput)
			throws JsonParseException, JsonMappingException, IOException, ServiceException;
	
	/**
	 * shareVault returns a ShareVaultResponse, while unshareVault returns nothing.
	 */
	ShareVaultResponse shareVault(String vaultId,  ShareVaultRequest shareVaultRequest)
			throws JsonParseException, JsonMappingException, IOException, ServiceException;
	
	void unshareVault(String vaultId, UnshareVaultRequest unshareVaultRequest)
			throws JsonParseException, JsonMappingException, IOException, ServiceException;
	//endregion

	//region Type Definitions APIs

	CreateTypeDefinitionsResponse createTypeDefinitions(
			CreateTypeDefinitionsRequest createTypeDefinitionsRequest)
			throws JsonParseException, JsonMappingException, IOException, ServiceException;

	/**
	 * The type-definition calls up to updateTypeDefinitions carry no vaultId, while installTypes,
	 * deleteType and installOrUpdateSchema do. updateTypeDefinitions returns the same
	 * CreateTypeDefinitionsResponse as createTypeDefinitions.
	 */
	GetTypeDefinitionsResponse getTypeDefinitions(GetTypeDefinitionsRequest getTypeDefinitionsRequest)
			throws JsonParseException, JsonMappingException, IOException, ServiceException;

	/**
	 * Takes only a type name. Compare deleteType, which also needs a vaultId.
	 */
	void deleteTypeDefinition(String type) 
			throws JsonParseException, JsonMappingException, IOException, ServiceException;

	CreateTypeDefinitionsResponse updateTypeDefinitions(UpdateTypeDefinitionsRequest updateTypeDefinitionsRequest) 
			throws JsonParseException, JsonMappingException, IOException, ServiceException;

	void installTypes(String vaultId, InstallTypesRequest installTypesRequest)
			throws JsonParseException, JsonMappingException, IOException, ServiceException;

	/**
	 * Differs from deleteTypeDefinition only by the extra vaultId, so the two calls are not
	 * interchangeable.
	 */
	void deleteType(String vaultId, String type)
			throws JsonParseException, JsonMappingException, IOException, ServiceException;

	/**
	 * Takes no vaultId, unlike installOrUpdateSchema just below.
	 */
	void createSchemaBaseline(CreateSchemaBaselineRequest createSchemaBaselineRequest) 
			throws JsonParseException, JsonMappingException, IOException, ServiceException; 

	void installOrUpdateSchema(String vaultId, InstallOrUpdateSchemaRequest installOrUpdateSchemaRequest)
			throws JsonParseException, JsonMappingException, IOException, ServiceException;
	//endregion

	//region Vault APIs

	VaultOutput createVault(VaultInput vaultInput)
			throws JsonParseException, JsonMappingException, IOException, ServiceException;

	/**
	 * Returns an UpdateVaultOutput, a different type from the VaultOutput that createVault
	 * returns.
	 */
	UpdateVaultOutput updateVault(String vaultId, UpdateVaultInput updateVaultInput)
			 throws JsonParseException, JsonMappingException, IOException, ServiceException;

	void deleteVault(String vaultId) 
			throws JsonParseException, JsonMappingException, IOException, ServiceException;
	
	/**
	 * listVaults takes no filter, while listVaults_1 accepts a ListVaultsRequest. Both return a
	 * List of Vault.
	 */
	List<Vault> listVaults()
			throws JsonParseException, JsonMappingException, IOException, ServiceException;

	List<Vault> listVaults_1(ListVaultsRequest listVaultsRequest)
			throws JsonParseException, JsonMappingException, IOException, ServiceException;
	
	/**
	 * Takes both a vaultId and a VaultInformationRequest and returns a VaultInformationResponse.
	 */
	VaultInformationResponse getVaultInfo(String vaultId,  VaultInformationRequest vaultInformationRequest)
			throws JsonParseException, JsonMappingException, IOException, ServiceException;
	//endregion
}
