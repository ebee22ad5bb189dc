/*
 * Stand-in for the installer host's API (the installer program is not here): services the host hands
 * to custom code.
 */
package com.zerog.ia.api.pub;

public interface ServiceAccess {

	Object getService(Class<?> serviceClass);
}
