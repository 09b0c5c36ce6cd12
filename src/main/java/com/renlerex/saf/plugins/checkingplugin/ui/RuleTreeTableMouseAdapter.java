/*
 * Turns mouse and list-selection events on the rule tree table into actions. A double-click in
 * column 0 zooms to the selected components. A double-click in column 2 opens the result details
 * or adds a viewpoint, and hovering over column 2 shows a popup with a snapshot and title. A
 * context-menu click shows the results panel's popup menu, and a finished selection change
 * refreshes the actions, the info display and the visualization. mouseMoved and mouseExited share
 * the lastRow and isViewpointCol fields, so the hover popup is rebuilt only when the pointer
 * changes row or enters or leaves column 2.
 */
package com.renlerex.saf.plugins.checkingplugin.ui;

import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.Issue;
import com.renlerex.sae.util.StringUtils;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.ui.PopupImage;
import com.renlerex.saf.core.ui.PopupMenuListener;
import com.renlerex.saf.plugins.java3dplugin.Snapshot;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Implements a mouse adapter for the rule tree table.
 */
public class RuleTreeTableMouseAdapter
              extends PopupMenuListener
              implements ListSelectionListener,
                         MouseMotionListener
{

    /**
     * The table whose rows and columns are hit-tested. It also provides the enableActions,
     * showSelectedInfo and zoom operations used below.
     */
    private final ConstraintTreeTable ruleTreeTable;
    /**
     * A single popup instance reused for every hover preview; it is hidden before each rebuild, on
     * exit and on any click.
     */
    private final PopupImage          popupImage             = new PopupImage();
    /**
     * True while the pointer was last seen over column 2; it is compared with the current column
     * to detect entering or leaving that column.
     */
    private boolean                   isViewpointCol         = false;
    /**
     * Last hovered row, or -1 when none is known; rowAtPoint also yields -1 below the last row.
     */
    private int                       lastRow                = -1;
    private final ConstraintResultsPanel resultsPanel;

    RuleTreeTableMouseAdapter( ConstraintResultsPanel resultsPanel,
                               ConstraintTreeTable ruleTreeTable )
    {
        this.resultsPanel = resultsPanel;
        this.ruleTreeTable = ruleTreeTable;
    }

    /**
     * Checks if the user double clicked one cell in the tree table or special column.
     */
    @Override
    public void mouseClicked( MouseEvent event )
    {
        // Hide any hover preview first, so it does not stay over whatever the click opens.
        this.popupImage.hide();
        // getClickCount rises with rapid successive clicks, so nClicks > 1 covers double, triple
        // and further clicks.
        int nClicks = event.getClickCount();
        // left mouse button performs default action
        if ( SwingUtilities.isLeftMouseButton( event ) && nClicks > 1 )
        {
            int column = this.ruleTreeTable.columnAtPoint( event.getPoint() );
            final AbstractSafAction resultDetailsAction = this.resultsPanel.getResultDetailsAction();
            switch ( column )
            {
                case 0:
                {
                    this.ruleTreeTable.zoomToSelectedComponents();
                    break;
                }
                case 2:
                {
                    // Column 2 reacts only when the details action reports isEnoughModules.
                    if ( resultDetailsAction.isEnoughModules() )
                    {
                        int row = this.ruleTreeTable.rowAtPoint( event.getPoint() );
                        if ( row != -1 )
                        {
                            Object value = this.ruleTreeTable.getValueAt( row, column );
                            // A TRUE cell opens the result details on every click of a burst. Any
                            // other value adds a viewpoint only when the click count is exactly 2,
                            // so a triple click adds just one viewpoint.
                            if ( value != null && value.equals( Boolean.TRUE ) )
                            {
                                // The action is deferred until dispatch of the current mouse event
                                // has finished.
                                SwingUtilities.invokeLater( new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // The action receives a null event, so it must not read
                                        // its ActionEvent.
                                        resultDetailsAction.actionPerformed( null );
                                    }
                                } );
                            }
                            else if ( nClicks == 2 )
                            {
                                SwingUtilities.invokeLater( new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // The viewpoint action is looked up from the results panel
                                        // when the deferred task runs, not when the click happens.
                                        RuleTreeTableMouseAdapter.this.resultsPanel
                                                .getAddViewpointAction()
                                                .actionPerformed( null );
                                    }
                                } );
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Called when the mouse leaves the component.
     */
    @Override
    public void mouseExited( MouseEvent event )
    {
        this.isViewpointCol = false;
        this.lastRow = -1;
        this.popupImage.hide();
    }


    @Override
    public void mouseMoved( MouseEvent event )
    {
        Point p = event.getPoint();
        int row = this.ruleTreeTable.rowAtPoint( p );
        int col = this.ruleTreeTable.columnAtPoint( p );
        // Only update the popup when the row or the viewpoint column state changes
        if ( row != this.lastRow || this.isViewpointCol != ( col == 2 ) )
        {
            this.isViewpointCol = col == 2;
            this.lastRow = row;
            this.popupImage.hide();
            if ( this.isViewpointCol )
            {
                // The problem state under the pointer. When it is null, no popup is shown.
                ProblemStateInterface psi = this.ruleTreeTable.getPointedProblemStateInterface( p );
                if ( psi != null )
                {
                    // A child issue shows its parent issue's viewpoint and title.
                    psi = Issue.hasParentIssue( psi ) ? Issue.getParentIssue( psi ) : psi;
                    IssueViewpoint ivp = IssueViewpoint.getIssueViewpoint( psi );
                    if ( ivp != null )
                    {
                        Snapshot ss = ivp.getSnapshot();                        
                        String title = psi.getCoordination().getTitle();
                        title = StringUtils.getHtmlFormattedDescription( title, null );
                        // The popup needs at least a snapshot or a non-empty formatted title; with
                        // neither it stays hidden.
                        if ( ss != null || ( title != null && !title.isEmpty() ) )
                        {
                            // The snapshot is rendered at 256 by 192. With no snapshot, the popup
                            // shows only text.
                            this.popupImage.setImage( ss == null ? null : new ImageIcon( ss.getImage( 256, 192 ) ) );
                            this.popupImage.setText( title );
                            // The event point is copied because convertPointToScreen modifies its
                            // argument in place, and showAbove expects screen coordinates.
                            Point point = new Point( p );
                            SwingUtilities.convertPointToScreen( point, event.getComponent() );
                            this.popupImage.showAbove( point, 0L, 2 );
                        }
                    }
                }
            }
        }
    }

    @Override
    public void mouseDragged( MouseEvent event )
    {
        // NOP
    }

    @Override
    public void showPopup( MouseEvent e )
    {
        Point p = e.getPoint();
        // The context menu appears only when the pointer is over a problem state; elsewhere the
        // click is ignored.
        ProblemStateInterface psi = this.ruleTreeTable.getPointedProblemStateInterface( p );
        if ( psi != null )
        {
            // The 3D snapshot is prepared and the actions are re-enabled before the menu is shown,
            // so the menu items match the current state.
            Snapshot.prepare3DSnapshot();
            this.ruleTreeTable.enableActions();
            this.ruleTreeTable.resultsPanel.getPopupMenu().show( e.getComponent(), p.x, p.y );
        }
    }

    @Override
    public void valueChanged( ListSelectionEvent event )
    {
        // Intermediate events sent while a selection is still being dragged are skipped; only the
        // final change is processed.
        if ( !event.getValueIsAdjusting() )
        {
            this.ruleTreeTable.enableActions();
            this.ruleTreeTable.repaint();
            ListSelectionModel lsm = (ListSelectionModel) event.getSource();
            this.ruleTreeTable.showSelectedInfo();
            // The selection is visualized only when something is selected. The action refresh,
            // repaint and info update above also run for an empty selection.
            if ( !lsm.isSelectionEmpty() )
            {
                this.ruleTreeTable.resultsPanel.visualizeSelected();
            }
        }
    }

}
