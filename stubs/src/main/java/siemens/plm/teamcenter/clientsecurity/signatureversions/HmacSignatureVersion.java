// Stand-in for the request-signing library: an HMAC-SHA256 over the request's method, path, query,
// content headers, date and body hash, keyed with the secret access key. The stand-in servers in
// stubs/ call verify() with the same key pair to check what they receive.
package siemens.plm.teamcenter.clientsecurity.signatureversions;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import siemens.plm.teamcenter.clientsecurity.adapters.IRequestAdapter;

public class HmacSignatureVersion implements ISignatureVersion {

	public static final String DATE_HEADER = "X-Sig-Date";
	public static final String CONTENT_HASH_HEADER = "X-Sig-Content-SHA256";
	public static final String UNSIGNED_PAYLOAD = "UNSIGNED-PAYLOAD";

	private final SigningAlgorithms algorithm;

	public HmacSignatureVersion(SigningAlgorithms algorithm) {
		this.algorithm = algorithm;
	}

	@Override
	public void sign(IRequestAdapter request, String accessKey, String secretAccessKey) {
		if (accessKey == null || secretAccessKey == null)
			throw new IllegalArgumentException("Missing credentials for signing the request");
		byte[] body = algorithm == SigningAlgorithms.S3 ? request.getBody() : null;
		request.setHeader(DATE_HEADER, Instant.now().toString());
		request.setHeader(CONTENT_HASH_HEADER, body == null ? UNSIGNED_PAYLOAD : sha256(body));
		request.setHeader("Authorization", algorithm + " " + accessKey + ":" + signature(request, secretAccessKey));
	}

	/**
	 * Checks an Authorization header made by sign(), given the values the receiver saw.
	 * @return the access key that signed it, or null when the signature doesn't match
	 */
	public static String verify(String authorization, String method, String rawPathAndQuery, String contentType,
			String contentMd5, String date, String contentHash, byte[] body, String accessKey, String secretAccessKey) {
		if (authorization == null || date == null || contentHash == null)
			return null;
		String[] schemeAndCredential = authorization.split(" ", 2);
		if (schemeAndCredential.length != 2 || !schemeAndCredential[1].startsWith(accessKey + ":"))
			return null;
		if (!UNSIGNED_PAYLOAD.equals(contentHash) && !contentHash.equals(sha256(body)))
			return null;
		String expected = hmac(secretAccessKey,
				canonical(method, rawPathAndQuery, contentType, contentMd5, date, contentHash));
		return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
				schemeAndCredential[1].substring(accessKey.length() + 1).getBytes(StandardCharsets.UTF_8)) ? accessKey : null;
	}

	private static String signature(IRequestAdapter request, String secretAccessKey) {
		String pathAndQuery = request.getUri().getRawPath()
				+ (request.getUri().getRawQuery() == null ? "" : "?" + request.getUri().getRawQuery());
		return hmac(secretAccessKey, canonical(request.getMethod(), pathAndQuery, request.getHeader("Content-Type"),
				request.getHeader("Content-MD5"), request.getHeader(DATE_HEADER), request.getHeader(CONTENT_HASH_HEADER)));
	}

	private static String canonical(String... parts) {
		StringBuilder builder = new StringBuilder();
		for (String part : parts)
			builder.append(part == null ? "" : part).append('\n');
		return builder.toString();
	}

	private static String hmac(String key, String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String sha256(byte[] data) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
