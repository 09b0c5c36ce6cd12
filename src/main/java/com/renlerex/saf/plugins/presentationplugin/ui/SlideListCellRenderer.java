/*
 * Renders each slide in a list as a newly built panel. The left column holds the 1-based order
 * number, a results icon when the slide has a source, and a mark icon pushed to the bottom. The
 * centre shows a scaled snapshot with the tracking id painted in its lower-right corner, and the
 * bottom shows the source problem's coordination title. The cell size comes from the snapshot size
 * plus fixed margins through getCellWidth and getCellHeight.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.renlerex.sae.greenox.Problem;
import com.renlerex.saf.core.ui.Theme;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.Slide;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class SlideListCellRenderer implements ListCellRenderer<Slide>
{
    private final ImageIcon icon;
    private final ImageIcon markIcon;
    private PresentationListModel model;
    /**
     * Default snapshot size; the cell size and the title width are derived from these values.
     */
    private int snapshotWidth = 256;
    private int snapshotHeight = 192;

    public SlideListCellRenderer()
    {
        icon = new ImageIcon(PresentationPlugin.class.getResource(
                 PresentationPlugin.getInstance().getResources().getString("ShowInResultsAction.SMALL_ICON")));
        markIcon = new ImageIcon(PresentationPlugin.class.getResource(
                PresentationPlugin.getInstance().getResources().getString("IssueSorterViewFlag.SMALL_ICON")));
        // Read once here, so this renderer must be built after the plugin's panel exists; it is
        // used to check which slides are marked.
        model = PresentationPlugin.getInstance().getPanel().getListModel();
    }

    public void setSnapshotWidth(int w)
    {
        snapshotWidth = w;
    }

    public void setSnapshotHeight(int h)
    {
        snapshotHeight = h;
    }

    public int getSnapshotWidth()
    {
        return snapshotWidth;
    }

    public int getSnapshotHeight()
    {
        return snapshotHeight;
    }

    public int getCellHeight()
    {
        // By default 192 + 38 = 230; the extra 38 covers the title row and the borders.
        return snapshotHeight + 38;
    }

    public int getCellWidth()
    {
        // By default 256 + 64 = 320; the extra 64 covers the left column and the borders.
        return snapshotWidth + 64;
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends Slide> list, Slide value, int index, boolean isSelected,
            boolean cellHasFocus)
    {
        // Paints its background only from the padding offset onward, leaving the top and left
        // padding strip unpainted as a gap between cells, matching marginOut.
        JPanel p = new JPanel() {
          private static final long serialVersionUID = 1L;

          @Override
          protected void paintComponent(Graphics g)
          {
             g.setColor(getBackground());
             g.fillRect(Theme.getPadding(), Theme.getPadding(), getWidth() - Theme.getPadding(),
                     getHeight() - Theme.getPadding());
          }
        };

        if (isSelected)
        {
            p.setBackground(list.getSelectionBackground());
            p.setForeground(list.getSelectionForeground());
        }
        else
        {
            p.setBackground(list.getBackground());
            p.setForeground(list.getForeground());
        }

        BorderLayout bl = new BorderLayout(3, 3);
        // A fixed preferred size makes every cell the same size, whatever it contains.
        p.setPreferredSize(new Dimension(getCellWidth(), getCellHeight()));
        p.setOpaque(true);
        p.setLayout(bl);

        // Border
        Border border = BorderFactory.createMatteBorder(1, 1, 1, 1, Color.LIGHT_GRAY);
        Border marginIn = new EmptyBorder(5, 5, 5, 5);
        // Padding only on the top and left, outside a 1-pixel grey line, with a 5-pixel inner
        // margin inside it.
        Border marginOut = new EmptyBorder(Theme.getPadding(), Theme.getPadding(), 0, 0);

        p.setBorder(BorderFactory.createCompoundBorder(marginOut,
                       BorderFactory.createCompoundBorder(border, marginIn)));

        // Order number/Source/Mark
        Box left = Box.createVerticalBox();

        // The sorter key is 0-based, so key 0 shows "1"; its string form must parse as an integer,
        // or parseInt throws NumberFormatException.
        int orderNumber = Integer.parseInt(value.getSorterKey().toString()) + 1;
        final JLabel orderKeyLabel = new JLabel(Integer.toString(orderNumber));
        orderKeyLabel.setHorizontalAlignment(SwingConstants.LEFT);
        orderKeyLabel.setVerticalAlignment(SwingConstants.TOP);
        Font font = orderKeyLabel.getFont();
        Font boldFont = new Font(font.getFontName(), Font.BOLD, 16);
        orderKeyLabel.setFont(boldFont);
        orderKeyLabel.setForeground(p.getForeground());
        left.add(orderKeyLabel);

        // The results icon appears only for slides that have a source.
        if (value.getSource() != null)
        {
            JLabel fromResultsLabel = new JLabel(icon);
            left.add(fromResultsLabel);
        }
        // The glue pushes the mark icon to the bottom of the column.
        left.add(Box.createVerticalGlue());
        if (model.getMarkedSlides().contains(value))
        {
            JLabel markedLabel = new JLabel(markIcon);
            left.add(markedLabel);
        }
        p.add(left, BorderLayout.WEST);

        // Snapshot
        JLabel snapshotLabel = new JLabel();
        // Without a viewpoint or a snapshot, the label stays empty and the centre is blank.
        if (value.getIssueViewpoint() != null && value.getIssueViewpoint().getSnapshot() != null)
        {
	        // The image is requested at the current snapshot size, so the setters take effect on
	        // the next render.
	        Image snapshot = value.getIssueViewpoint().getSnapshot().getImage(snapshotWidth, snapshotHeight);
	        snapshotLabel.setIcon(new ImageIcon(snapshot) {
	        	private static final long serialVersionUID = 1L;

				@Override
	        	public synchronized void paintIcon(Component c, Graphics g, int x, int y)
	        	{
					super.paintIcon(c, g, x, y);
					((Graphics2D) g).setRenderingHint(
	        			    RenderingHints.KEY_TEXT_ANTIALIASING,
	        			    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

                    // The tracking id is drawn over the image in bold 16-point black,
                    // right-aligned 5 pixels in from the right and bottom edges; for a 256x192
                    // icon at x 0 with text 60 wide, it is drawn at x 191 on baseline 187.
                    String trackingId = value.getTrackingWithPrefix();
                    Font defaultFont = g.getFont();
                    Font boldFont = new Font(defaultFont.getFontName(), Font.BOLD, 16);
					g.setFont(boldFont);
					int width = g.getFontMetrics().stringWidth(trackingId);
					g.setColor(Color.BLACK);
                    g.drawString(trackingId, (x + getIconWidth()) - (width + 5), (y + getIconHeight()) - 5);
	        	}
	        });
        }

        snapshotLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        snapshotLabel.setVerticalAlignment(SwingConstants.CENTER);
        p.add(snapshotLabel, BorderLayout.CENTER);

        // Tag/Title
        JLabel slideTitle = new JLabel(Problem.getSourceProblem(value).getCoordination().getTitle(), SwingConstants.LEFT);
        // The title comes from the source problem's coordination and is sized 6 pixels narrower
        // than the snapshot and 16 pixels high.
        slideTitle.setPreferredSize(new Dimension(snapshotWidth - 6, 16));
        slideTitle.setForeground(p.getForeground());
        p.add(slideTitle, BorderLayout.SOUTH);

        return p;
    }
}
