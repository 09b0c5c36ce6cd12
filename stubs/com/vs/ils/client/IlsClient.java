/*
 * Keeps only the machine name, which the full constructor or setMachineName sets and
 * getMachineName returns; the no-argument constructor leaves it null. dropHfile deletes the file
 * at the given path. Every other method does nothing or returns a fixed failure value: false,
 * null, -1, status 18 or its negative, or the fixed message.
 */
package com.vs.ils.client;

import java.io.File;
import java.util.Date;

/**
 * Stand-in for the licence server client of the third-party licensing library (com.vs.ils), which
 * cannot be had. It contacts no server and refuses every checkout: each call fails with status 18
 * (access denied), no checkout state exists, and nothing is written.
 */
public class IlsClient {

    private static final int ACCESS_DENIED = 18;

    private String machineName;

    public IlsClient() {
    }

    public IlsClient(String serverUrl, String serviceName, String machineName, long sessionId, String product, String namedDomain,
            String username, String password, int points, int instances, String appPublicPwd, int overdraft) {
        this.machineName = machineName;
    }

    public static void dropHfile(String path) {
        new File(path).delete();
    }

    public void setHttpProxyServer(String host) {
    }

    public void setHttpProxyPort(int port) {
    }

    public void setHttpProxyUser(String user) {
    }

    public void setHttpProxyPassword(String password) {
    }

    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    public String getMachineName() {
        return machineName;
    }

    public boolean checkout(long seconds, String options, String nestSpec) {
        return false;
    }

    public boolean checkin(String options) {
        return false;
    }

    public String saveCheckoutState(String secret, String hfile) {
        return null;
    }

    public boolean restoreCheckoutStateMs(String state, String secret, int hours, int minutes, String masterHfile, String slaveHfile,
            String clockHfile) {
        return false;
    }

    public boolean updateHfile(long saveTs, String hfile) {
        return false;
    }

    public int checkWithinCheckoutDuration(int seconds, String clockHfile, boolean update, int tolerance) {
        return -ACCESS_DENIED;
    }

    public boolean checkInCheckoutDuration(int seconds, String clockHfile, boolean update) {
        return false;
    }

    public int getStatus() {
        return ACCESS_DENIED;
    }

    public String getMsg() {
        return "Access denied";
    }

    public String getProtocol() {
        return null;
    }

    public String getValue() {
        return null;
    }

    public String getOptions() {
        return null;
    }

    public String getOtherMachine() {
        return null;
    }

    public long getOtherSessionId() {
        return -1;
    }

    public long getBalanceQuota() {
        return -1;
    }

    public long getQuotaCap() {
        return -1;
    }

    public long getDuration() {
        return -1;
    }

    public long getMinDuration() {
        return -1;
    }

    public long getMaxDuration() {
        return -1;
    }

    public long getUserExpTs() {
        return -1;
    }

    public long getSvrTime() {
        return -1;
    }

    public long getSaveTs() {
        return -1;
    }

    public String getAppCtx() {
        return null;
    }

    public String getCustomCtx() {
        return null;
    }

    public String getToken() {
        return null;
    }

    public String getParams() {
        return null;
    }

    public Date getCheckoutDate() {
        return null;
    }
}
