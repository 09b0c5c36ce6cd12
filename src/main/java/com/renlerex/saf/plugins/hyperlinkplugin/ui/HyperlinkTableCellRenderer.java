/*
 * Renders tree table cells so that HyperlinkMarker values appear as an icon with empty text, and
 * passes every other value to the superclass. On a collapsed row the grey icon marks hyperlinks
 * found anywhere below the marker among the plugin's current hyperlinks and templates. On an
 * expanded row the normal icon shows only when the marker holds hyperlinks itself.
 */
package com.renlerex.saf.plugins.hyperlinkplugin.ui;

import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPlugin;

import java.awt.Component;

import javax.swing.JTable;

import org.jdesktop.swingx.JXTreeTable;

public final class HyperlinkTableCellRenderer
  extends HyperlinkCellRenderer
{
  private static final long serialVersionUID = 1L;

  /**
   * Fetched once when the renderer is created and reused for every cell.
   */
  final HyperlinkPlugin hyperlinkPlugin = HyperlinkPlugin.getInstance();
  
  @Override
  public Component getTableCellRendererComponent(
    JTable table,
    Object value,
    boolean isSelected,
    boolean hasFocus,
    int row,
    int column)
  {
    boolean useHyperlinkIcon = false;
    boolean useGrayScaleIcon = false;

    if (value instanceof HyperlinkMarker)
    {
      HyperlinkMarker marker = (HyperlinkMarker) value;
      
      // The table is cast, so this renderer must be installed on a JXTreeTable; a row's expansion
      // decides between the recursive and the direct check.
      if (!((JXTreeTable) table).isExpanded(row))
      {
        if (marker.containsHyperlinksRecursive(
          this.hyperlinkPlugin.getCurrentHyperlinks(),
          this.hyperlinkPlugin.getCurrentHyperlinkTemplates()))
        {
          useGrayScaleIcon = true;
        }
      }
      else
      {
        useHyperlinkIcon = marker.hasHyperlinks();
      }

      // Always set the icon, clearing it when no hyperlink icon applies, so that a
      // previously rendered icon is not reused
      if (useGrayScaleIcon)
      {
        setIcon(HyperlinkCellRenderer.greyIcon);
      }
      else if (useHyperlinkIcon)
      {
        setIcon(HyperlinkCellRenderer.normalIcon);
      }
      else
      {
        setIcon(null);
      }
      
      // Make markers mostly invisible
      value = "";
      return super.getDefaultTableCellRendererComponent(
          table,
          value,
          isSelected,
          hasFocus,
          row,
          column);
    }
    else
    {
      return super.getTableCellRendererComponent(
        table,
        value,
        isSelected,
        hasFocus,
        row,
        column);
    }
  }
}
