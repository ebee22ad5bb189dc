package com.siemens.plm.sdk.internal;

import com.siemens.plm.sdk.runtime.IClientConfig;

public class UrlConfiguration {

	public static String getServiceUrl(IClientConfig clientConfig) {
		if(!isEmpty(clientConfig.getServiceUrl()))
			return clientConfig.getServiceUrl();
		
		String httpProtocolScheme = "https";
		String region = isEmpty(clientConfig.getRegion()) ? "us-east-1" : clientConfig.getRegion();
		String baseDomain = isEmpty(clientConfig.getBaseDomain()) ? "cloud-services.example" : clientConfig.getBaseDomain();
		String serviceAlias = isEmpty(clientConfig.getServiceAlias()) ? clientConfig.getServiceName() : clientConfig.getServiceAlias();
		
		return String.format("%s://%s.%s.%s", httpProtocolScheme, serviceAlias, region, baseDomain);
	}
	
	private static boolean isEmpty(String str) {
		return (str == null || str.isEmpty());
	}

}
