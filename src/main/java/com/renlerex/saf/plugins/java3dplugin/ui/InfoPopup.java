/*
 * Shows a small undecorated popup with an entity's icon, its shortened display name and a
 * two-column table of property labels and formatted values. Callers first fill the shared table
 * model through updateValues, then call showBelow, which builds a fresh panel from the current
 * header and rows and hands it to the Swing popup factory on the event thread. An optional delay
 * schedules a task on a timer shared by all instances, and that task hides the popup again. A
 * mouse press on the panel, header or table also hides it, and hide() likewise does its work later
 * on the event thread.
 */
package com.renlerex.saf.plugins.java3dplugin.ui;

import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.core.ui.Colors;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.AbstractPropertyReference;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Popup menu class used to show model entity information via mouse click in model visualization.
 *
 */
public final class InfoPopup
{
    /**
     * The header label and table are created once and reused for every panel; adding them to a new
     * panel detaches them from the previous one.
     */
    private final JLabel headerLabel = new JLabel();
    /**
     * Two columns, indexed by REFERENCE_COLUMN and VALUE_COLUMN; rows are replaced on each
     * updateValues call.
     */
    private final DefaultTableModel model = new DefaultTableModel(0, 2);
    private final SafTable table = new SafTable(model);

    private Popup popup = null;
    private Icon image = null;
    private String headerText = "";

    /**
     * Shared by the table, header and each created panel, so a press anywhere on the popup closes
     * it.
     */
    private final MouseAdapter mouseHideListener = new MouseAdapter()
    {
        @Override
        public void mousePressed(final MouseEvent event)
        {
            hide();
        }
    };

    private static final int REFERENCE_COLUMN = 0;
    private static final int VALUE_COLUMN = 1;

    private boolean isVisible = false;

    /**
     * Static, so all popups share one timer thread for their hide tasks.
     */
    private static final Timer TIMER = new Timer();

    /**
     * At most one pending hide task per popup; show cancels the old one before scheduling a new
     * one.
     */
    private TimerTask hideTask = null;

    public InfoPopup()
    {
        table.addMouseListener(mouseHideListener);

        headerLabel.addMouseListener(mouseHideListener);
        headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
    }

    private void setImage(final Icon newImage)
    {
        image = newImage;
    }

    private void setHeaderText(final String newHeaderText)
    {
        headerText = (newHeaderText == null) ? "" : newHeaderText;
    }

    /**
     * The flag changes inside event-thread runnables, so it can lag briefly behind a show or hide
     * call made from another thread.
     */
    public boolean isVisible()
    {
        return isVisible;
    }

