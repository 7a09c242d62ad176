// Stand-in for the Bluetooth receipt printer vendor's SDK (JavaPOS): one configured device.
package jpos.config;

public class JposEntry {
    private final String logicalName;
    private final String address;

    public JposEntry(String logicalName, String address) {
        this.logicalName = logicalName;
        this.address = address;
    }

    public String getLogicalName() {
        return logicalName;
    }

    public String getAddress() {
        return address;
    }
}
