// Stand-in for the request-signing library: S3 signs the body too, S3S (streaming) leaves it unsigned.
package siemens.plm.teamcenter.clientsecurity.signatureversions;

public enum SigningAlgorithms {
	S3,
	S3S
}
