/*
 * Passes licence events on to a DataCollectorIntegration, stamping each with the current time in
 * milliseconds, and drops them quietly when the integration is null.
 * startRelaxedLicensingHeartbeat starts a background thread that reports a check-out, waits the
 * given number of seconds and repeats. sendLicenseCheckedIn stops that thread by clearing its run
 * flag and interrupting it, then reports the check-in.
 */
package com.renlerex.sae.smp;

import com.renlerex.smp.integration.DataCollectorIntegration;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataCollectorUtils
{
    private static final Logger LOG = LoggerFactory.getLogger(DataCollectorUtils.class);

    private DataCollectorIntegration integration;
    /**
     * Null until startRelaxedLicensingHeartbeat runs; sendLicenseCheckedIn reads it to stop the
     * thread.
     */
    private HeartBeatThread licensingHeartbeat;

    private final class HeartBeatThread extends Thread
    {
        private final long rate;
        /**
         * Read only after an interrupt. An interrupt while the flag is still true is logged and
         * the loop goes on, so stopping needs both a false flag and an interrupt.
         */
        private boolean run = true;

        private HeartBeatThread(long rate) {
            super("Heartbeat");
            this.rate = rate;
        }

        @Override
        public void run()
        {
            while (true)
            {
                Date expiration = new Date(System.currentTimeMillis() + rate);
                // Each cycle reports before it waits, so the first check-out is sent as soon as
                // the thread starts.
                sendLicenseCheckedOut(rate, expiration);

                synchronized (this)
                {
                    try
                    {
                        // The wait is rate seconds in milliseconds; for example, rate 300 waits
                        // 300000 ms unless the thread is interrupted.
                        wait(rate * 1000l);
                    }
                    catch (InterruptedException e)
                    {
                        if (!run)
                        {
                            LOG.debug("HeartBeatThread stopped.");
                            return;
                        }
                        LOG.debug("HeartBeatThread interrupted while run flag is on.");
                    }
                }
            }
        }
    }

    DataCollectorUtils(DataCollectorIntegration integration)
    {
        this.integration = integration;
        if (integration == null)
            LOG.error("DataCollectorUtils initialized with null");
    }

    /**
     * Sends a message to the Data Collector about license could not be
     * checked out because of user limit.
     */
    void sendUserLimitExceeded()
    {
        if (integration != null)
            integration.sendDenialMessage(System.currentTimeMillis());
    }

    /**
     * Forwards only the current time and checkoutLength to the integration.
     */
    void sendLicenseCheckedOut(Long checkoutLength, Date expirationDate)
    {
        if (integration != null)
            integration.sendLicenseCheckedOutMessage(System.currentTimeMillis(), checkoutLength);
    }

    void sendLicenseCheckedIn()
    {
        if (licensingHeartbeat != null)
        {
            synchronized (this)
            {
                licensingHeartbeat.run = false;
                licensingHeartbeat.interrupt();
            }
        }
        if (integration != null)
            integration.sendLicenseCheckedIn(System.currentTimeMillis());
    }

    /**
     * rate is in seconds and is also sent as the checkout length on every beat.
     */
    void startRelaxedLicensingHeartbeat(long rate) {
        licensingHeartbeat = new HeartBeatThread(rate);
        licensingHeartbeat.start();
    }
}
