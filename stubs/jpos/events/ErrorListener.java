// Stand-in for the Bluetooth receipt printer vendor's SDK (JavaPOS).
package jpos.events;

public interface ErrorListener {
    void errorOccurred(ErrorEvent event);
}
