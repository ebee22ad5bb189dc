// Stand-in for the request-signing library.
package siemens.plm.teamcenter.clientsecurity.signatureversions;

public class SignatureVersionFactory implements ISignatureVersionFactory {

	@Override
	public ISignatureVersion getSignatureVersion(SigningAlgorithms algorithm) {
		return new HmacSignatureVersion(algorithm);
	}
}
