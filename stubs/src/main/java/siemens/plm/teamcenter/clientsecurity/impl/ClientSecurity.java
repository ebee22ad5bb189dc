// Stand-in for the request-signing library: signs a request with the version the factory gives.
package siemens.plm.teamcenter.clientsecurity.impl;

import siemens.plm.teamcenter.clientsecurity.IClientSecurity;
import siemens.plm.teamcenter.clientsecurity.adapters.IRequestAdapter;
import siemens.plm.teamcenter.clientsecurity.signatureversions.ISignatureVersionFactory;
import siemens.plm.teamcenter.clientsecurity.signatureversions.SigningAlgorithms;

public class ClientSecurity implements IClientSecurity {

	private final ISignatureVersionFactory signatureVersionFactory;

	public ClientSecurity(ISignatureVersionFactory signatureVersionFactory) {
		this.signatureVersionFactory = signatureVersionFactory;
	}

	@Override
	public void signRequest(IRequestAdapter request, String accessKey, String secretAccessKey, SigningAlgorithms algorithm) {
		signatureVersionFactory.getSignatureVersion(algorithm).sign(request, accessKey, secretAccessKey);
	}
}
