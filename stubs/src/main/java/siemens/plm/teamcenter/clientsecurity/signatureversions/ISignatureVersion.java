// Stand-in for the request-signing library: one way of signing a request.
package siemens.plm.teamcenter.clientsecurity.signatureversions;

import siemens.plm.teamcenter.clientsecurity.adapters.IRequestAdapter;

public interface ISignatureVersion {

	void sign(IRequestAdapter request, String accessKey, String secretAccessKey);
}
