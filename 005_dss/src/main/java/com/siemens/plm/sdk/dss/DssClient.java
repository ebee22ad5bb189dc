/*
 * Talks to a dataset storage service under the /dss path: it creates, updates, downloads, locks,
 * copies, freezes and deletes datasets, and manages vaults, tickets, notifications and type
 * definitions. Most calls turn a request object into a JsonNode, send it through the injected
 * IApiClient, throw ServiceException on any non-2xx status and bind the body back with Jackson.
 * Uploads take a second route: streamFile and the multipart helpers build Apache HttpPost requests
 * themselves, sign them with the configuration's key pair and send them over one static HttpClient
 * shared by every instance. When a payload is longer than FIVE_MB, its bytes first go up as
 * parallel parts in the order start, parts, end; the keys returned are written into the upload
 * input, and the commit call that follows carries only JSON metadata. The static objectMapper,
 * HTTP client and pooled upload queues are shared across threads and instances.
 */
package com.siemens.plm.sdk.dss;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.json.JsonWriteFeature;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.siemens.plm.sdk.client.ApiResponse;
import com.siemens.plm.sdk.client.BulkApiResponse;
import com.siemens.plm.sdk.client.IApiClient;
import com.siemens.plm.sdk.dss.model.AddEventNotificationRequest;
import com.siemens.plm.sdk.dss.model.AddEventNotificationWithClientContextRequest;
import com.siemens.plm.sdk.dss.model.CancelTask;
import com.siemens.plm.sdk.dss.model.ChunkedUploadBlockingQueuePool;
import com.siemens.plm.sdk.dss.model.ChunkedUploadInput;
import com.siemens.plm.sdk.dss.model.ConfigSpec;
import com.siemens.plm.sdk.dss.model.ConfigType;
import com.siemens.plm.sdk.dss.model.ContentInfo;
import com.siemens.plm.sdk.dss.model.CopyDatasetResponse;
import com.siemens.plm.sdk.dss.model.CopyDatasetsRequest;
import com.siemens.plm.sdk.dss.model.CreateDatasetDeferredUploadInput;
import com.siemens.plm.sdk.dss.model.CreateDatasetDeferredUploadResponse;
import com.siemens.plm.sdk.dss.model.CreateDatasetInput;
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
import com.siemens.plm.sdk.dss.model.DownloadInfo;
import com.siemens.plm.sdk.dss.model.DownloadType;
import com.siemens.plm.sdk.dss.model.EndUploadInput;
import com.siemens.plm.sdk.dss.model.EndUploadOutput;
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
import com.siemens.plm.sdk.dss.model.InitUploadInput;
import com.siemens.plm.sdk.dss.model.InitUploadOutput;
import com.siemens.plm.sdk.dss.model.InstallOrUpdateSchemaRequest;
import com.siemens.plm.sdk.dss.model.InstallTypesRequest;
import com.siemens.plm.sdk.dss.model.ListVaultsRequest;
import com.siemens.plm.sdk.dss.model.LockDatasetsRequest;
import com.siemens.plm.sdk.dss.model.LockInfo;
import com.siemens.plm.sdk.dss.model.Metric;
import com.siemens.plm.sdk.dss.model.PartUploadInput;
import com.siemens.plm.sdk.dss.model.PartUploadOutput;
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
import com.siemens.plm.sdk.dss.model.UpdateDatasetInput;
import com.siemens.plm.sdk.dss.model.UpdateDatasetRequest;
import com.siemens.plm.sdk.dss.model.UpdateDatasetsRequest;
import com.siemens.plm.sdk.dss.model.UpdateTypeDefinitionsRequest;
import com.siemens.plm.sdk.dss.model.UpdateVaultInput;
import com.siemens.plm.sdk.dss.model.UpdateVaultOutput;
import com.siemens.plm.sdk.dss.model.UploadFileByTicketRequest;
import com.siemens.plm.sdk.dss.model.UploadFileInput;
import com.siemens.plm.sdk.dss.model.UploadedKey;
import com.siemens.plm.sdk.dss.model.Vault;
import com.siemens.plm.sdk.dss.model.VaultInformationRequest;
import com.siemens.plm.sdk.dss.model.VaultInformationResponse;
import com.siemens.plm.sdk.dss.model.VaultInput;
import com.siemens.plm.sdk.dss.model.VaultOutput;
import com.siemens.plm.sdk.exceptions.ServiceException;
import com.siemens.plm.sdk.internal.UrlConfiguration;
import com.siemens.plm.sdk.runtime.ClientConfig;
import com.siemens.plm.sdk.runtime.IClientConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.DigestInputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.LaxRedirectStrategy;

import siemens.plm.teamcenter.clientsecurity.IClientSecurity;
import siemens.plm.teamcenter.clientsecurity.adapters.IRequestAdapter;
import siemens.plm.teamcenter.clientsecurity.adapters.impl.HttpRequestAdapter;
import siemens.plm.teamcenter.clientsecurity.impl.ClientSecurity;
import siemens.plm.teamcenter.clientsecurity.signatureversions.ISignatureVersionFactory;
import siemens.plm.teamcenter.clientsecurity.signatureversions.SignatureVersionFactory;
import siemens.plm.teamcenter.clientsecurity.signatureversions.SigningAlgorithms;

/**
 * Keeps no upload state between calls; per-upload state travels in ContentInfo and the chunk
 * objects, while the HTTP client and objectMapper are static and shared.
 */
public class DssClient implements IDssClient{
	
	
	/**
	 * Read only by the upload and signing helpers: it supplies region and base domain for the
	 * upload URLs and the access key pair used to sign the direct HttpPost requests.
	 */
	private DssConfiguration configuration;
	/**
	 * Carries every JSON call and every download; the upload helpers bypass it and send through
	 * the static client.
	 */
	private IApiClient apiClient;  
	
	/**
	 * Returns the stored instance itself, so changes made through it affect later URL building and
	 * signing.
	 */
	public DssConfiguration getConfig() {
		return configuration;
	}

	/**
	 * DssClient Constructor
	 * @param inConfig DssConfiguration class object
	 * @param inApiClient IApiClient interface object
	 */
	public DssClient(DssConfiguration inConfig, IApiClient inApiClient){
		// Neither argument is checked: a null configuration fails only when an upload builds a URL
		// or signs, and a null apiClient fails on the first JSON or download call.
		configuration = inConfig;
		apiClient = inApiClient;
	}
	
	/**
	 * Creates a dataset, upload file to the staging location and commit the dataset.
	 * @param vaultId vault Id.
	 * @param request CreateDatasetRequest object
	 * @return Dataset
	 * @throws Exception if the request is invalid or the upload fails.
	 */
	@Override
	public Dataset createDataset(String vaultId, CreateDatasetRequest request) throws Exception{
		// A missing createInput is replaced by an empty one so the validator can fill filename,
		// name, content type, MD5 and length; the caller's request object is changed in place.
		if( request.createInput == null) {
			request.createInput = new CreateDatasetInput();
		}
		
		ContentInfo contentInfo = new ContentInfo();
		contentInfo.setFilePath(request.getFilePath());
		contentInfo.setStream(request.getStream());
		contentInfo.setUploadFileInput(request.getCreateInput());
		
		// Validation may replace the upload input with a filled one, so for file uploads the
		// length tested next is the one read from disk.
		checkRequestValidForCreateDataset(contentInfo);
		// Above FIVE_MB the bytes go up first as parallel parts; that call stores the resulting
		// file key and tag in the upload input and clears the path and stream, so streamFile below
		// sends only the JSON metadata and no body.
		if(contentInfo.getUploadFileInput().getLength() > FIVE_MB) {

			uploadLargeFileFromContent(this, vaultId, null, contentInfo, this.configuration);

		}
		// The upload input is serialised into the json query parameter; for a small payload the
		// file or stream becomes the POST body.
		HttpResponse response = streamFile(contentInfo, "/dss/" + vaultId + "/createDataset", request.changeSpaceId,
				this.configuration);

		String body = getResponseBody(response);
		if (response.getStatusLine().getStatusCode() / 100 != 2) {
			throw new ServiceException(response.getStatusLine().getStatusCode(), String.valueOf(body));
		}

		return objectMapper.readValue(body, new TypeReference<Dataset>() {
		});
	}
	
	/**
	 * Creates a new version derived dataset for an existing primary dataset, upload file to 
	 * the staging location and commit the dataset.
	 * @param vaultId vault Id.
	 * @param request CreateDerivedDatasetRequest object
	 * @return Dataset
	 * @throws Exception if the request is invalid or the upload fails.
	 */
	@Override
	public Dataset createDerivedDataset(String vaultId, CreateDerivedDatasetRequest request) throws Exception{
		if( request.createInput == null) {
			request.createInput = new CreateDatasetInput();
		}
		
		ContentInfo contentInfo = new ContentInfo();
		contentInfo.setFilePath(request.getFilePath());
		contentInfo.setStream(request.getStream());
		contentInfo.setUploadFileInput(request.getCreateInput());
		
		checkRequestValidForCreateDataset(contentInfo);
		
		if(contentInfo.getUploadFileInput().getLength() > FIVE_MB) {

			uploadLargeFileFromContent(this, vaultId, null, contentInfo, this.configuration);
		}
		
		// primaryDatasetVersionId is appended to the path unencoded; it is the only place the
		// request names the primary version.
		HttpResponse response = streamFile(contentInfo, "/dss/" + vaultId + "/createDerivedDataset/" + request.primaryDatasetVersionId,
				request.changeSpaceId, this.configuration);

		String body = getResponseBody(response);
		if (response.getStatusLine().getStatusCode() / 100 != 2) {
			throw new ServiceException(response.getStatusLine().getStatusCode(), String.valueOf(body));
		}

		return objectMapper.readValue(body, new TypeReference<Dataset>() {});
	}
	
	/**
	 * Updates an existing dataset version, upload file to 
	 * the staging location and commit the dataset.
	 * @param vaultId vault Id.
	 * @param request UpdateDatasetRequest object
	 * @return Dataset
	 * @throws Exception if the request is invalid or the upload fails.
	 */
	@Override
	public Dataset updateDataset(String vaultId, UpdateDatasetRequest request) throws Exception{
		if( request.updateInput == null) {
			request.updateInput = new UpdateDatasetInput();
		}
		
		ContentInfo contentInfo = new ContentInfo();
		contentInfo.setFilePath(request.getFilePath());
		contentInfo.setStream(request.getStream());
		contentInfo.setUploadFileInput(request.getUpdateInput());
		
		// Unlike create, a stream is not checked or hashed here: with no file path, the caller's
		// input, including its length and MD5, is sent as given.
		checkRequestValidForUpdateDataset(contentInfo);
		
		if(contentInfo.getUploadFileInput().getLength() > FIVE_MB) {

			uploadLargeFileFromContent(this, vaultId, null, contentInfo, this.configuration);
		}
		
		// The version being updated is named only in the path, through request.getVersionId().
		HttpResponse response = streamFile(contentInfo, "/dss/" + vaultId + "/updateDataset/" + request.getVersionId(),
				request.changeSpaceId, this.configuration);

		String body = getResponseBody(response);
		if (response.getStatusLine().getStatusCode() / 100 != 2) {
			throw new ServiceException(response.getStatusLine().getStatusCode(), String.valueOf(body));
		}

		return objectMapper.readValue(body, new TypeReference<Dataset>() {});
	}
	
