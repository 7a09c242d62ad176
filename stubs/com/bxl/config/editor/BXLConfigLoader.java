// Stand-in for the Bluetooth receipt printer vendor's SDK: the printer configuration, kept as
// one "logicalName address" line a device in files/jpos.cfg. Only the members Print.java calls.
package com.bxl.config.editor;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jpos.config.JposEntry;

public class BXLConfigLoader {
    private final File file;
    private final List<JposEntry> entries = new ArrayList<>();

    public BXLConfigLoader(Context context) {
        file = new File(context.getFilesDir(), "jpos.cfg");
    }

    public static JposEntry find(Context context, String logicalName) throws IOException {
        BXLConfigLoader loader = new BXLConfigLoader(context);
        loader.openFile();
        for (JposEntry entry : loader.entries) {
            if (entry.getLogicalName().equals(logicalName)) return entry;
        }
        return null;
    }

    public void openFile() throws IOException {
        if (!file.exists()) throw new FileNotFoundException(file.getPath());
        entries.clear();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.split(" ", 2);
            if (parts.length == 2) entries.add(new JposEntry(parts[0], parts[1]));
        }
    }

    public void newFile() {
        entries.clear();
    }

    public List<JposEntry> getEntries() {
        return new ArrayList<>(entries);
    }

    public void removeEntry(String logicalName) {
        entries.removeIf(entry -> entry.getLogicalName().equals(logicalName));
    }

    /**
     * This stub keeps only the logical name and address, ignoring deviceCategory, productName and
     * deviceBus, which the vendor SDK records in the entry.
     */
    public void addEntry(String logicalName, int deviceCategory, String productName, int deviceBus, String address) {
        entries.add(new JposEntry(logicalName, address));
    }

    public void saveFile() throws IOException {
        StringBuilder text = new StringBuilder();
        for (JposEntry entry : entries) text.append(entry.getLogicalName()).append(' ').append(entry.getAddress()).append('\n');
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    }
}
