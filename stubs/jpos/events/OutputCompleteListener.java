// Stand-in for the Bluetooth receipt printer vendor's SDK (JavaPOS).
package jpos.events;

public interface OutputCompleteListener {
    void outputCompleteOccurred(OutputCompleteEvent event);
}
