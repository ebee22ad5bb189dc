package com.siemens.plm.sdk.runtime;

//	This interface provides definition for credentials related information to use in service calls.

public interface ICredentials {

	public String getAccessKey();

	public String getSecretAccessKey();
	
}
