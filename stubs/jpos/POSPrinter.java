// Stand-in for the Bluetooth receipt printer vendor's SDK (JavaPOS): instead of a device, the
// printer configured under the opened name writes what it prints to files/printer_<address>.txt.
// Only the members that Print.java calls.
package jpos;

import android.content.Context;

import com.bxl.config.editor.BXLConfigLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import jpos.config.JposEntry;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateListener;

public class POSPrinter {
    private final Context context;
    private final List<OutputCompleteListener> outputCompleteListeners = new ArrayList<>();
    private File output;
    private boolean claimed;
    private boolean enabled;
    private Charset charset = Charset.defaultCharset();

    public POSPrinter(Context context) {
        this.context = context;
    }

    /**
     * Error and status listeners are dropped in this stub, so no ErrorEvent or StatusUpdateEvent
     * is ever delivered, unlike the SDK, which calls them on device errors and status changes.
     */
    public void addErrorListener(ErrorListener listener) {
    }

    public void addStatusUpdateListener(StatusUpdateListener listener) {
    }

    public void addOutputCompleteListener(OutputCompleteListener listener) {
        outputCompleteListeners.add(listener);
    }

    public void open(String logicalName) throws JposException {
        JposEntry entry;
        try {
            entry = logicalName == null ? null : BXLConfigLoader.find(context, logicalName);
        } catch (IOException e) {
            entry = null;
        }
        if (entry == null) throw new JposException("No printer configured as " + logicalName);
        output = new File(context.getFilesDir(), "printer_" + entry.getAddress().replace(':', '_') + ".txt");
    }

    public void claim(int timeout) throws JposException {
        if (output == null) throw new JposException("Printer is not open");
        claimed = true;
    }

    public void setDeviceEnabled(boolean enabled) throws JposException {
        if (!claimed) throw new JposException("Printer is not claimed");
        this.enabled = enabled;
    }

    public void close() throws JposException {
        output = null;
        claimed = false;
        enabled = false;
    }

    public void setCharacterEncoding(int codePage) throws JposException {
        charset = Charset.forName("windows-" + codePage);
    }

    /**
     * The page-mode setters and pageModePrint do nothing in this stub, whereas JavaPOS lays out
     * and prints a page-mode area with them.
     */
    public void setPageModePrintArea(String area) throws JposException {
    }

    public void setPageModePrintDirection(int direction) throws JposException {
    }

    public void setPageModeHorizontalPosition(int position) throws JposException {
    }

    public void setPageModeVerticalPosition(int position) throws JposException {
    }

    public void pageModePrint(int control) throws JposException {
    }

    public void printBitmap(int station, String fileName, int width, int alignment) throws JposException {
        if (!new File(fileName).exists()) throw new JposException("No bitmap " + fileName);
        // Only the bitmap's file name is written in brackets, not the image the SDK would print.
        write("[" + new File(fileName).getName() + "]\n");
    }

    public void printNormal(int station, String data) throws JposException {
        write(data + "\n");
    }

    private void write(String data) throws JposException {
        if (!enabled) throw new JposException("Printer is not enabled");
        try (FileOutputStream out = new FileOutputStream(output, true)) {
            out.write(data.getBytes(charset));
        } catch (IOException e) {
            throw new JposException(e.getMessage());
        }
        for (OutputCompleteListener listener : outputCompleteListeners) listener.outputCompleteOccurred(new OutputCompleteEvent());
    }
}