	/**
	 * Uploads against an upload ticket instead of a vault: the multipart helpers get a null
	 * vaultId and use ticket URLs. Success needs exactly 204; a 2xx other than 204 raises
	 * ServiceException carrying the status line rather than the body, and on success the raw
	 * response is returned.
	 */
	@Override
	public HttpResponse uploadFileByTicket(String ticketId, UploadFileByTicketRequest request) throws Exception {
		
		ContentInfo contentInfo = new ContentInfo();
		contentInfo.setFilePath(request.getFilePath());
		contentInfo.setStream(request.getStream());
		contentInfo.setUploadFileInput(request.getUploadFileInput());
		
		// For a file path, the caller's input is replaced by a fresh UploadFileInput, so only its
		// filename and content type are kept.
		checkRequestValidForUploadFileByTicket(contentInfo);
		
		if(contentInfo.getUploadFileInput().getLength() > FIVE_MB) {

			uploadLargeFileFromContent(this, null, ticketId, contentInfo, this.configuration);
		}
		
		HttpResponse response = streamFile(contentInfo, "/dss/ticket/uploadFileByTicket/" + ticketId,
				request.changeSpaceId, this.configuration);
		
		if (response.getStatusLine().getStatusCode() != 204) {
			throw new ServiceException(response.getStatusLine().getStatusCode(), String.valueOf(response.getStatusLine()));
		}

		return response;
	}
	
	/**
	 * A Range header comes from downloadInfo and If-None-Match from etag; both share one map,
	 * which stays null when neither applies, and that null is what makes checkResponse demand 200
	 * instead of also accepting 206.
	 */
	@Override
	public DownloadFileResponse downloadFile(String vaultId, DownloadFileRequest request) throws IOException {
		
		HashMap<String, String> headers = getRangeHeader(request.getDownloadInfo());
		headers = getHeaders(request.etag, headers);

		// vaultId and id are encoded before joining the path here, unlike the JSON calls below;
		// buildPath then always adds a configSpec.
		String path = "/dss/" + encodeURIComponent(vaultId) + "/downloadFile/" + encodeURIComponent(request.getId());
		path = buildPath(path, request.configSpec, request.changeSpaceId);
				
		ApiResponse<HttpResponse> response = apiClient.get(path, headers);

		checkResponse(response, headers);
		
		return getDownloadFileResponse(response);
	}
	
	@Override
	public DownloadFileResponse downloadFileByVersionId(String vaultId, DownloadFileRequest request) throws IOException {
		
		HashMap<String, String> headers = getRangeHeader(request.getDownloadInfo());
		headers = getHeaders(request.etag, headers);

		String path = "/dss/" + encodeURIComponent(vaultId) + "/downloadFileByVersionId/" + encodeURIComponent(request.getVersionId());
		path = buildPath(path, request.configSpec, request.changeSpaceId);
				
		ApiResponse<HttpResponse> response = apiClient.get(path, headers);

		checkResponse(response, headers);
			
		return getDownloadFileResponse(response);
	}
	
	/**
	 * The ticket alone locates the file, so no configSpec or changeSpaceId is added to the path.
	 */
	@Override
	public DownloadFileResponse downloadFileByTicket(DownloadFileByTicketRequest request) throws IOException, ServiceException {
		
		HashMap<String, String> headers = getRangeHeader(request.getDownloadInfo());
		headers = getHeaders(request.getEtag(), headers);

		String path = "/dss/ticket/downloadFileByTicket/" + encodeURIComponent(request.getTicketId());
				
		ApiResponse<HttpResponse> response = apiClient.get(path, headers);

		checkResponse(response, headers);
			
		return getDownloadFileResponse(response);
	}
	
	/**
	 * Identical to downloadFileByTicket except for the downloadFileByTicketPublic path segment.
	 */
	@Override
	public DownloadFileResponse downloadFileByTicketPublic(DownloadFileByTicketRequest request) throws ServiceException, IOException {
		
		HashMap<String, String> headers = getRangeHeader(request.getDownloadInfo());
		headers = getHeaders(request.getEtag(), headers);
			
		String path = "/dss/ticket/downloadFileByTicketPublic/" + encodeURIComponent(request.getTicketId());
				
		ApiResponse<HttpResponse> response = apiClient.get(path, headers);

		checkResponse(response, headers);
			
		return getDownloadFileResponse(response);
	}
	
	@Override
	public BulkApiResponse<Dataset> updateDatasets(String vaultId, UpdateDatasetsRequest input, String changeSpaceId) throws IOException, ServiceException {
		
		String path = "/dss/" + vaultId + "/updateDatasets";
		// A fresh ObjectMapper is built per call, so the non-ASCII escaping set on the shared
		// objectMapper does not apply to these JSON calls.
		ObjectMapper mapper = new ObjectMapper();
		JsonNode node = mapper.convertValue(input, JsonNode.class);
		ApiResponse<JsonNode> response = apiClient.send(path, "POST", null, node);
		
	    // Integer division maps 200 to 299 onto 2, so any 2xx passes: 204/100 is 2, while 304/100
	    // is 3 and throws with the body text as message.
	    if (response.getStatusCode()  / 100 != 2) {
	      throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
	    }

	    // toString re-serialises the JsonNode so Jackson can bind it through a TypeReference that
	    // keeps the generic element type.
	    return mapper.readValue(response.getData().toString(), new TypeReference< BulkApiResponse<Dataset> >() {});
	}
	
	@Override
	public CreateDatasetDeferredUploadResponse createDatasetDeferredUpload(String vaultId, CreateDatasetDeferredUploadInput input, String changeSpaceId) throws IOException, ServiceException {
			
		String path = "/dss/" + vaultId + "/createDatasetDeferredUpload";
		ObjectMapper mapper = new ObjectMapper();
		JsonNode node = mapper.convertValue(input, JsonNode.class);
		ApiResponse<JsonNode> response = apiClient.send(path, "POST", null, node);
			
		if (response.getStatusCode()  / 100 != 2) {
			throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
		}
	
		return mapper.readValue(response.getData().toString(), CreateDatasetDeferredUploadResponse.class);
	}
	
	@Override
	public BulkApiResponse<CreateDatasetDeferredUploadResponse> createDatasetsDeferredUpload(String vaultId, CreateDatasetsDeferredUploadRequest input, String changeSpaceId) throws IOException, ServiceException {
			
		String path = "/dss/" + vaultId + "/createDatasetsDeferredUpload";
		ObjectMapper mapper = new ObjectMapper();
		JsonNode node = mapper.convertValue(input, JsonNode.class);
		ApiResponse<JsonNode> response = apiClient.send(path, "POST", null, node);
			
		if (response.getStatusCode()  / 100 != 2) {
			throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
		}
	
		return mapper.readValue(response.getData().toString(),  new TypeReference<BulkApiResponse<CreateDatasetDeferredUploadResponse>> () {});
	}
	
	/**
	 * Sends one signed POST under the service base: the upload input goes URL-encoded in the json
	 * query parameter and the content, if any, is the body. With neither path nor stream, as after
	 * a multipart upload cleared them, only the Content-Type header is set and no entity is
	 * attached. Any non-2xx status throws a plain Exception holding the status line.
	 */
	private HttpResponse streamFile(ContentInfo contentInfo, String url, String changeSpaceId, DssConfiguration config) throws Exception {
		
		// Turns on non-ASCII escaping on the shared objectMapper's factory; the setting is global
		// and stays on for every later write on any thread.
		objectMapper.getFactory().configure(JsonWriteFeature.ESCAPE_NON_ASCII.mappedFeature(), true);
		String jsonString = objectMapper.writeValueAsString(contentInfo.getUploadFileInput());
		// Form encoding: spaces become '+' and reserved characters become %XX escapes.
		String encodedJson = urlEncode(jsonString);

		String request = getServiceURL(config) + url + "/?json=" + encodedJson;
		HttpPost post = new HttpPost(request);
		
		// The entity type is octet-stream unless the input's content type equals text/plain,
		// ignoring case; the input's content type must be non-null or this line throws
		// NullPointerException.
		ContentType contentType = ContentType.create(ContentType.APPLICATION_OCTET_STREAM.getMimeType());
		if (contentInfo.getUploadFileInput().getContentType().equalsIgnoreCase(ContentType.TEXT_PLAIN.getMimeType())) {
			contentType = ContentType.TEXT_PLAIN;	
		}
		
		// A non-empty file path is used over a stream when both are set.
		if( contentInfo.getFilePath() != null && !contentInfo.getFilePath().isEmpty() ) {
			FileEntity entity = new FileEntity(new File(contentInfo.getFilePath()), contentType);
			post.setEntity(entity);
			post.addHeader("Content-Type", contentInfo.getUploadFileInput().getContentType());
			post.addHeader("Content-MD5", contentInfo.getUploadFileInput().getMd5());
		
		} else if ( contentInfo.getStream() != null ){
				
			// The length comes from the input, so it must equal the number of bytes the stream
			// will yield.
			InputStreamEntity entity = new InputStreamEntity(contentInfo.getStream(), contentInfo.getUploadFileInput().getLength(), contentType);
			post.setEntity(entity);
			post.addHeader("Content-Type", contentInfo.getUploadFileInput().getContentType());
			post.addHeader("Content-MD5", contentInfo.getUploadFileInput().getMd5());
			
		} else {
			post.addHeader("Content-Type", contentInfo.getUploadFileInput().getContentType());
		}
		 
		// Signed with SigningAlgorithms.S3S, as the part uploads are; the JSON start and end calls
		// use S3 through signRequest.
		signRequestStreaming(post);
		HttpResponse response = sendRequest(post);
		 
		if (response.getStatusLine().getStatusCode()  / 100 != 2) {
			throw new Exception(String.valueOf(response.getStatusLine()));
		}
		 
		return response;		
	}
	/**
	 * Builds a throwaway ClientConfig with only region, base domain and the alias dss, and lets
	 * UrlConfiguration derive the base URL; it runs on every call, so configuration changes apply
	 * at once.
	 */
	private static String getServiceURL(DssConfiguration config) {
		IClientConfig clientConfig = new ClientConfig();
		clientConfig.setRegion(config.getRegion());
		clientConfig.setBaseDomain(config.getBaseDomain());
		clientConfig.setServiceAlias("dss");

		return UrlConfiguration.getServiceUrl(clientConfig);
	}

	/**
	 * Public so the static part-upload code can sign through a client instance; a new
	 * ClientSecurity is built per request and signs with the configuration's key pair under S3S.
	 */
	public void signRequestStreaming(HttpUriRequest httpRequest) {
		IRequestAdapter httpRequestAdapter = new HttpRequestAdapter(httpRequest);
		ISignatureVersionFactory sigVersionFactory = new SignatureVersionFactory();
		IClientSecurity clientSecurity = new ClientSecurity(sigVersionFactory);
		clientSecurity.signRequest(httpRequestAdapter, 	this.configuration.getACCESS_KEY_ID(), this.configuration.getSECRET_ACCESS_KEY(),
			SigningAlgorithms.S3S);
	}
	
	/**
	 * Signs with S3 and sends on the shared client; used by the start and end multipart calls.
	 */
	private HttpResponse signAndSendRequest(HttpUriRequest httpRequest) throws IOException {
		IRequestAdapter httpRequestAdapter = new HttpRequestAdapter(httpRequest);
		signRequest(httpRequestAdapter);
		return sendRequest(httpRequest);
	}

	private void signRequest(IRequestAdapter requestAdapter) {
		ISignatureVersionFactory sigVersionFactory = new SignatureVersionFactory();
		IClientSecurity clientSecurity = new ClientSecurity(sigVersionFactory);
		clientSecurity.signRequest(requestAdapter, this.configuration.getACCESS_KEY_ID(), this.configuration.getSECRET_ACCESS_KEY(),
				SigningAlgorithms.S3);
	}

	/**
	 * One HttpClient for all DssClient instances, created on first use and never replaced, so its
	 * TLS, timeout and redirect settings come from that first build.
	 */
	private static HttpClient client;

