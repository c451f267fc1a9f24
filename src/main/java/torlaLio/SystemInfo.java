package torlaLio;

import java.io.Serializable;

/**
 * strukutura ze které se skládají získané informace o systému
 */
public class SystemInfo implements Serializable {

    /**
     * The defaults are non-null, so an instance that is never filled in still serializes with
     * every field set.
     */
    public String systemName = "";
    public int systemArchitecture = 0;
    public String systemRegistredUser = "";
    public String systemRegistredOrganization = "";
    public String loggedUser = "";
    public String pcName = "";
    public int physicalMemory = 0; // MB
    public int cpuCoreCount = 0;
    public double cpuClock = 0; //MHz
    public String cpuName = "";
    public String domain = "";
}
