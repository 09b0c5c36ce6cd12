package com.renlerex.util.process;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps track of the running instances of a program: each process registers a file named by its
 * process id in a folder of the temporary directory.
 */
public final class ProcessMonitor {

    private static final Map<String, ProcessMonitor> MONITORS = new HashMap<>();

    private final File folder;
    private final File ownFile;

    private ProcessMonitor(String name) throws IOException {
        folder = new File(System.getProperty("java.io.tmpdir"), name + "-instances");
        folder.mkdirs();
        ownFile = new File(folder, Long.toString(ProcessHandle.current().pid()));
        if (!ownFile.exists() && !ownFile.createNewFile()) {
            throw new IOException("Cannot register process in " + folder);
        }
    }

    /**
     * Registers this process on the first call for the name.
     */
    public static synchronized ProcessMonitor getProcessMonitor(String name) throws IOException {
        ProcessMonitor monitor = MONITORS.get(name);
        if (monitor == null) {
            monitor = new ProcessMonitor(name);
            MONITORS.put(name, monitor);
        }
        return monitor;
    }

    /**
     * @return true if no other registered process is alive; files of ended processes are removed
     */
    public boolean isSingleInstance() {
        boolean single = true;
        File[] files = folder.listFiles();
        for (File file : files != null ? files : new File[0]) {
            if (!file.equals(ownFile)) {
                boolean alive;
                try {
                    alive = ProcessHandle.of(Long.parseLong(file.getName())).map(ProcessHandle::isAlive).orElse(false);
                } catch (NumberFormatException e) {
                    alive = false;
                }
                if (alive) {
                    single = false;
                } else {
                    file.delete();
                }
            }
        }
        return single;
    }

    public void unregister() {
        ownFile.delete();
    }
}