    /** Hides the menu. */
    public void hide()
    {
        if (popup != null)
        {
            // Runs on the event thread because it may be called from the timer thread by
            // HideTimerTask.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    popup.hide();
                    isVisible = false;
                }
            });
        }
    }

    /** Shows up the menu on the given point. */
    private void show(final JPanel panel, final int x, final int y, final long hideDelay)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // Closes any popup still open, so repeated calls never leave several windows on
                // screen.
                if (popup != null)
                {
                    popup.hide();
                }
                // A null owner lets the factory choose the popup type; x and y are screen
                // coordinates.
                popup = PopupFactory.getSharedInstance().getPopup(null, panel, x, y);
                popup.show();
                isVisible = true;
            }
        });
        // Runs on the calling thread right away, so the timer reset does not wait for the queued
        // show.
        if (hideTask != null)
        {
            hideTask.cancel();
        }
        // A delay of zero or less leaves the popup open until a mouse press or an explicit hide.
        if (hideDelay > 0)
        {
            hideTask = new HideTimerTask();
            TIMER.schedule(hideTask, hideDelay);
        }
    }

    /** Shows up the menu below the given point, hiding it after the given delay if positive. */
    public void showBelow(final Point screenPoint, final long hideDelay)
    {
        JPanel panel = createPanel();
        // Determine the location for the menu
        int x = screenPoint.x;
        // Offsets the popup 23 pixels below the point, e.g. a click at (100, 200) places its top
        // left corner at (100, 223).
        int y = screenPoint.y + 23;

        show(panel, x, y, hideDelay);
    }

    private boolean hasHeader()
    {
        // A header is shown when there is an icon or non-empty text; either alone is enough.
        return image != null || headerText.length() > 0;
    }

    private boolean hasValues()
    {
        return table.getRowCount() > 0;
    }

    private JPanel createPanel()
    {
        // Add components
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(Colors.white);
        panel.addMouseListener(mouseHideListener);

        boolean hasImageLabel = hasHeader();
        if (hasImageLabel)
        {
            headerLabel.setIcon(image);
            headerLabel.setText(headerText);
            panel.add(headerLabel, BorderLayout.NORTH);
        }
        else
        {
            // clear contents from previously drawn header
            headerLabel.setIcon(null);
            headerLabel.setText("");
        }
        boolean hasValues = hasValues();
        // Bottom padding is dropped when there is no table, so a header-only popup stays compact.
        panel.setBorder(BorderFactory.createEmptyBorder(5, 3, hasValues ? 5 : 0, 3));
        if (hasValues)
        {
            headerLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
            panel.add(table, BorderLayout.SOUTH);
        }
        // Select proper width for columns. Find the ideal size.
        int referenceWidth = 0;
        int valueWidth = 0;
        FontMetrics fontMetrics = table.getFontMetrics(table.getFont());
        // Measures the widest text in each column with the table's own font; label cells that hold
        // a reference object are measured by their toString.
        for (int row = 0; row < table.getRowCount(); row++)
        {
            String referenceName = table.getValueAt(row, REFERENCE_COLUMN).toString();
            referenceWidth = Math.max(
                SwingUtilities.computeStringWidth(fontMetrics, referenceName), referenceWidth);
            String value = table.getValueAt(row, VALUE_COLUMN).toString();

            valueWidth = Math.max(SwingUtilities.computeStringWidth(fontMetrics, value), valueWidth);

        }

        TableColumnModel columnModel = table.getColumnModel();
        // Adds 20 pixels of slack and caps at 300, e.g. a widest value of 150 px gives 170, one of
        // 400 px gives 300.
        columnModel.getColumn(REFERENCE_COLUMN).setPreferredWidth(Math.min(300, referenceWidth + 20));
        columnModel.getColumn(VALUE_COLUMN).setPreferredWidth(Math.min(300, valueWidth + 20));

        return panel;
    }

    /** Timer task for automatic hiding. */
    private final class HideTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            hide();
        }
    }

    /** Update displayed values */
    public void updateValues(final SEntity entity, final InfoPopupData[] rows)
    {
        // Clears the rows in place; for a deleted entity the table is left empty and the header is
        // cleared too.
        model.getDataVector().clear();
        if (!entity.isDeleted())
        {
            for (InfoPopupData row : rows)
            {
                Vector<Object> rowData = new Vector<Object>();
                PropertyReference reference = row.getPropertyReference();
                String displayName = (String) row.getDisplayName();
                // Falls back to the reference object itself when the row has no display name.
                rowData.add(displayName != null ? displayName : reference);
                Object value = reference.getValue(entity);
                value = formatValueWithRenderer(reference, value);
                // A null or empty formatted value is replaced by the plugin's localized "not
                // available" text.
                rowData.add((value != null && !"".equals(value)) ? value : Java3dPlugin
                    .getInstance().getString("InfoPopup.NotAvailable"));

                model.addRow(rowData);
            }
            model.fireTableDataChanged();
            setImage(entity.getIcon());
            String displayName = entity.getDisplayName();
            // Names shorter than 30 characters are kept; longer ones become their first 30
            // characters plus "...", e.g. 40 characters become 33; a name of exactly 30 also gets
            // "..." appended.
            setHeaderText(displayName.length() < 30 ? displayName : displayName.substring(0, 30)
                + "...");
        }
        else
        {
            setImage(null);
            setHeaderText("");
        }
    }

    /**
     * Formats the value as the property's table renderer would, by asking the renderer for a cell
     * component (unselected, unfocused, cell 0,0) and taking its label text; any other component
     * type leaves the raw value.
     */
    private Object formatValueWithRenderer(final PropertyReference reference, final Object value)
    {
        Object formattedValue = value;
        if (reference instanceof AbstractPropertyReference)
        {
            TableCellRenderer delegate =
                ((AbstractPropertyReference)reference).getRendererDelegate();
            Component tmp = delegate.getTableCellRendererComponent(table, value, false, false, 0, 0);
            if (tmp instanceof JLabel)
            {
                formattedValue = ((JLabel)tmp).getText();
            }
        }
        return formattedValue;
    }
}
