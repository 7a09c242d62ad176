// Stand-in for the Bluetooth receipt printer vendor's SDK (JavaPOS), which no registry serves:
// only the members that Print.java calls.
package jpos;

public class JposException extends Exception {
    public JposException(String message) {
        super(message);
    }
}
