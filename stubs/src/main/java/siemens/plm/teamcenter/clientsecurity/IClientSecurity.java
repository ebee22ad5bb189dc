// Stand-in for the request-signing library, which can't be had here: only the members the project calls.
package siemens.plm.teamcenter.clientsecurity;

import siemens.plm.teamcenter.clientsecurity.adapters.IRequestAdapter;
import siemens.plm.teamcenter.clientsecurity.signatureversions.SigningAlgorithms;

public interface IClientSecurity {

	void signRequest(IRequestAdapter request, String accessKey, String secretAccessKey, SigningAlgorithms algorithm);
}
