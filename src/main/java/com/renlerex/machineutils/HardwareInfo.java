package com.renlerex.machineutils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.TreeSet;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * Identifies this machine.
 */
public class HardwareInfo {

    /**
     * @return a digest of the hardware addresses of the network interfaces, or null when there is
     *         none
     */
    public String getId() {
        TreeSet<String> addresses = new TreeSet<>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac != null && mac.length > 0 && !ni.isLoopback() && !ni.isVirtual()) {
                    addresses.add(Hex.encodeHexString(mac));
                }
            }
        } catch (SocketException e) {
            throw new IllegalStateException("Network interfaces cannot be read", e);
        }
        return addresses.isEmpty() ? null : DigestUtils.sha256Hex(String.join(",", addresses));
    }

    /**
     * @return operating system, architecture and processor count, e.g. "Linux 6.1 amd64, 8 cpus"
     */
    public String getAdditionalData() {
        return System.getProperty("os.name") + " " + System.getProperty("os.version") + " "
            + System.getProperty("os.arch") + ", " + Runtime.getRuntime().availableProcessors() + " cpus";
    }
}
