// Stand-in for the request-signing library.
package siemens.plm.teamcenter.clientsecurity.signatureversions;

public interface ISignatureVersionFactory {

	ISignatureVersion getSignatureVersion(SigningAlgorithms algorithm);
}
