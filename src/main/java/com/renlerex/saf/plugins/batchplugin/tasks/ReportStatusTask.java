/*
 * Writes status-plugin progress into a database through a prepared statement supplied by the
 * caller. Running the task only registers it as a listener on the status plugin's singleton. After
 * that, each StatusPluginStateChangedEvent binds the task text as parameter one and the progress
 * integer as parameter two, then executes the statement. The statement must therefore take those
 * two parameters in that order.
 */
package com.renlerex.saf.plugins.batchplugin.tasks;

import com.renlerex.saf.core.PlugInStateChangedListener;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.statusplugin.StatusPlugin;
import com.renlerex.saf.plugins.statusplugin.StatusPluginStateChangedEvent;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportStatusTask extends BatchTask implements PlugInStateChangedListener {
    private final PreparedStatement statement;
    
    private static final Logger LOG = LoggerFactory.getLogger(ReportStatusTask.class);
    
    public ReportStatusTask(PreparedStatement st) {
        statement = st;
    }
    
    @Override
    public void run() {
        StatusPlugin.getInstance().addPlugInStateChangedListener(this);
    }
    
    @Override
    public void plugInChanged(PluginStateChangedEvent constraintManagerStateChangedEvent) {
        // A null statement makes every event a no-op, and other event types are ignored; an
        // SQLException is logged and swallowed, so later events are still written.
        if (statement != null) {
            if (constraintManagerStateChangedEvent instanceof StatusPluginStateChangedEvent) {
                
                StatusPluginStateChangedEvent scse = (StatusPluginStateChangedEvent) constraintManagerStateChangedEvent;
                try {
                    statement.setString(1, scse.getTask());
                    statement.setInt(2, scse.getProgress());
                    statement.execute();
                    LOG.info("ReportStatus updated.");
                } catch (SQLException ex) {
                    LOG.error("Failed while running plugInChanged.", ex);
                }
            }
        }
    }
}
