/*
 * Contract for the identity of the current session: user and account ids, names and urns, the
 * resource-owning account, a URL, a full name and a ClientContext.
 */
package com.siemens.plm.webapp.logger;

public interface ISessionInfo {
	public abstract String getUserId();

	public abstract void setUserId(String userId);

	public abstract String getUserName();

	public abstract void setUserName(String userName);

	public abstract String getUserUrn();

	public abstract void setUserUrn(String userUrn);

	public abstract String getAccountId();

	public abstract void setAccountId(String accountId);

	public abstract String getAccountName();

	public abstract void setAccountName(String accountName);

	public abstract String getAccountUrn();

	public abstract void setAccountUrn(String accountUrn);

	public abstract String getURL();

	public abstract void setURL(String url);

	public abstract String getFullName();

	public abstract void setFullName(String fullName);

	public abstract String getResourceOwningAccountId();

	public abstract void setResourceOwningAccountId(String resourceOwningAccountId);

	public abstract String getResourceOwningAccountUrn();

	public abstract void setResourceOwningAccountUrn(String resourceOwningAccountUrn);

	/**
	 * ServiceCustomLogger calls this without a null check whenever a session is present, so an
	 * implementation used with it must return a non-null ClientContext.
	 */
	public abstract ClientContext getClientContext();

	public abstract void setClientContext(ClientContext clientContext);
}