	private static HttpResponse sendRequest(HttpUriRequest httpRequest) throws IOException {
		CloseableHttpResponse response = null;

		try {
			// Only the lazy creation is locked; execute runs outside the lock, so upload threads
			// send in parallel on the same client.
			synchronized (DssClient.class) {
				if (client == null) {
					SSLContext sslcontext = getSSLContext();
					LayeredConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslcontext,
							SSLConnectionSocketFactory.STRICT_HOSTNAME_VERIFIER);
					// Sets a 3000 ms connect timeout only; socket and connection-request timeouts
					// keep their defaults.
					RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(3000).build();
					// LaxRedirectStrategy follows redirects for POST as well as GET, so upload
					// requests can be redirected too.
					client = HttpClients.custom().setSSLSocketFactory(sslSocketFactory)
							.setDefaultRequestConfig(requestConfig).setRedirectStrategy(new LaxRedirectStrategy()).build();
				}
			}

			response = (CloseableHttpResponse) client.execute(httpRequest);
			// read the body here, so the shared client's connection goes back to its pool
			if (response.getEntity() != null)
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
		} catch (IOException ex) {
			throw new IOException(String.format("Error executing request %s", ex.toString()), ex);
		}
		return response;
	}
	
	
	/**
	 * Builds a TLSv1.2 context trusting the JVM's default trust store, which init loads when given
	 * a null KeyStore. Any failure returns null instead of throwing.
	 */
	private static SSLContext getSSLContext() {
		try {
			SSLContext sc = SSLContext.getInstance("TLSv1.2");
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);

			sc.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
			return sc;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Reads the whole entity into a UTF-8 string in 1024-byte steps. Returns null when there is no
	 * entity or reading fails, since both exceptions are caught here; the parsers that test
	 * startsWith("{") treat null as no payload.
	 */
	public static String getResponseBody(HttpResponse httpResponse) {
		String responseBody = null;
		try {
			HttpEntity responseEntity = httpResponse.getEntity();
			if (responseEntity != null) {
				PushbackInputStream inputStream = new PushbackInputStream(responseEntity.getContent());
				ByteArrayOutputStream result = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int length;
				while ((length = inputStream.read(buffer)) != -1) {
					result.write(buffer, 0, length);
				}
				responseBody = result.toString("UTF-8");
				inputStream.close();
			}
		} catch (UnsupportedOperationException uoex) {
			String.format("Error getting response %s", uoex.toString());
		} catch (IOException ioex) {
			String.format("Error getting response %s", ioex.toString());
		}
		return responseBody;
	}
	
	/**
	 * Form-encodes with UTF-8; the null return cannot occur on a standard JVM, where UTF-8 support
	 * is required.
	 */
	public static String urlEncode(String message) {
		try {
			return URLEncoder.encode(message, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Appends configSpec as JSON, defaulting to ConfigType.Latest when null, so every download by
	 * id or version id carries one; changeSpaceId is added only when non-empty. Example:
	 * '/dss/v1/downloadFile/d1' with changeSpaceId 'cs1' becomes
	 * '/dss/v1/downloadFile/d1?configSpec=<encoded JSON>&changeSpaceId=cs1'. The path given must
	 * not already hold a query string.
	 */
	private String buildPath(String path, ConfigSpec configSpec, String changeSpaceId) throws JsonProcessingException, UnsupportedEncodingException {
		
		ConfigSpec defaultConfigSpec = new ConfigSpec();
		defaultConfigSpec.setConfigType(ConfigType.Latest);
		
		ObjectMapper mapper = new ObjectMapper();
		
	    ConfigSpec selectedConfigSpec = configSpec == null ? defaultConfigSpec : configSpec;
	    
	    path = path + "?configSpec=" + getQueryParam(mapper.writeValueAsString(selectedConfigSpec));
	    
	    if(changeSpaceId != null && !changeSpaceId.isEmpty()) {
	    	path = path + "&changeSpaceId=" + getQueryParam(changeSpaceId);
	    }
	    
		return path;
	}
	
	/**
	 * Form-encodes, then turns '+' into %20 and restores ( ) ' ! ~ as literals. A literal '+' in
	 * the input is already %2B after encoding, so only spaces become %20. Example: 'a b(1)'
	 * becomes 'a+b%281%29' and then 'a%20b(1)'.
	 */
	private String getQueryParam(String input) throws UnsupportedEncodingException {
				
		String queryParam = URLEncoder.encode(input, "UTF-8")
		    .replaceAll("\\%28", "(")
		    .replaceAll("\\%29", ")")
		    .replaceAll("\\+", "%20")
		    .replaceAll("\\%27", "'")
		    .replaceAll("\\%21", "!")
		    .replaceAll("\\%7E", "~");
		
		return queryParam;
		
	}
	
	/**
	 * Same transformation as getQueryParam, but an encoding failure returns the input unchanged
	 * instead of throwing; a null component throws NullPointerException from URLEncoder.
	 */
	public static String encodeURIComponent(String component) {
		
		String result = null;
		try {
			result = URLEncoder.encode(component, "UTF-8")
		      .replaceAll("\\%28", "(")
		      .replaceAll("\\%29", ")")
		      .replaceAll("\\+", "%20")
		      .replaceAll("\\%27", "'")
		      .replaceAll("\\%21", "!")
		      .replaceAll("\\%7E", "~");
		}
		catch(UnsupportedEncodingException e) {
			result= component;
		}
		
		return result;
	  }
	
	/**
	 * Adds If-None-Match when etag is set and is not the literal 'undefined', creating the map if
	 * the range step gave null; otherwise the map passes through, possibly null. The same map
	 * object is changed and returned.
	 */
	private HashMap<String, String> getHeaders(String etag, HashMap<String, String>headers){
		
		HashMap<String, String> headersRet = headers;
		if (etag != null && !"undefined".equals(etag)) {
			if(headersRet == null) headersRet = new HashMap<String, String>();
			headersRet.put("If-None-Match", etag);
		}
		
		return headersRet;
	}
	
	/**
	 * Returns Base64 of the raw 16-byte MD5 digest, the form Content-MD5 uses, not hex. Null only
	 * if the JVM lacks MD5, which standard JVMs provide.
	 */
	public static String md5(byte[] b) {
	   try {
		   MessageDigest m = MessageDigest.getInstance("MD5");
		   m.reset();
		   
		   byte[] digest = m.digest(b);
	       return Base64.getEncoder().encodeToString(digest);
		  	   
	   } catch (NoSuchAlgorithmException nsalgex) {
		   nsalgex.printStackTrace();
		}
	   return null;
	}
	
	/**
	 * Needs a stream or a file path. A stream is checked and, if small, hashed; a file must exist
	 * and gets filename, content type, MD5 and length filled from disk. Either way a blank name is
	 * derived from the filename minus its last extension: 'report.v2.pdf' gives 'report.v2',
	 * 'data' stays 'data', and '.bashrc' becomes empty because the whole string matches.
	 */
	private void checkRequestValidForCreateDataset(ContentInfo contentInfo) throws Exception {
		
		if (contentInfo.getStream()== null && contentInfo.getFilePath() == null) {
			
			throw new Exception("Missing both stream and upload file");
		}
		
	    CreateDatasetInput createInput = (CreateDatasetInput) contentInfo.getUploadFileInput();
	    	    
	    // When both stream and path are set, this stream branch runs and the file is neither
	    // checked nor hashed here.
	    if (contentInfo.getStream() != null) {
	      // Update full contentInfo
	      checkUploadFileInputForStream(contentInfo);
	      
	      if ((createInput.getName() == null || createInput.getName().isEmpty()) && createInput.getFilename() != null && !createInput.getFilename().isEmpty()) {
	    	  createInput.name = createInput.getFilename().replaceFirst("[.][^.]+$", "");
	      }
	    } else {
	      checkFileExists(contentInfo.getFilePath());
	      if ((createInput.getName() == null || createInput.getName().isEmpty()) && (createInput.getName() == null || createInput.getName().isEmpty())){
	    	  String filename = new File(contentInfo.getFilePath()).getName();
	    	  createInput.name = filename.replaceFirst("[.][^.]+$", "");
	      }
	      
	      // updateFileInput changes createInput in place and returns it, so the setter stores the
	      // same object back.
	      contentInfo.setUploadFileInput(updateFileInput(createInput, contentInfo.getFilePath()));
	    }
	  }
	
	/**
	 * Only a null input is rejected; with an existing file path, the input's blank filename and
	 * type are filled and its MD5 and length recomputed.
	 */
	private void checkRequestValidForUpdateDataset(ContentInfo contentInfo) throws Exception {
		UpdateDatasetInput updateInput = (UpdateDatasetInput) contentInfo.getUploadFileInput();
	    
	    if (updateInput == null) {
	    	throw new Exception("Missing UpdateDatasetInput");
	    }
	    
	    String uploadFile = contentInfo.getFilePath();
	    if( uploadFile != null && !uploadFile.isEmpty() && checkFileExists(uploadFile)) {
	    	updateFileInput(updateInput, contentInfo.getFilePath());
	    	}
	    }
	  
	  /**
	   * Needs a stream or a path; a path replaces the input wholesale through
	   * createUploadFileInput, while a stream goes through the same checks and small-stream
	   * hashing as create.
	   */
	  private void checkRequestValidForUploadFileByTicket(ContentInfo contentInfo) throws Exception {
		  if (contentInfo.getStream() == null && contentInfo.getFilePath() == null) {
			  throw new Exception("Missing both stream and upload file");
		  } 
		  
		  if(contentInfo.getStream() == null) {
			  if (checkFileExists(contentInfo.getFilePath())) {
				  contentInfo.setUploadFileInput(createUploadFileInput(contentInfo));
			  }
		  } else {
			  checkUploadFileInputForStream(contentInfo);
		  }
		  
	  }
	  
	/**
	 * Keeps the caller's filename and content type when non-blank, otherwise derives them from the
	 * path; MD5 and length always come from the file. No other field of the caller's input is
	 * carried over. The FileInputStream is closed inside getMD5.
	 */
	private UploadFileInput createUploadFileInput(ContentInfo contentInfo) throws NoSuchAlgorithmException, IOException {

		String uploadFile = contentInfo.getFilePath();
	    UploadFileInput uploadFileIn = contentInfo.getUploadFileInput();

	    checkFileExists(uploadFile);
	    String filename = (uploadFileIn != null && uploadFileIn.getFilename() != null && !uploadFileIn.getFilename().isEmpty()) ? uploadFileIn.getFilename() : getFilenameFromPath(uploadFile);
	    String contentType = (uploadFileIn != null && uploadFileIn.getContentType() != null && !uploadFileIn.getContentType().isEmpty()) ? uploadFileIn.getContentType(): getContentType(uploadFile);
	    
	    UploadFileInput uploadFileInput = new UploadFileInput();
	    uploadFileInput.setFilename(filename);
	    uploadFileInput.setContentType(contentType);
	    uploadFileInput.setMd5(getMD5(new FileInputStream(uploadFile)));
	    uploadFileInput.setLength(getFileSize(uploadFile));
	    
	    return uploadFileInput;
	    
	}
		  
	/**
	 * Fills filename and content type only when blank but always overwrites MD5 and length from
	 * disk. Example: a 1200-byte file at /tmp/a.bin with no filename set gets filename 'a.bin',
	 * length 1200 and the Base64 MD5 of its bytes.
	 */
	private UploadFileInput updateFileInput(UploadFileInput fileInput, String filePath) throws IOException, NoSuchAlgorithmException {
		
	    if (fileInput.getFilename() == null || fileInput.getFilename().isEmpty()) {
	    	fileInput.setFilename(getFilenameFromPath(filePath));
	    }

	    if (fileInput.getContentType() == null || fileInput.getContentType().isEmpty()) {
	        fileInput.setContentType(getContentType(filePath));
	    }

	    fileInput.setMd5(getMD5(new FileInputStream(filePath)));
	    fileInput.setLength(getFileSize(filePath));

	    return fileInput;

	  }
	
	/**
	 * Throws IllegalArgumentException when the file does not exist and otherwise returns true; it
	 * never returns false, so the conditions that call it act as a guard only.
	 */
	private boolean checkFileExists(String uploadFile) {
		File temp = new File(uploadFile);
		if (uploadFile == null || !temp.exists()) {
			throw new IllegalArgumentException("Missing upload file");
		}
		return true;
	}
	
	/**
	 * File.length gives 0 for a missing file rather than throwing.
	 */
	public static long getFileSize(String filePath) throws IOException {
	    File f = new File(filePath);
	    return f.length();
	}
	
	/**
	 * Takes the last path element: '/tmp/in/b.txt' gives 'b.txt'; a root path has no file name, so
	 * toString throws NullPointerException.
	 */
	public static String getFilenameFromPath(String uploadFilepath) {
		Path path = Paths.get(uploadFilepath);
    	return path.getFileName().toString();
	}
	
	/**
	 * Files.probeContentType depends on the platform's installed detectors, so one file can map to
	 * different types on different machines; an unknown type falls back to
	 * application/octet-stream.
	 */
	public static String getContentType(String file) throws IOException {
		Path path = new File(file).toPath();
	    String contentType = Files.probeContentType(path);
	    if( contentType == null)
	    	contentType ="application/octet-stream";
	    return contentType;
	}

	/**
	 * Rejects stream input that lacks a filename, a content type or a positive length, and a
	 * stream whose available() is 0, which is also what a stream reports when nothing is buffered
	 * yet.
	 */
	private void checkUploadFileInputForStream(ContentInfo contentInfo) throws Exception {
		if (contentInfo.getUploadFileInput().getFilename() == null || contentInfo.getUploadFileInput().getFilename().isEmpty()) {
			throw new IllegalArgumentException(
					"Missing filename to be associated with the dataset");
		}

		if (contentInfo.getUploadFileInput().getContentType() == null || contentInfo.getUploadFileInput().getContentType().isEmpty()) {
			throw new IllegalArgumentException(
					"Missing content type");
		}

		if (contentInfo.getStream().available() <= 0 || contentInfo.getUploadFileInput().getLength() <= 0) {
			throw new IllegalArgumentException(
					"Missing content length");
		}

	    // Below FIVE_MB a missing MD5 is computed here by reading the whole stream and rewinding
	    // it; larger streams are hashed while they are read by the multipart upload's
	    // DigestInputStream.
	    if((contentInfo.getUploadFileInput().getMd5() == null || contentInfo.getUploadFileInput().getMd5().isEmpty())
	        && contentInfo.getUploadFileInput().getLength() < FIVE_MB) {

	    	// mark and reset need a stream that supports marking, such as BufferedInputStream or
	    	// ByteArrayInputStream; on others reset throws IOException.
	    	contentInfo.getStream().mark((int) contentInfo.getUploadFileInput().getLength());
	    	contentInfo.getUploadFileInput().setMd5(md5(contentInfo.getStream().readNBytes((int) contentInfo.getUploadFileInput().getLength())));
	    	contentInfo.getStream().reset();
	    }
	}

	/**
	 * A 304 from If-None-Match always passes. With no headers only 200 is checked; with a Range or
	 * etag header, 206 is tried first and, if that check throws, 200 is checked and its outcome
	 * decides. Example: a Range request answered with 200 passes through the fallback.
	 */
	private void checkResponse(ApiResponse<HttpResponse> response, HashMap<String, String> headers) {
		if (response.getStatusCode() == 304) return;
		if(headers == null) {
			this.apiClient.checkStatusCode(response, 200);
		} else {
			try {
				this.apiClient.checkStatusCode(response, 206);
			} catch (Exception e) {
				this.apiClient.checkStatusCode(response, 200);
			}

		}
	}
	
	/**
	 * Returns null for no info, an invalid Range (nBytes at most 0 or from below 0) or an invalid
	 * Chunk (nBytes at most 0 or index below 0). The end is inclusive: Range from 100 with 50
	 * bytes gives 'bytes=100-149'; Chunk index 2 with 1000 bytes starts at 2000 and gives
	 * 'bytes=2000-2999'. Any other type uses the Chunk formula.
	 */
	private HashMap<String, String> getRangeHeader(DownloadInfo downloadInfo) {

		if (downloadInfo == null) return null;

		if (downloadInfo.getType() == DownloadType.Range
				&& (downloadInfo.getnBytes() <= 0 || downloadInfo.getFrom() < 0L)) return null;

		if (downloadInfo.getType() == DownloadType.Chunk
				&& (downloadInfo.getnBytes() <= 0 || downloadInfo.getIndex() < 0)) return null;

		// The TEN_MB cap also moves chunk offsets, since chunks are laid out at the capped size:
		// start is index times the capped nBytes.
		long nBytes = (downloadInfo.getnBytes() > TEN_MB) ? TEN_MB
				: downloadInfo.getnBytes();
		long start, end;

		if (downloadInfo.getType() == DownloadType.Range) {
			
			start = downloadInfo.getFrom();
			end = start + nBytes - 1L;
		} else {

			start = downloadInfo.getIndex() * nBytes;
			end = start+ nBytes -1L;
		}
		
		final HashMap<String, String> header = new HashMap<String, String>();
		header.put("Range", "bytes=" + start + "-" + end);
		
		return header;
	}
	
	/**
	 * Hashes in 1024-byte reads so large files are never loaded whole, returns Base64 of the
	 * digest, and closes the given stream through the BufferedInputStream.
	 */
	private static String getMD5(InputStream stream) throws NoSuchAlgorithmException, IOException {
		byte[] buffer = new byte[1024];
		MessageDigest md = MessageDigest.getInstance("MD5");
		
		try(BufferedInputStream bs = new BufferedInputStream(stream)){
			int bytesRead;
			while((bytesRead = bs.read(buffer, 0, buffer.length)) != -1) {
				md.update(buffer, 0, bytesRead);
			}
		}
		
		byte[] digest = md.digest();
				
		return Base64.getEncoder().encodeToString(digest);
	}
	
	/**
	 * Copies the X-DS content and entity MD5 and length, Content-Length, ETag, Cache-Control and
	 * the filename from the headers, and hands over the body stream. If the header map is empty
	 * nothing is set, not even the status code or stream. A numeric header that is not an integer
	 * throws NumberFormatException.
	 */
	private DownloadFileResponse getDownloadFileResponse(ApiResponse<HttpResponse> response) throws UnsupportedOperationException, IOException {
		String md5 = null;
		String fileMd5 = null;
		String fileName = null;
		String etag = null;
		String cacheControl = null;

		DownloadFileResponse downloadFileResponse = new DownloadFileResponse();
		
		Long fileLength = 0L;
		Long contentLength = 0L;
		if (!response.getHeaders().isEmpty()) {
			Map<String, String> headers = response.getHeaders();
			
			if (headers.get("X-DS-content-md5") != null)
				md5 = headers.get("X-DS-content-md5");

			if (headers.get("X-DS-entity-md5") != null)
				fileMd5 = headers.get("X-DS-entity-md5");

			if (headers.get("Content-Length") != null)
				contentLength = Long.parseLong(headers.get("Content-Length"));

			// 'attachment; filename="a.txt"' yields 'a.txt'; unquoted 'attachment; filename=a.txt;
			// size=3' first captures 'a.txt; size=3' and the second replace cuts it at ';'. A
			// value without filename= is kept, cut at its first ';', so 'inline; x=1' gives
			// 'inline'.
			if (headers.get("Content-Disposition") != null)
				fileName = headers.get("Content-Disposition")
						.replaceFirst("(?i)^.*filename=\"?([^\"]+)\"?.*$", "$1").replaceFirst(";.*", "");

			if (headers.get("X-DS-entity-length") != null)
				fileLength = Long.parseLong(headers.get("X-DS-entity-length"));

			if (headers.get("Cache-Control") != null)
				cacheControl = headers.get("Cache-Control");
			
			if (headers.get("ETag") != null)
				etag = headers.get("ETag");

			// The entity must be an HttpEntityWrapper or null, else ClassCastException; a null
			// entity yields a null stream.
			HttpEntityWrapper wrapper = (HttpEntityWrapper) response.getData().getEntity();

			downloadFileResponse.setStream(wrapper == null ? null : wrapper.getContent());
			downloadFileResponse.setFileLength(fileLength);
			downloadFileResponse.setFilename(fileName);
			downloadFileResponse.setFileMd5(fileMd5);
			downloadFileResponse.setMd5(md5);
			downloadFileResponse.setContentLength(contentLength);
			downloadFileResponse.setEtag(etag);
			downloadFileResponse.setCacheControl(cacheControl);
			downloadFileResponse.setStatusCode(response.getStatusCode());
		}
		return downloadFileResponse;
	}
	
	/**
	 * Runs the multipart upload, stores its file key and cloud key in the upload input as fileKey
	 * and fileTag, then clears path and stream so the following commit call sends metadata only.
	 * If the upload throws, the input is left unchanged.
	 */
	public static void uploadLargeFileFromContent(DssClient dssClient, String vaultId, String ticketId,
			ContentInfo contentInfo, DssConfiguration dssConfig) throws Exception {

		Map<String, String> fileKeys = uploadLargeFile(dssClient, vaultId, ticketId, contentInfo, dssConfig);
		contentInfo.getUploadFileInput().setFileKey(fileKeys.get(FILE_KEY));
		contentInfo.getUploadFileInput().setFileTag(fileKeys.get(CLOUD_KEY));
		contentInfo.setFilePath(null);
		contentInfo.setStream(null);
	}

	/**
	 * Start, parts, end, in that order: start yields the upload id and file key that every part
	 * needs, and end needs the part keys plus the length and MD5 known only after all parts are
	 * read.
	 */
	private static Map<String, String> uploadLargeFile(DssClient dssClient, String vaultId, String ticketId,
			ContentInfo contentInfo, DssConfiguration dssConfig) throws Exception {

		Map<String, String> fileKeys = new HashMap<String, String>();

		// Start a multi part upload first.
		InitUploadOutput initUploadOutput = startMultipartUpload(dssClient, vaultId, ticketId, contentInfo, dssConfig);
		fileKeys.put(FILE_KEY, initUploadOutput.getFileKey());
		List<UploadedKey> uploadedKeys = null;

		DigestInputStream digestInputStream = null;
		Exception ex = null;
		try {
			// Divide the files into blocks and upload them in asynchronous way.
			if (contentInfo.getStream() != null) {
				// For streams the whole-file MD5 is computed while parts are read, since the
				// stream cannot be read twice; file uploads already carry an MD5 from validation.
				digestInputStream = new DigestInputStream(contentInfo.getStream(), MessageDigest.getInstance("MD5"));
			}
			uploadedKeys = uploadParts(dssClient, vaultId, ticketId, contentInfo, digestInputStream, initUploadOutput,
					dssConfig);
		} catch (Exception e) {
			System.out.println(
					"Failed to upload the parts successfully. Cleaning up parts. Exception encountered: " + e.getMessage());
			// After a part failure the end call still runs, with uploadedKeys null, which
			// endMultipartUpload sends as JSON null.
			uploadedKeys = null;
			ex = e;
		}

		// End the multipart upload
		try {
			EndUploadOutput endUploadOutput = endMultipartUpload(dssClient, vaultId, ticketId, contentInfo,
					digestInputStream, initUploadOutput, uploadedKeys, dssConfig);
			fileKeys.put(CLOUD_KEY, endUploadOutput.getCloudKey());
			return fileKeys; // return fileKeys only when end multipart upload succeed
		} catch (Exception e) {
			// If both steps fail, the part failure is rethrown and the end error is dropped.
			if (ex != null)
				throw ex;
			System.out.println(
					 "End multipart upload failed with an exception." + e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Sends filename, content type and total length as JSON to the ticket or vault start endpoint,
	 * signed with S3. For streams the length sent is the caller's declared one, since the true
	 * total is known only after reading.
	 */
	public static InitUploadOutput startMultipartUpload(DssClient dssClient, String vaultId, String ticketId,
			ContentInfo contentInfo, DssConfiguration config) throws Exception {
		
		InitUploadInput initUploadInput = new InitUploadInput();
		initUploadInput.setContentType(contentInfo.getUploadFileInput().getContentType());
		initUploadInput.setFilename(contentInfo.getUploadFileInput().getFilename());
		initUploadInput.setFileLength(contentInfo.getUploadFileInput().getLength());

		// StringEntity built from a String encodes with ISO-8859-1, so escaping non-ASCII
		// characters keeps filenames intact in the JSON body.
		objectMapper.getFactory().configure(JsonWriteFeature.ESCAPE_NON_ASCII.mappedFeature(), true);
		String jsonString = objectMapper.writeValueAsString(initUploadInput);

		String requestURL = null;
		// A non-null ticketId selects the ticket endpoint and vaultId is then ignored; otherwise
		// the vault endpoint is used.
		if (ticketId != null) {
			requestURL = getServiceURL(config) + "/dss/ticket/startMultipartUploadWithTicket/" + ticketId;
		} else {
			requestURL = getServiceURL(config) + "/dss/" + vaultId + "/startMultipartUpload/";
		}

		try {
			HttpPost post = new HttpPost(requestURL);
			StringEntity entity = new StringEntity(jsonString);
			post.setEntity(entity);
			post.setHeader("Content-Type", "application/json");
			HttpResponse response = dssClient.signAndSendRequest(post);

			return parseInitUploadResponse(response);

		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * Only 200 is accepted, not other 2xx. The body must be a JSON object, otherwise null is
	 * returned; a missing uploadId, fileKey or contentType becomes an empty string.
	 */
	private static InitUploadOutput parseInitUploadResponse(HttpResponse response) throws Exception {

		int responseStatusCode = response.getStatusLine().getStatusCode();

		if (responseStatusCode != 200) {
			throw new Exception(
					"Upload failed... could not initiate the DSS multipart upload due to a bad response.");
		}

		InitUploadOutput initUploadOutput = null;
		String responseBody = getResponseBody(response);
		if (responseBody != null && responseBody.startsWith("{")) {
			initUploadOutput = new InitUploadOutput();

			JsonNode responseObject = objectMapper.readTree(responseBody);
			JsonNode uploadIdNode = responseObject.get("uploadId");

			String uploadId = uploadIdNode != null ? uploadIdNode.asText() : "";
			initUploadOutput.setUploadId(uploadId);

			JsonNode fileKeyNode = responseObject.get("fileKey");
			String fileKey = fileKeyNode != null ? fileKeyNode.asText() : "";
			initUploadOutput.setFileKey(fileKey);

			JsonNode contentTypeNode = responseObject.get("contentType");
			String contentType = contentTypeNode != null ? contentTypeNode.asText() : "";
			initUploadOutput.setContentType(contentType);
		}
		return initUploadOutput;
	}
	
	/**
	 * Splits content into parts numbered from 1, queues each and submits one task per part to a
	 * fixed pool of numOfThreads threads, then waits for all. Each task takes whichever part is
	 * next in the queue, so parts can be sent out of order, each carrying its own partIndex.
	 * Returns the keys only when every part returned a non-null key, else null.
	 */
	private static List<UploadedKey> uploadParts(DssClient dssClient, String vaultId, String ticketId,
			ContentInfo contentInfo, DigestInputStream digestInputStream, InitUploadOutput initUploadOutput,
			DssConfiguration config) throws Exception {
		List<UploadedKey> uploadedKeys = new ArrayList<UploadedKey>();

		// The queue is borrowed from a shared pool and handed back below once all tasks have been
		// awaited.
		LinkedBlockingQueue<ChunkedUploadInput> queue = ChunkedUploadBlockingQueuePool
				.getQueueFromPool(numOfFiles, 1);

		long uploadStart = System.currentTimeMillis();
		long nTotalBytes = 0;

		// uploading in parallel
		ExecutorService uploadExecutor = Executors.newFixedThreadPool(numOfThreads);
		List<Future<UploadedKey>> uploadTaskList = new ArrayList<Future<UploadedKey>>();

		CancelTask cancelTask = new CancelTask();

		int nChunks = 0;
		int chunkSize = 0;
		Exception failure = null;

		// stream was passed, so its length is found while reading
		if (digestInputStream != null) {
			// Stream parts use TEN_MB whatever the declared length, while file parts use FIVE_MB
			// up to TWO_GB.
			chunkSize = TEN_MB;
			nChunks = 0;

			try {
				byte[] buffer = new byte[1024];
				int nBytesRead = 0;
				int nCurrentBytesRead = 0;

				nTotalBytes = 0;
				// Holds the part being filled; it is reset after each part so the same buffer is
				// reused.
				ByteArrayOutputStream baos = new ByteArrayOutputStream(chunkSize);

				while (true) {
					nBytesRead = digestInputStream.read(buffer, 0, 1024);
					if (nBytesRead != -1) {
						nCurrentBytesRead = nCurrentBytesRead + nBytesRead;
						nTotalBytes = nTotalBytes + nBytesRead;
						baos.write(buffer, 0, nBytesRead);
					}

					// A part closes at end of input or when one more 1024-byte read could overflow
					// chunkSize, so no part exceeds it. With a chunkSize of 4096 and full reads,
					// three reads (3072 bytes) continue because 3072 plus 1024 is not above 4096,
					// and the fourth brings the part to 4096 and closes it. Short reads give
					// shorter parts, and at end of input a part is queued even when empty.
					if (nBytesRead == -1 || (baos.size() + 1024) > chunkSize) { // end of chunk
						nChunks++;

						byte[] currentBuffer = baos.toByteArray();
						// The last-part flag comes from available() reporting 0, not from reaching
						// end of input.
						boolean isEndOfStream = digestInputStream.available() > 0 ? false : true;

						// make a new object for each chunk
						ChunkedUploadInput uploadInput = new ChunkedUploadInput();
						uploadInput.setPartIndex(nChunks);
						uploadInput.setPartSize(chunkSize);
						uploadInput.setLastPart(isEndOfStream);
						uploadInput.setInitUploadOutput(initUploadOutput);
						uploadInput.setCancelTask(cancelTask);
						uploadInput.setContentInfo(contentInfo);
						if (isEndOfStream == true) { //which is the last chunk one here
							// Only now is the true total known; it replaces the declared length so
							// endMultipartUpload reports the bytes actually read.
							contentInfo.getUploadFileInput().setLength(nTotalBytes);
						}

						byte[] byteArray = Arrays.copyOf(currentBuffer, nCurrentBytesRead);
						uploadInput.setDataBytes(byteArray);
						
						// put blocks while the pooled queue is full; each put is paired with one
						// submitted task that takes exactly one part.
						queue.put(uploadInput);
						
						submitUploadTaskToExecutor(dssClient, vaultId, uploadExecutor, uploadTaskList, ticketId, queue,
								numOfRetries, config);

						// reset the ptrs
						nCurrentBytesRead = 0;
						baos.reset();

						if (nBytesRead == -1) {
							break;
						}
					}
				}
			} catch (OutOfMemoryError oome) {
				// An OutOfMemoryError while buffering a part is rethrown as a checked Exception
				// carrying only its message.
				throw new Exception(oome.getLocalizedMessage());
			} catch (IOException ioex) {
				failure = ioex; // the parts read so far are still awaited, then the pool is shut down
			}
		} else { // file was passed and hence we can get the file length
			// Ceiling division over the length read from disk: 2.5 times chunkSize gives lChunks 2
			// and a nonzero remainder, so 3 parts, the third half-sized. An empty file gives 0
			// parts.
			nTotalBytes = contentInfo.getUploadFileInput().getLength();

			chunkSize = (nTotalBytes > TWO_GB) ? TEN_MB
					: FIVE_MB;

			// determine number of chunks
			long lChunks = nTotalBytes / chunkSize;
			long lRemain = nTotalBytes % chunkSize;

			nChunks = (int) lChunks;
			int remain = (int) lRemain;

			if (remain != 0)
				nChunks++;

			for (int i = 0; i < nChunks; i++) {
				ChunkedUploadInput uploadInput = new ChunkedUploadInput();
				uploadInput.setPartIndex(i + 1);
				uploadInput.setPartSize(chunkSize);
				uploadInput.setLastPart(i == (nChunks - 1)); // marks the last part
				uploadInput.setInitUploadOutput(initUploadOutput);
				uploadInput.setCancelTask(cancelTask);
				uploadInput.setChunks(nChunks);
				uploadInput.setContentInfo(contentInfo);
				queue.put(uploadInput);

				submitUploadTaskToExecutor(dssClient, vaultId, uploadExecutor, uploadTaskList, ticketId, queue,
						numOfRetries, config);
			}
		}
		
		try {
			// Waits in submission order; a failed task surfaces from get as ExecutionException,
			// which ends the wait early and is rethrown after cleanup.
			for (Future<UploadedKey> uploadTask : uploadTaskList) {
				UploadedKey uploadedKey = uploadTask.get();
				if (uploadedKey != null) {
					uploadedKeys.add(uploadedKey);
				}
			}
		} catch (Exception ex) {
			failure = ex;
		} finally {
			// A null key from any part, or an early exit from the wait, leaves fewer keys than
			// parts, and the whole list becomes null.
			if (uploadedKeys.size() != nChunks) {
				uploadedKeys = null;
			}				
		}
		
		// shutdown accepts no new tasks but lets running ones finish; this method does not wait
		// for them.
		uploadExecutor.shutdown();
		ChunkedUploadBlockingQueuePool.returnToPool(queue);
		if (failure != null)
			throw failure;

		long uploadEnd = System.currentTimeMillis();
		Metric metric = new Metric();
		metric.add(nTotalBytes, (uploadEnd - uploadStart) * 0.001);
							
		return uploadedKeys;

	}
	
	/**
	 * Sends upload id, file key, final length, whole-file MD5 and the part keys to the ticket or
	 * vault end endpoint, signed with S3, and returns the cloud key.
	 */
	private static EndUploadOutput endMultipartUpload(DssClient dssClient, String vaultId, String ticketId,
			ContentInfo contentInfo, DigestInputStream digestInputStream, InitUploadOutput initUploadOutput,
			List<UploadedKey> uploadedKeys, DssConfiguration config) throws Exception {

		EndUploadInput endUploadInput = new EndUploadInput();
		endUploadInput.setUploadId(initUploadOutput.getUploadId());
		endUploadInput.setFileKey(initUploadOutput.getFileKey());
		endUploadInput.setFileLength(contentInfo.getUploadFileInput().getLength());
		endUploadInput.setUploadedKeys(uploadedKeys);
		String fileMd5 = null;
		if (digestInputStream != null) {
			// digest() completes and resets the MessageDigest, so the stream MD5 is read only
			// here; storing it in the input lets the commit call carry it.
			fileMd5 = Base64.getEncoder().encodeToString(digestInputStream.getMessageDigest().digest());
			contentInfo.getUploadFileInput().setMd5(fileMd5);
		} else {
			fileMd5 = contentInfo.getUploadFileInput().getMd5();
		}
		// Build the request JSON field by field.
		ObjectNode endUploadInputJson = objectMapper.createObjectNode();
		endUploadInputJson.put("uploadId", endUploadInput.getUploadId());
		endUploadInputJson.put("fileKey", endUploadInput.getFileKey());
		endUploadInputJson.put("fileLength", endUploadInput.getFileLength());
		endUploadInputJson.put("fileMd5", fileMd5);

		ArrayNode uploadedKeysArray = objectMapper.createArrayNode();
		if (uploadedKeys == null) {
			endUploadInputJson.set("uploadedKeys", NullNode.getInstance());
		} else {
			for (UploadedKey uploadedKey : uploadedKeys) {
				ObjectNode partDetailsJson = objectMapper.createObjectNode();
				partDetailsJson.put("partIndex", uploadedKey.getPartIndex());
				partDetailsJson.put("partKey", uploadedKey.getPartKey());
				uploadedKeysArray.add(partDetailsJson);
			}
			endUploadInputJson.set("uploadedKeys", uploadedKeysArray);
		}
		objectMapper.getFactory().configure(JsonWriteFeature.ESCAPE_NON_ASCII.mappedFeature(), true);
		String jsonString = objectMapper.writeValueAsString(endUploadInputJson);

		String requestURL = null;
		if (ticketId != null) {
			requestURL = getServiceURL(config) + "/dss/ticket/endMultipartUploadWithTicket/" + ticketId;
		} else {
			requestURL = getServiceURL(config) + "/dss/" + vaultId + "/endMultipartUpload/";
		}

		HttpPost post = new HttpPost(requestURL);
		StringEntity entity = new StringEntity(jsonString);
		post.setEntity(entity);
		post.setHeader("Content-Type", "application/json");
		HttpResponse response = dssClient.signAndSendRequest(post);

		int responseStatusCode = response.getStatusLine().getStatusCode();
		// Only 200 succeeds; a 500 and any other status give different messages, neither
		// containing the body.
		if (responseStatusCode != 200) {
			if (responseStatusCode == 500) {
				throw new Exception("Upload to DSS failed... ");
			} else {
				throw new Exception(
						"Upload failed... DSS endMultipartUpload API failed with a bad response.");
			}
		}

		EndUploadOutput endUploadOutput = null;
		String responseBody = getResponseBody(response);
		// A body that is not a JSON object gives a null result; a missing cloudKey gives an empty
		// string.
		if (responseBody != null && responseBody.startsWith("{")) {
			endUploadOutput = new EndUploadOutput();
			JsonNode responseObject = objectMapper.readTree(responseBody);
			JsonNode cloudKeyNode = responseObject.get("cloudKey");

			String cloudKey = cloudKeyNode != null ? cloudKeyNode.asText() : "";
			endUploadOutput.setCloudKey(cloudKey);
		}

		return endUploadOutput;
	}
	
	/**
	 * Submits a task that takes one part from the queue and uploads it with retries; it returns
	 * the part's key or null, and any exception reaches uploadParts through the Future.
	 */
	private static void submitUploadTaskToExecutor(DssClient dssClient, String vaultId, ExecutorService uploadExecutor,
			List<Future<UploadedKey>> uploadTaskList, String ticketId, LinkedBlockingQueue<ChunkedUploadInput> queue,
			int numOfRetries, DssConfiguration config) {
		// Start the tasks for asynchronous uploading.
		Callable<UploadedKey> startUploadTask = new Callable<UploadedKey>() {
			@Override
			public UploadedKey call() throws Exception {

				PartUploadOutput partUploadOutput = null;
				UploadedKey uploadedKey = null;
				try {
					partUploadOutput = tryUpload(dssClient, vaultId, ticketId, queue, numOfRetries, config);
				} catch (Exception ex) {
					throw ex;
				} finally {
					uploadedKey = (partUploadOutput != null) ? partUploadOutput.getUploadedKey() : null;
				}
				return uploadedKey;
			}
		};
		Future<UploadedKey> uploadTask = uploadExecutor.submit(startUploadTask);
		uploadTaskList.add(uploadTask);
	}
	
	/**
	 * Takes one part, blocking until one is queued, and tries it up to numOfRetries times. With
	 * numOfRetries 3, success on the second try sets nTry to 3 and ends the loop; three failures
	 * bring ++nTry to 3, set the shared cancel flag and rethrow the last error. With numOfRetries
	 * 0 a failure leaves nTry at 1, the loop ends and null is returned.
	 */
	private static PartUploadOutput tryUpload(DssClient dssClient, String vaultId, String ticketId,
			LinkedBlockingQueue<ChunkedUploadInput> queue, int numOfRetries, DssConfiguration config) throws Exception {
		int nTry = 0;
		PartUploadOutput partUploadOutput = null;
		ChunkedUploadInput uploadInput = queue.take();
		do {
			try {
				partUploadOutput = uploadChunk(dssClient, vaultId, ticketId, uploadInput, config);
				nTry = numOfRetries; // normal return
			} catch (Exception ex) {
				if (++nTry == numOfRetries) {
					uploadInput.getCancelTask().setCancel(true); // signal cancel for other blocks
					throw ex;
				}
			}
		} while (nTry < numOfRetries);

		return partUploadOutput;
	}
	
	
	/**
	 * Builds one part's body and sends it signed with S3S on the shared client. File parts are
	 * read from disk at (partIndex - 1) times partSize, so with partSize 100 part 3 starts at byte
	 * 200 and the last part may be shorter; stream parts use the bytes captured while reading. The
	 * part's Base64 MD5 goes both into the JSON and the Content-MD5 header.
	 */
	private static PartUploadOutput uploadChunk(DssClient dssClient, String vaultId, String ticketId,
			ChunkedUploadInput uploadInput, DssConfiguration config) throws Exception {

		int nBytesRead = 0;
		long index = uploadInput.getPartIndex() - 1;
		byte[] byteArray = null;

		// Holds at most partSize bytes; the file is reopened on each attempt, so a retry rereads
		// the part from disk.
		ByteBuffer readBuf = ByteBuffer.allocate(uploadInput.getPartSize());

		if (uploadInput.getContentInfo().getFilePath() != null && !uploadInput.getContentInfo().getFilePath().isEmpty()) {
			try (FileInputStream fStream = new FileInputStream(uploadInput.getContentInfo().getFilePath());
					FileChannel fileChannel = fStream.getChannel();) {
				long seek = index * uploadInput.getPartSize();
				nBytesRead = fileChannel.read(readBuf, seek);
			}
			// flip sets the limit to the bytes read, so get copies only those.
			readBuf.flip();
			byteArray = new byte[nBytesRead];
			// transfer bytes from this buffer into the given destination array
			readBuf.get(byteArray, 0, nBytesRead);
			readBuf.clear();
		} else if (uploadInput.getContentInfo().getStream() != null) {
			byteArray = uploadInput.getDataBytes();
			nBytesRead = byteArray.length;
		}

		String md5 = md5(byteArray);

		PartUploadInput partUploadInput = new PartUploadInput();
		partUploadInput.setFileKey(uploadInput.getInitUploadOutput().getFileKey());
		partUploadInput.setPartIndex(uploadInput.getPartIndex());
		partUploadInput.setChunkSize(uploadInput.getPartSize());
		// chunkSize is the nominal part length and partSize the bytes actually in this part.
		partUploadInput.setPartSize(nBytesRead);
		partUploadInput.setUploadId(uploadInput.getInitUploadOutput().getUploadId());
		partUploadInput.setLastPart(uploadInput.isLastPart());
		partUploadInput.setPartMd5(md5);

		// Build the request JSON field by field.
		ObjectNode requestJson = objectMapper.createObjectNode();
		requestJson.put("uploadId", partUploadInput.getUploadId());
		requestJson.put("fileKey", partUploadInput.getFileKey());
		requestJson.put("partMd5", partUploadInput.getPartMd5());
		requestJson.put("chunkSize", partUploadInput.getChunkSize());
		requestJson.put("partIndex", partUploadInput.getPartIndex());
		requestJson.put("partSize", partUploadInput.getPartSize());
		requestJson.put("isLastPart", partUploadInput.isLastPart());

		objectMapper.getFactory().configure(JsonWriteFeature.ESCAPE_NON_ASCII.mappedFeature(), true);
		String jsonString = objectMapper.writeValueAsString(requestJson);

		// Part metadata travels URL-encoded in the json query parameter; the body holds only the
		// raw bytes.
		String encodedJson = urlEncode(jsonString);
		String uploadRequest = null;

		if (ticketId != null) {
			uploadRequest = getServiceURL(config) + "/dss/ticket/multipartUploadWithTicket/" + ticketId + "?json="
					+ encodedJson;
		} else {
			uploadRequest = getServiceURL(config) + "/dss/" + vaultId + "/multipartUpload"
					+ "?json=" + encodedJson;
		}

		ContentType contentType = ContentType.create(ContentType.APPLICATION_OCTET_STREAM.getMimeType());

		if (uploadInput.getContentInfo().getUploadFileInput().getContentType()
				.equalsIgnoreCase(ContentType.TEXT_PLAIN.getMimeType())) {
			contentType = ContentType.TEXT_PLAIN;
		}

		ByteArrayEntity byteArrayEntity = new ByteArrayEntity(byteArray, contentType);
		// Chunked transfer encoding, so no Content-Length header is sent for the part.
		byteArrayEntity.setChunked(true);
		HttpPost post = new HttpPost(uploadRequest);
		post.setEntity(byteArrayEntity);
		post.addHeader("Content-MD5", partUploadInput.getPartMd5());
		post.addHeader("Content-Type", byteArrayEntity.getContentType().toString());

		dssClient.signRequestStreaming(post);
		HttpResponse response = sendRequest(post);

		return parsePartUploadResponse(response);
	}

	/**
	 * Only 200 is accepted. Reads uploadedKey.partIndex and partKey from a JSON object body,
	 * defaulting to 0 and an empty string; a body that is not an object gives null, which later
	 * voids the whole key list.
	 */
	public static PartUploadOutput parsePartUploadResponse(HttpResponse response) throws Exception {

		if (response.getStatusLine().getStatusCode() != 200) {
			throw new Exception(
					"Upload failed...." + String.valueOf(response.getStatusLine()));
		}

		PartUploadOutput partUploadOutput = null;
		String responseBody = getResponseBody(response);
		if (responseBody != null && responseBody.startsWith("{")) {
			JsonNode responseObject = objectMapper.readTree(responseBody);
			JsonNode uploadedKeyJsonNode = responseObject.get("uploadedKey");
			JsonNode partIndexNode = uploadedKeyJsonNode.get("partIndex");

			int partIndex = (partIndexNode != null) ? partIndexNode.asInt() : 0;
			JsonNode partKeyNode = uploadedKeyJsonNode.get("partKey");
			String partKey = (partKeyNode != null) ? partKeyNode.asText() : "";

			UploadedKey uploadedKey = new UploadedKey();
			uploadedKey.setPartIndex(partIndex);
			uploadedKey.setPartKey(partKey);

			partUploadOutput = new PartUploadOutput(uploadedKey);
		}
		return partUploadOutput;
	}
	
	/**
	 * Copies the response stream to a file in targetFolderName on the calling thread, in reads of
	 * up to FIVE_MB bytes; a 304 or a null stream writes nothing. An existing file is overwritten
	 * from the start, and the response stream is left open.
	 */
	public static void downloadFileAsync(DownloadFileResponse response, String targetFolderName, String targetFilename) throws IOException {
		if (response.getStatusCode() == 304) return;
		
		if (response.getStream() != null) {

			 boolean nameFromResponse = false;
			 if (targetFilename == null || targetFilename.isEmpty()) {
				 targetFilename = response.getFilename();
				 nameFromResponse = true;
			 }

	        File file = new File(targetFolderName, targetFilename);
	        // Only a name taken from the response is checked; a caller's targetFilename is used as
	        // given. Example: folder '/data' with name '../etc/x' resolves to '/etc/x', outside
	        // '/data', and is rejected.
	        if (nameFromResponse && !isInsideFolder(new File(targetFolderName, "."), file)) {
	            throw new IOException("Invalid file name in response: " + targetFilename);
	        }
	        if (!file.exists()) {
	            file.createNewFile();
	        }
	        
	        try(FileOutputStream outputStream = new FileOutputStream(file);){
	        	byte bytes[] = new byte[FIVE_MB];
	        	int read;
	        	while ((read = response.getStream().read(bytes)) != -1) {
	        		outputStream.write(bytes, 0, read);
	        	}
	        }
		}
	}
	
	/**
	 * Compares canonical paths, which resolve '..' and symbolic links. Path.startsWith matches
	 * whole name elements, so '/data2/x' is not inside '/data'; the folder itself is excluded, so
	 * a name of '.' fails.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		Path base = folder.getCanonicalFile().toPath();
		Path target = file.getCanonicalFile().toPath();
		return target.startsWith(base) && !target.equals(base);
	}
	
	
	/**
	 * GET with no body; vaultId and versionId join the path unencoded, and a non-2xx status raises
	 * ServiceException with the body text.
	 */
	@Override
    public Dataset getDatasetByVersionId(String vaultId,String versionId) throws JsonParseException, JsonMappingException, IOException, ServiceException {
    	String _path = "/dss/" + vaultId + "/getDatasetByVersionId/" + versionId;
    	
    	ObjectMapper mapper = new ObjectMapper(); 
    	ApiResponse<JsonNode> response = apiClient.send(_path, "GET", null, null);
    	
    	if (response.getStatusCode() / 100 != 2) {
    		throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}
    	return mapper.readValue(response.getData().toString(), Dataset.class);
    }
	
	/**
	 * changeSpaceId then configSpec are appended unencoded, each only when non-null, with '?'
	 * before the first and '&' after. Both set gives
	 * '.../getDataset/d1?changeSpaceId=c1&configSpec=<as given>'. configSpec is a plain string
	 * here, while downloads serialise a ConfigSpec object.
	 */
	@Override
	public Dataset getDataset (String vaultId,String id,String changeSpaceId,String configSpec) throws JsonParseException, JsonMappingException, IOException, ServiceException {
		String queryParamDelimiter = "?";
    	String _path =  "/dss/" + vaultId + "/getDataset/" + id;
    	
		if(changeSpaceId != null) {
		 _path += queryParamDelimiter + "changeSpaceId=" + changeSpaceId;
		 queryParamDelimiter = "&";
		}
		
		if(configSpec != null) {
		 _path += queryParamDelimiter + "configSpec=" + configSpec;
		 queryParamDelimiter = "&";
		}
		
    	ObjectMapper mapper = new ObjectMapper(); 
    	ApiResponse<JsonNode> response = apiClient.send(_path, "GET", null, null);
    	
    	if (response.getStatusCode() / 100 != 2) {
    		throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}
    	return mapper.readValue(response.getData().toString(), Dataset.class);
    }
	
	/**
	 * POSTs the request as JSON and binds a BulkApiResponse of Dataset through a TypeReference.
	 */
	@Override
    public BulkApiResponse<Dataset> getDatasets2(String vaultId,GetDatasetsRequest request) throws JsonParseException, JsonMappingException, IOException, ServiceException {
    	String _path = "/dss/" + vaultId + "/getDatasets2";
    	
    	ObjectMapper mapper = new ObjectMapper();
    	JsonNode node = mapper.convertValue(request, JsonNode.class);
    	ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
    	if (response.getStatusCode() / 100 != 2) {
    		throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}
        return mapper.readValue(response.getData().toString(), new TypeReference<BulkApiResponse<Dataset>>() {});
    }
	
	/**
	 * DELETE with an optional unencoded changeSpaceId; success returns nothing and the body is not
	 * read.
	 */
	@Override
	public void deleteDataset (String vaultId,String id,String changeSpaceId) throws JsonParseException, JsonMappingException, IOException, ServiceException {
		String queryParamDelimiter = "?";
    	String _path =  "/dss/" + vaultId + "/deleteDataset/" + id;
    	
		if(changeSpaceId != null) {
		 _path += queryParamDelimiter + "changeSpaceId=" + changeSpaceId;
		 queryParamDelimiter = "&";
		}
			
    	ObjectMapper mapper = new ObjectMapper();
    	ApiResponse<JsonNode> response = apiClient.send(_path, "DELETE", null, null);
    	
    	if (response.getStatusCode() / 100 != 2) {
    		throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}
    }
	
	@Override
    public BulkApiResponse<Dataset> undeleteDatasets(String vaultId,UndeleteDatasetsRequest request) throws JsonParseException, JsonMappingException, IOException, ServiceException {
    	String _path = "/dss/" + vaultId + "/undeleteDatasets";
    	
    	ObjectMapper mapper = new ObjectMapper();
    	JsonNode node = mapper.convertValue(request, JsonNode.class);
    	ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
    	if (response.getStatusCode() / 100 != 2) {
    		throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}
        return mapper.readValue(response.getData().toString(), new TypeReference<BulkApiResponse<Dataset>>() {});
    }
	
	@Override
	public BulkApiResponse<DeleteDatasetResponse> deleteDatasets2(String vaultId,DeleteDatasets2Request request) throws JsonParseException, JsonMappingException, IOException, ServiceException {
    	String _path = "/dss/" + vaultId + "/deleteDatasets2";
    	
    	ObjectMapper mapper = new ObjectMapper();
    	JsonNode node = mapper.convertValue(request, JsonNode.class);
        ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    
        if (response.getStatusCode() / 100 != 2) {
      	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
        }
    
        return mapper.readValue(response.getData().toString(), new TypeReference<BulkApiResponse<DeleteDatasetResponse>>() {});
    }
	
	/**
	 * Unlike getDataset, configSpec is appended before changeSpaceId; both are unencoded and added
	 * only when non-null. The body must be a JSON array of datasets.
	 */
	@Override
    public List<Dataset> getDerivedDatasets (String vaultId,String primaryDatasetId,String configSpec,String changeSpaceId) throws JsonParseException, JsonMappingException, IOException, ServiceException {
    	String queryParamDelimiter = "?";
    	String _path =  "/dss/" + vaultId + "/getDerivedDatasets/" + primaryDatasetId;
    	
		if(configSpec != null) {
		 _path += queryParamDelimiter + "configSpec=" + configSpec;
		 queryParamDelimiter = "&";
		}
		
		if(changeSpaceId != null) {
		 _path += queryParamDelimiter + "changeSpaceId=" + changeSpaceId;
		 queryParamDelimiter = "&";
		}
    	
		ObjectMapper mapper = new ObjectMapper();
        ApiResponse<JsonNode> response = apiClient.send(_path, "GET", null, null);
        
        if (response.getStatusCode() / 100 != 2) {
      	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
        }
        
        return mapper.readValue(response.getData().toString(), new TypeReference<List<Dataset>>() {});
	}
	
	@Override
    public List<Dataset> getDerivedDatasetsByVersionId (String vaultId,String primaryDatasetVersionId) throws JsonParseException, JsonMappingException, IOException, ServiceException {
    	String _path =  "/dss/" + vaultId + "/getDerivedDatasetsByVersionId/" + primaryDatasetVersionId;
    	
    	ObjectMapper mapper = new ObjectMapper();
        ApiResponse<JsonNode> response = apiClient.send(_path, "GET", null, null);
        
        if (response.getStatusCode() / 100 != 2) {
      	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
        }
        
        return mapper.readValue(response.getData().toString(),  new TypeReference<List<Dataset>>() {});
	}
	
	@Override
    public QueryDatasetResults queryDatasets(String vaultId,QueryByCriteria queryCriteria) throws JsonParseException, JsonMappingException, IOException, ServiceException {
    	String _path = "/dss/" + vaultId + "/queryDatasets";
    	
    	ObjectMapper mapper = new ObjectMapper();
    	JsonNode node = mapper.convertValue(queryCriteria, JsonNode.class);
    	ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
    	if (response.getStatusCode() / 100 != 2) {
    		throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}
        return mapper.readValue(response.getData().toString(), QueryDatasetResults.class);
    }
	
	/**
	 * The optional json value is appended unencoded; only the status is checked and the response
	 * body is not returned.
	 */
	@Override
	public void getVersionHistory (String vaultId,String id,String json) throws JsonParseException, JsonMappingException, IOException, ServiceException {
		String queryParamDelimiter = "?";
    	String _path =  "/dss/" + vaultId + "/getVersionHistory/" + id;
    	
		if(json != null) {
		 _path += queryParamDelimiter + "json=" + json;
		 queryParamDelimiter = "&";
		}
	
    	ObjectMapper mapper = new ObjectMapper();
    	ApiResponse<JsonNode> response = apiClient.send(_path, "GET", null, null);
    	
    	if (response.getStatusCode() / 100 != 2) {
    		throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}
  
    }
	
	/**
	 * Returns the raw response JSON as text rather than a model; String.valueOf gives 'null' when
	 * the data is null.
	 */
	@Override
	public String lockDatasets (String vaultId,LockDatasetsRequest lockDatasetsInput) throws JsonParseException, JsonMappingException, IOException, ServiceException {
    	String _path =  "/dss/" + vaultId + "/lockDatasets";
    	
    	ObjectMapper mapper = new ObjectMapper();
        JsonNode node = mapper.convertValue(lockDatasetsInput, JsonNode.class);
        ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
        if (response.getStatusCode() / 100 != 2) {
      	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
        }
        
        return String.valueOf(response.getData());
	}

	/**
	 * Binds the body to UnlockDatasetsResponse, while forceUnlockDatasets below binds a bulk
	 * response.
	 */
	@Override
	public UnlockDatasetsResponse unlockDatasets (String vaultId,UnlockDatasetsRequest unlockDatasetsInput) throws JsonParseException, JsonMappingException, IOException, ServiceException {
		String _path =  "/dss/" + vaultId + "/unlockDatasets";
		
		ObjectMapper mapper = new ObjectMapper();
        JsonNode node = mapper.convertValue(unlockDatasetsInput, JsonNode.class);
        ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
        if (response.getStatusCode() / 100 != 2) {
      	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
        }
        
        return mapper.readValue(response.getData().toString(), UnlockDatasetsResponse.class);	
	}
	
	@Override
	public BulkApiResponse<ForceUnlockDatasetsResponse> forceUnlockDatasets(String vaultId, ForceUnlockDatasetsRequest forceUnlockDatasetsInput) throws JsonParseException, JsonMappingException, IOException, ServiceException {
    	String _path =  "/dss/" + vaultId + "/forceUnlockDatasets";
    	
    	ObjectMapper mapper = new ObjectMapper();
        JsonNode node = mapper.convertValue(forceUnlockDatasetsInput, JsonNode.class);
        ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
        if (response.getStatusCode() / 100 != 2) {
      	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
        }
    
        return mapper.readValue(response.getData().toString(), new TypeReference<BulkApiResponse<ForceUnlockDatasetsResponse>>() {});
	}
	
	@Override
	public List<LockInfo> queryLocks (String vaultId, QueryLocksRequest queryLocksInput) throws JsonParseException, JsonMappingException, IOException, ServiceException {
		String _path =  "/dss/" + vaultId + "/queryLocks";
    	
		ObjectMapper mapper = new ObjectMapper();
        JsonNode node = mapper.convertValue(queryLocksInput, JsonNode.class);
        ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
        if (response.getStatusCode() / 100 != 2) {
      	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
        }
    
        return mapper.readValue(response.getData().toString(),  new TypeReference<List<LockInfo>>() {});
    }

	@Override
	public GetDownloadTicketsResponse getDownloadTickets(String vaultId, GetDownloadTicketsRequest request) throws JsonParseException, JsonMappingException, IOException, ServiceException {
    	String _path =  "/dss/" + vaultId + "/getDownloadTickets";
    	
    	ObjectMapper mapper = new ObjectMapper();
    	JsonNode node = mapper.convertValue(request, JsonNode.class);
    	ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
    	if (response.getStatusCode() / 100 != 2) {
      	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
        }
    
        return mapper.readValue(response.getData().toString(), GetDownloadTicketsResponse.class);
	}

	@Override
	public GetUploadTicketsResponse getUploadTickets(String vaultId,GetUploadTicketsRequest request) throws JsonParseException, JsonMappingException, IOException, ServiceException {
    	String _path =  "/dss/" + vaultId + "/getUploadTickets";
    	
    	ObjectMapper mapper = new ObjectMapper();
    	JsonNode node = mapper.convertValue(request, JsonNode.class);
    	ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
    	if (response.getStatusCode() / 100 != 2) {
          throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
        }
    
        return mapper.readValue(response.getData().toString(), GetUploadTicketsResponse.class);    	
    }
	
	@Override
	public void freezeDatasets (String vaultId, FreezeDatasetsRequest request) throws JsonParseException, JsonMappingException, IOException, ServiceException {
    	String _path = "/dss/" + vaultId + "/freezeDatasets";
    	
    	ObjectMapper mapper = new ObjectMapper();
        JsonNode node = mapper.convertValue(request, JsonNode.class);
   	   	ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
	    if (response.getStatusCode() / 100 != 2) {
	      throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
	    }
	}
	
	@Override
	public void unfreezeDatasets (String vaultId, UnfreezeDatasetsRequest request) throws JsonParseException, JsonMappingException, IOException, ServiceException {
    	String _path = "/dss/" + vaultId + "/unfreezeDatasets";
    	
    	ObjectMapper mapper = new ObjectMapper();
    	JsonNode node = mapper.convertValue(request, JsonNode.class);
    	ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
    	if (response.getStatusCode() / 100 != 2) {
    	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}	    
	}

	@Override
	public void addNotificationConfigurations (String vaultId, AddEventNotificationRequest request) throws JsonParseException, JsonMappingException, IOException, ServiceException {
    	String _path = "/dss/" + vaultId + "/addNotificationConfigurations";
    	
    	ObjectMapper mapper = new ObjectMapper();
    	JsonNode node = mapper.convertValue(request, JsonNode.class);
    	ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
    	if (response.getStatusCode() / 100 != 2) {
    	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}	    
	}
	
	@Override
	public void addNotificationConfigurationsWithClientContext (String vaultId, AddEventNotificationWithClientContextRequest request) throws JsonParseException, JsonMappingException, IOException, ServiceException {
    	String _path = "/dss/" + vaultId + "/addNotificationConfigurationsWithClientContext";
    	
    	ObjectMapper mapper = new ObjectMapper();
    	JsonNode node = mapper.convertValue(request, JsonNode.class);
    	ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
    	if (response.getStatusCode() / 100 != 2) {
    	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}	    
	}
	
	@Override
	public void removeNotificationConfigurations (String vaultId, RemoveEventNotificationRequest request) throws JsonParseException, JsonMappingException, IOException, ServiceException {
    	String _path = "/dss/" + vaultId + "/removeNotificationConfigurations";
    	
    	ObjectMapper mapper = new ObjectMapper();
    	JsonNode node = mapper.convertValue(request, JsonNode.class);
    	ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
    	if (response.getStatusCode() / 100 != 2) {
    	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}	    
	}
	
	@Override
	public BulkApiResponse<CopyDatasetResponse> copyDatasets (String vaultId, CopyDatasetsRequest request) throws JsonParseException, JsonMappingException, IOException, ServiceException {
    	String _path = "/dss/" + vaultId + "/copyDatasets";
    	
    	ObjectMapper mapper = new ObjectMapper();
    	JsonNode node = mapper.convertValue(request, JsonNode.class);
    	ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
    	if (response.getStatusCode() / 100 != 2) {
    	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}
    	 
    	return mapper.readValue(response.getData().toString(), new TypeReference<BulkApiResponse<CopyDatasetResponse>>() {}); 
	}
	
	@Override
	public void setRetentionRule (String vaultId, SetRetentionRuleInput setRetentionRuleInput) throws JsonParseException, JsonMappingException, IOException, ServiceException {
		String _path = "/dss/" + vaultId + "/setRetentionRule";
    	
    	ObjectMapper mapper = new ObjectMapper();
    	JsonNode node = mapper.convertValue(setRetentionRuleInput, JsonNode.class);
    	ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
    	if (response.getStatusCode() / 100 != 2) {
    	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}	    
	}
	
	@Override
	public BulkApiResponse<DatasetStatusResponse> purgeDatasets (String vaultId, PurgeDatasetsInput purgeDatasetInput) throws JsonParseException, JsonMappingException, IOException, ServiceException {
		String _path = "/dss/" + vaultId + "/purgeDatasets";
    	
    	ObjectMapper mapper = new ObjectMapper();
    	JsonNode node = mapper.convertValue(purgeDatasetInput, JsonNode.class);
    	ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
    	if (response.getStatusCode() / 100 != 2) {
    	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}
    	 
    	return mapper.readValue(response.getData().toString(), new TypeReference<BulkApiResponse<DatasetStatusResponse>>() {}); 
	}
	
	@Override
	public ShareVaultResponse shareVault (String vaultId, ShareVaultRequest request) throws JsonParseException, JsonMappingException, IOException, ServiceException {
		String _path = "/dss/" + vaultId + "/shareVault";
    	
    	ObjectMapper mapper = new ObjectMapper();
    	JsonNode node = mapper.convertValue(request, JsonNode.class);
    	ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
    	if (response.getStatusCode() / 100 != 2) {
    	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}
    	 
    	return mapper.readValue(response.getData().toString(), ShareVaultResponse.class); 
	}
	
	@Override
	public void unshareVault (String vaultId, UnshareVaultRequest request) throws JsonParseException, JsonMappingException, IOException, ServiceException {
		String _path = "/dss/" + vaultId + "/unshareVault";
    	
    	ObjectMapper mapper = new ObjectMapper();
    	JsonNode node = mapper.convertValue(request, JsonNode.class);
    	ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
    	if (response.getStatusCode() / 100 != 2) {
    	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}	    
	}
	
	/**
	 * Type definitions live under /dss/types rather than a vault path; installTypes and deleteType
	 * act on one vault.
	 */
	@Override
    public CreateTypeDefinitionsResponse createTypeDefinitions (CreateTypeDefinitionsRequest request) throws JsonParseException, JsonMappingException, IOException, ServiceException {
    	String _path = "/dss/types/createTypeDefinitions";
    	
    	ObjectMapper mapper = new ObjectMapper();
  	    JsonNode node = mapper.convertValue(request, JsonNode.class);
    	ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
    	if (response.getStatusCode() / 100 != 2) {
    	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}
    	 
    	return mapper.readValue(response.getData().toString(), CreateTypeDefinitionsResponse.class); 
	}

	@Override
	public GetTypeDefinitionsResponse getTypeDefinitions (GetTypeDefinitionsRequest request) throws JsonParseException, JsonMappingException, IOException, ServiceException {
		String _path = "/dss/types/getTypeDefinitions";
    	
    	ObjectMapper mapper = new ObjectMapper();
    	JsonNode node = mapper.convertValue(request, JsonNode.class);
    	ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
    	if (response.getStatusCode() / 100 != 2) {
    	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}
    	 
    	return mapper.readValue(response.getData().toString(), GetTypeDefinitionsResponse.class); 
	}

	/**
	 * name is appended unencoded, so it must already be safe as a path segment.
	 */
	@Override
	public void deleteTypeDefinition (String name) throws JsonParseException, JsonMappingException, IOException, ServiceException {
		String _path = "/dss/types/deleteTypeDefinition/" + name;
    	
    	ObjectMapper mapper = new ObjectMapper();
    	ApiResponse<JsonNode> response = apiClient.send(_path, "DELETE", null, null);
    	
    	if (response.getStatusCode() / 100 != 2) {
    	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}	    
	}

	/**
	 * Binds to CreateTypeDefinitionsResponse, the same model the create call returns.
	 */
	@Override
	public CreateTypeDefinitionsResponse updateTypeDefinitions (UpdateTypeDefinitionsRequest request) throws JsonParseException, JsonMappingException, IOException, ServiceException {
		String _path = "/dss/types/updateTypeDefinitions";
    	
    	ObjectMapper mapper = new ObjectMapper();
  	    JsonNode node = mapper.convertValue(request, JsonNode.class);
    	ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
    	if (response.getStatusCode() / 100 != 2) {
    	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}
    	 
    	return mapper.readValue(response.getData().toString(), CreateTypeDefinitionsResponse.class); 
	}
	
	@Override
	public void installTypes (String vaultId, InstallTypesRequest request) throws JsonParseException, JsonMappingException, IOException, ServiceException {
		String _path = "/dss/" + vaultId + "/installTypes";
    	
    	ObjectMapper mapper = new ObjectMapper();
  	    JsonNode node = mapper.convertValue(request, JsonNode.class);
    	ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
    	if (response.getStatusCode() / 100 != 2) {
    	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}	    
	}
	
	@Override
	public void deleteType (String vaultId, String name) throws JsonParseException, JsonMappingException, IOException, ServiceException {
		String _path = "/dss/" + vaultId + "/deleteType/" + name;
    	
    	ObjectMapper mapper = new ObjectMapper();
    	ApiResponse<JsonNode> response = apiClient.send(_path, "DELETE", null, null);
    	
    	if (response.getStatusCode() / 100 != 2) {
    	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}	    
	}
	
	@Override
	public void createSchemaBaseline (CreateSchemaBaselineRequest request) throws JsonParseException, JsonMappingException, IOException, ServiceException {
		String _path = "/dss/types/createSchemaBaseline";
    	
    	ObjectMapper mapper = new ObjectMapper();
    	JsonNode node = mapper.convertValue(request, JsonNode.class);
    	ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
    	if (response.getStatusCode() / 100 != 2) {
    	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}	    
	}
	
	@Override
	public void installOrUpdateSchema (String vaultId, InstallOrUpdateSchemaRequest request) throws JsonParseException, JsonMappingException, IOException, ServiceException {
		String _path = "/dss/" + vaultId + "/installOrUpdateSchema";
    	
    	ObjectMapper mapper = new ObjectMapper();
    	JsonNode node = mapper.convertValue(request, JsonNode.class);
    	ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
    	if (response.getStatusCode() / 100 != 2) {
    	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}	    
	}
	
	/**
	 * Vault creation and listing use /dss/vault paths; the other vault calls sit under the vault's
	 * own id.
	 */
	@Override
	public VaultOutput createVault (VaultInput vaultIn) throws JsonParseException, JsonMappingException, IOException, ServiceException {
		String _path = "/dss/vault/createVault";
    	
    	ObjectMapper mapper = new ObjectMapper();
    	JsonNode node = mapper.convertValue(vaultIn, JsonNode.class);
    	ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
    	if (response.getStatusCode() / 100 != 2) {
    	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}
    	 
    	return mapper.readValue(response.getData().toString(), VaultOutput.class); 
	}
	
	@Override
	public UpdateVaultOutput updateVault (String vaultId, UpdateVaultInput vaultIn) throws JsonParseException, JsonMappingException, IOException, ServiceException {
		String _path = "/dss/" + vaultId + "/updateVault";
    	
    	ObjectMapper mapper = new ObjectMapper();
    	JsonNode node = mapper.convertValue(vaultIn, JsonNode.class);
    	ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
    	if (response.getStatusCode() / 100 != 2) {
    	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	} 
    	 
    	return mapper.readValue(response.getData().toString(), UpdateVaultOutput.class); 
	}
	
	@Override
	public void deleteVault (String vaultId) throws JsonParseException, JsonMappingException, IOException, ServiceException {
		String _path = "/dss/" + vaultId + "/deleteVault";
    	
    	ObjectMapper mapper = new ObjectMapper();
    	ApiResponse<JsonNode> response = apiClient.send(_path, "DELETE", null, null);
    	
    	if (response.getStatusCode() / 100 != 2) {
    	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}	 
	}
	
	/**
	 * GET on listVaults with no filter; listVaults_1 POSTs a ListVaultsRequest to the same path.
	 */
	@Override
	public List<Vault> listVaults () throws JsonParseException, JsonMappingException, IOException, ServiceException {
		String _path = "/dss/vault/listVaults";
    	
    	ObjectMapper mapper = new ObjectMapper();
    	ApiResponse<JsonNode> response = apiClient.send(_path, "GET", null, null);
    	
    	if (response.getStatusCode() / 100 != 2) {
    	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}
           
        return mapper.readValue(response.getData().toString(), new TypeReference<List<Vault>>() {}); 
	}
	
	@Override
	public List<Vault> listVaults_1 (ListVaultsRequest input) throws JsonParseException, JsonMappingException, IOException, ServiceException {
		String _path = "/dss/vault/listVaults";
    	
    	ObjectMapper mapper = new ObjectMapper();
    	JsonNode node = mapper.convertValue(input, JsonNode.class);
    	ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
    	if (response.getStatusCode() / 100 != 2) {
    	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}
           
        return mapper.readValue(response.getData().toString(), new TypeReference<List<Vault>>() {}); 
	}
	
	/**
	 * POST rather than GET, so the request object travels as the JSON body.
	 */
	@Override
	public VaultInformationResponse getVaultInfo (String vaultId, VaultInformationRequest vaultInformationRequest) throws JsonParseException, JsonMappingException, IOException, ServiceException {
		String _path = "/dss/" + vaultId + "/getVaultInfo";
    	
    	ObjectMapper mapper = new ObjectMapper();
    	JsonNode node = mapper.convertValue(vaultInformationRequest, JsonNode.class);
    	ApiResponse<JsonNode> response = apiClient.send(_path, "POST", null, node);
    	
    	if (response.getStatusCode() / 100 != 2) {
    	  throw new ServiceException(response.getStatusCode(), String.valueOf(response.getData()));
    	}
    	 
    	return mapper.readValue(response.getData().toString(), VaultInformationResponse.class); 
	}
	
}
