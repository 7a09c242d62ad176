// Stand-in for the Bluetooth receipt printer vendor's SDK (JavaPOS): a printer status change.
package jpos.events;

public class StatusUpdateEvent {
    private final int status;

    public StatusUpdateEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
