// Stand-in for the Bluetooth receipt printer vendor's SDK (JavaPOS): an output has been printed.
package jpos.events;

public class OutputCompleteEvent {
}
