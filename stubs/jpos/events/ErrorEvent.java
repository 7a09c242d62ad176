// Stand-in for the Bluetooth receipt printer vendor's SDK (JavaPOS): a printer error.
package jpos.events;

public class ErrorEvent {
    private final int errorCodeExtended;

    public ErrorEvent(int errorCodeExtended) {
        this.errorCodeExtended = errorCodeExtended;
    }

    public int getErrorCodeExtended() {
        return errorCodeExtended;
    }
}
