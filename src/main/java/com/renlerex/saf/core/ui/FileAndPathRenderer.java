package com.renlerex.saf.core.ui;

import com.renlerex.resource.Resource;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.saf.core.resource.ResourceUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer that renders a table cell value as a panel with
 * a file name in the upper part and the file path in brighter color
 * under the name. The table cell content value has to be
 * of type {@link Resource}.
 */
public class FileAndPathRenderer extends JPanel implements TableCellRenderer
{
    private static final long serialVersionUID = 1L;
    
	/**
	 * Flag read from the "localize" system property.
	 */
	static boolean RENDER_MISSING_IN_RED = Boolean.getBoolean("localize");

    private final JLabel imageLabel = new JLabel();
    private final JTextField fileNameField = new JTextField();
    private final JTextField pathField = new JTextField();
    
    private final LinkedHashMap<FileTypeFilter, Icon> iconMap = 
            new LinkedHashMap<FileTypeFilter, Icon>();
    private Icon defaultIcon = null;
    
    public FileAndPathRenderer()
    {
        setLayout(new GridBagLayout());
        Border emptyBorder = BorderFactory.createEmptyBorder();
        fileNameField.setBorder(emptyBorder);
        pathField.setBorder(emptyBorder);
        // Transparent text fields let the panel background, set for each cell, show through.
        fileNameField.setOpaque(false);
        Font font = fileNameField.getFont();
        fileNameField.setFont(font.deriveFont(Font.BOLD, 16f));
        pathField.setOpaque(false);
        
        // Each inset is half of how far the row height exceeds 32 pixels. A 48 pixel row gives 8
        // on every side; a row under 32 gives negative insets.
        int padding = (Theme.getRecentTableRowHeight() - 32) / 2;
        GridBagConstraints gbc = new GridBagConstraints(
                0, 0,
                1, 2,
                0.0, 0.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(padding, padding, padding, padding),
                0, 0);
        // The icon spans both rows of column 0. The name and path share column 1, which takes all
        // extra width.
        add(imageLabel, gbc);
        gbc.gridx = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 5, 0, 5);
        add(fileNameField, gbc);
        gbc.gridy = 1;
        gbc.insets = new Insets(0, 5, 5, 5);
        add(pathField, gbc);
    }
    
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        imageLabel.setEnabled(enabled);
        fileNameField.setEnabled(enabled);
        pathField.setEnabled(enabled);
    }
    
    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value,
            final boolean isSelected, final boolean hasFocus, final int rowIndex,
            final int columnIndex)
    {
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());

        // One component is returned for every cell, so both branches set every field; otherwise a
        // previous cell's values would show.
        if (value instanceof Resource)
        {
            Resource resource = (Resource) value;
            String fileName = resource.getName();
			String path = ResourceUtils.getPrettyLocation(resource);
            fileNameField.setText(fileName);
            pathField.setText(path);
            imageLabel.setIcon(getIcon(fileName));
        }
        else
        {
            imageLabel.setIcon(null);
            fileNameField.setText("");
            pathField.setText("");
        }
        
        return this;
    }
    
    /**
     * Adds a matching icon for a FileTypeFilter to be used when rendering the cell.
     * 
     * @param filter The filter for the file extension.
     * @param icon The icon for the file type when rendering the cell.
     */
    public void addIcon(FileTypeFilter filter, Icon icon)
    {
        iconMap.put(filter, icon);
    }
    
    private Icon getIcon(final String fileName)
    {
        // LinkedHashMap iterates in insertion order, so the first added filter accepting the name
        // wins. Re-adding a filter replaces its icon but keeps its place.
        for (FileTypeFilter filter : iconMap.keySet())
        {
            if (filter.acceptName(fileName))
            {
                return iconMap.get(filter);
            }
        }
        // This may be null, in which case the label shows no icon.
        return defaultIcon;
    }
    
    /**
     * Set icon used when there is no inserted file type filter to offer a substitute icon to use.
     * 
     * @param defaultIcon icon to use when there is not matching icon for a file name.
     */
    public void setDefaultIcon(Icon defaultIcon)
    {
    	this.defaultIcon = defaultIcon;
    }
    
    @Override
	public void setBackground(Color color)
    {
    	super.setBackground(color);
    	// The JPanel constructor sets colours before this subclass's fields are initialised, so
    	// they can still be null here.
    	if (fileNameField != null)
    	{
    		fileNameField.setBackground(color);
    		pathField.setBackground(color);
    		imageLabel.setBackground(color);
    	}
    }
    
    @Override
    public void setForeground(Color color)
    {
    	// Use the default color if the color is not white
    	if (!color.equals(Color.WHITE) )
    	{
    		color = PerspectivePanel.VIEW_TEXT_COLOR;
    	}
    	
    	super.setForeground(color);
    	if (fileNameField != null)
    	{
    		// The path gets a brighter shade than the base colour so it stands apart from the
    		// name.
    		fileNameField.setForeground(color);
    		pathField.setForeground(color.brighter());
    		imageLabel.setForeground(color);
    	}
    }
    
}
