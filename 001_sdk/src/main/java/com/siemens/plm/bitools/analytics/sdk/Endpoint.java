/*
 * Derives a stable per-machine, per-user endpoint identifier and keeps it in a static cache.
 * retrieveEndpoint joins a chosen MAC address with the user name, hashes the result and tags the
 * hash with a version prefix; on any failure it falls back to a random UUID. On Windows before
 * Java 8 the MAC comes from a WMI script, and otherwise from NetworkInterface. In both cases the
 * smallest hex string among the accepted adapters wins, so the choice does not depend on
 * enumeration order. hasChanged, persistEndpoint and deletePersistedEndpoint keep the cache in
 * step with the stored value under the key Endpoint.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.apache.commons.exec.OS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Endpoint
{
    private static final String ALGORITHM_VERSION = "02X";
    private static final Logger logger = LoggerFactory.getLogger("SanLogger");
    /**
     * Static, so every Endpoint instance shares one identifier once it has been computed or
     * loaded.
     */
    private static String endpointID = null;

    // Regex matching network adapters to skip
    private static final String IGNORE_NIC_REGEX = "^.*?(Bluetooth|VirtualBox|VMware|Infrared|IrDA|Virtual|VPN).*$";

    /**
     * Puts the hex MACs of the accepted interfaces into a sorted set and returns the first one;
     * from 3C4D5E6F7081 and 00AA11BB22CC it returns 00AA11BB22CC. Adapters that buildMACValue
     * rejects give an empty string and are left out.
     */
    private String getMACAddress() throws AnalyticsException
    {

        String value = null;
        Set<String> macs = new TreeSet<>();

        try{

            Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();

            while (nics.hasMoreElements())
            {
                NetworkInterface nic = nics.nextElement();
                
                value = buildMACValue(nic);
                if (!value.isEmpty())
                {
                    macs.add(value);
                }
            }
        }
        catch(SocketException se){
            logger.error("Socket exception getting network interfaces", se);
            throw new AnalyticsException("Socket problem occured!");
        }

        if(macs.iterator().hasNext()){
            return macs.iterator().next();
        }
        else{
            throw new AnalyticsException("No valid MAC address could be found!");
        }
    }

    /**
     * Each byte is printed as two uppercase hex digits, so the bytes 0x00 0x1A 0xFF give 001AFF.
     * Interfaces without a hardware address, loopback interfaces and display names containing
     * words such as VPN or Virtual yield an empty string instead.
     */
    private String buildMACValue(NetworkInterface ni) throws AnalyticsException
    {
        String value ="";

        try {
            byte[] mac = ni.getHardwareAddress();
            if ((mac != null) && !ni.isLoopback() && !ni.getDisplayName().matches(IGNORE_NIC_REGEX))
            {
                StringBuilder sb = new StringBuilder(18);
                for (byte b : mac)
                {
                    sb.append(String.format("%02X", b));
                }
                value = sb.toString();
            }
        } catch (SocketException se) {
            logger.error("Failed to get hardware MAC address", se);
            throw new AnalyticsException("Socket exception occured!");
        }

        return value;
    }

    /**
     * Failure to run the WMI script surfaces as AnalyticsException, just as a failure of the
     * NetworkInterface path does.
     */
    private String getWindowsMACAddress() throws AnalyticsException
    {
        try
        {
            if (RuntimeUtils.isJava8Plus())
            {
                logger.info("Java8Plus: using java to calculate MAC Address.");
                return getMACAddress();
            }
            else
            {
                logger.info("Java8Plus: using WMI to calculate MAC Address.");
                return getMACViaWMI();
            }
        }
        catch (IOException ie)
        {
            logger.info("Exception getting MAC address", ie);
            throw new AnalyticsException("Script for MAC address determination could not be run!");
        }
    }

    String getMACViaWMI() throws AnalyticsException,IOException
    {
        String retval = null;
        Set<String> macs = new TreeSet<>();

        WMIScriptRunner wmi = new WMIScriptRunner();
        String vbScript = wmi.getVBScriptMACAddress("Select * from Win32_NetworkAdapter");
        String wmiret = wmi.executeWMIQuery(vbScript);
        if(wmiret != null){
            wmiret = wmiret.trim();
            // The script output is parsed as comma-separated name|mac pairs, so
            // Ethernet|00:1A:2B:3C:4D:5E contributes 001A2B3C4D5E.
            String[] nicPairs = wmiret.split(",");
            for(String pair: nicPairs){
                String name = pair.split("\\|")[0];
                String macAddress = pair.split("\\|")[1].replaceAll("\\:","").toUpperCase();
                if(!name.matches(IGNORE_NIC_REGEX)){ // skip Virtual NICs
                    macs.add(macAddress);
                }
            }
        }
        if(macs.iterator().hasNext()){
            retval = macs.iterator().next();
        }
        else{
            throw new AnalyticsException("MAC address could not be determined on Windows!");
        }
        return retval;
    }

    private String retrieveMACAddress() throws AnalyticsException
    {
        String macAddress;

        if(OS.isFamilyWindows())
        {
            macAddress = getWindowsMACAddress();
        }
        else
        {
            macAddress = getMACAddress();
        }

        if (macAddress == null || macAddress.length() == 0)
        {
            throw new AnalyticsException("MAC address could not be determined!");
        }

        // Uppercasing makes the hash input the same whichever path produced the address.
        macAddress = macAddress.toUpperCase();
        return macAddress;
    }

    String retrieveEndpoint()
    {
        String id;

        if ( endpointID == null || endpointID.isEmpty() )
        {
            try
            {
                // Combine MAC address of the adapter with the user name
                String macAddress = retrieveMACAddress()+GeneralUtil.retrieveUsername();
                // If the hash comes back null or empty, endpointID stays unset and the next call
                // tries again. Otherwise the hash's first three characters are replaced by the
                // version tag, so the id keeps the hash's length.
                if ( (id = GeneralUtil.getHashOfString(macAddress)) != null &&
                        !id.isEmpty())
                {
                    // Add algorith version string
                    endpointID = ALGORITHM_VERSION + id.substring(3);
                }
            }
            catch (Exception e)
            {
                // Any failure, such as finding no usable adapter, caches a random UUID with a
                // fixed prefix. That id stays the same for the rest of the process but differs
                // between runs unless it is persisted.
                logger.info("Failed to get hashed MAC address.", e);
                // Use random UUID
                endpointID = "XXXX" + UUID.randomUUID().toString();
            }
        }
        return endpointID;
    }

    /**
     * When the storage holds a non-empty string under Endpoint, adopts it and returns false;
     * otherwise returns true and leaves the cache untouched. Calling this before retrieveEndpoint
     * lets the persisted id win over a fresh computation.
     */
    boolean hasChanged(PersistentStorage ps)
    {
        PersistentStorage.ClientView cv = ps.getClientView();
        EventData ed = cv.getValue(ClientConstants.ENDPOINT_KEY);
        if ( ed != null && ed.getDataType() == EventDataType.EVNT_DATA_TYPE_STR &&
                !ed.getStrData().isEmpty() )
        {
            endpointID = ed.getStrData();
            return false;
        }
        return true;
    }

    void deletePersistedEndpoint(PersistentStorage ps)
    {
        ps.getClientView().removeValue(ClientConstants.ENDPOINT_KEY);
    }

    void persistEndpoint(PersistentStorage ps)
    {
        // Stores whatever is cached, so retrieveEndpoint or hasChanged must have set it first.
        ps.getClientView().setValue(ClientConstants.ENDPOINT_KEY, endpointID);
    }
}
