/*
 * Builds a two-part panel: a vertical toolbar on the left and a card area on the right. The
 * toolbar holds buttons for model file actions, then toggle labels that each show one card, an
 * optional perspective-switch button and the exit button. Which cards exist depends on the Session
 * viewer mode. Each card action marks itself selected and the others unselected by firing property
 * changes, and the toggle labels colour themselves from those flags. The constructor must create
 * the card actions and the card area before the toolbar, because building the toolbar triggers the
 * first visible card.
 */
package com.renlerex.modelchecker.plugins.fileplugin.ui;

import com.renlerex.modelchecker.core.ModelChecker;
import com.renlerex.modelchecker.plugins.fileplugin.FilePlugin;
import com.renlerex.modelchecker.plugins.fileplugin.FileView;
import com.renlerex.sae.redox.Session;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultApplication;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.ExtensionHandler;
import com.renlerex.saf.core.Perspective;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.TipManager;
import com.renlerex.saf.core.ViewPanel;
import com.renlerex.saf.core.ui.ActionLabel;
import com.renlerex.saf.core.ui.Colors;
import com.renlerex.saf.core.ui.Theme;
import com.renlerex.saf.plugins.ifcplugin.IfcPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.roleplugin.RolePlugin;
import com.renlerex.smp.data.dataobject.product.SMPProduct;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Panel for showing project and model level information.
 * 
 */
public class FileViewPanel extends ViewPanel
{
  private static final long serialVersionUID = 1L;

  /** Toolbar for action buttons. */
  private JToolBar toolBar;

  /** Panel for showing selected view. */
  private final JPanel rightPanel;

  /** Actions for switching between different cards. */
  private final SwitchCardAction[] switchCardActions;

  /**
   * Label for the solution-center card, assigned only in getToolBar and only when that action
   * passes isEnoughModules; it stays null otherwise, which is why updateLabel checks it.
   */
  private PanelActionToggleButton switchSolutionCenterButton;

  /**
   * Constructor.
   * 
   * @param view The owner of the view panel.
   */
  public FileViewPanel(FileView view)
  {
    super(view);

    // The toolbar is built lazily by getToolBar on first use, so it starts out null.
    this.toolBar = null;
    this.setOpaque( false );

    SwitchSolutionCenterAction switchSolutionCenterAction = null;

    JPanel recentPanel = this.getRecentPanel();
    // Chooses the card set: five cards when not a viewer, four (no roles) for viewer Pro, and
    // three otherwise. The recent card is first in every case, and update relies on it being at
    // index 0.
    if ( !Session.isViewer() )
    {
      switchSolutionCenterAction = new SwitchSolutionCenterAction();
      this.switchCardActions = new SwitchCardAction[] { new SwitchRecentAction( recentPanel ),
          new SwitchRolesAction(), switchSolutionCenterAction, new SwitchSettingsAction(), new SwitchHelpAction() };
    }
    else if ( Session.isViewerPro() )
    {
      switchSolutionCenterAction = new SwitchSolutionCenterAction();
      this.switchCardActions = new SwitchCardAction[] { new SwitchRecentAction( recentPanel ),
          switchSolutionCenterAction, new SwitchSettingsAction(), new SwitchHelpAction() };
    }
    else
    // viewer Lite
    {
      this.switchCardActions = new SwitchCardAction[] { new SwitchRecentAction( recentPanel ),
          new SwitchSettingsAction(), new SwitchHelpAction() };
    }

    // Each card is added under its panel's getName() value, and SwitchCardAction.performAction
    // shows a card by that same value.
    this.rightPanel = new JPanel( new CardLayout() );
    this.rightPanel.setOpaque( false );

    for ( SwitchCardAction switchCardAction : this.switchCardActions )
    {
      this.rightPanel.add( switchCardAction.panel, switchCardAction.panel.getName() );
    }

    this.setLayout( new BorderLayout( Theme.getViewPadding(), Theme.getViewPadding() ) );
    // Calling getToolBar here, after switchCardActions and rightPanel exist, matters because it
    // runs the first visible card action, which shows a card in rightPanel.
    this.add( this.getToolBar(), BorderLayout.WEST );
    this.add( this.rightPanel, BorderLayout.CENTER );

    // Only the two non-Lite branches create this action. updateLabel defers its work to the event
    // thread, so the button field has been assigned by then if the button exists.
    if ( switchSolutionCenterAction != null )
    {
      switchSolutionCenterAction.updateLabel();
    }
  }

  /**
   * Constuct panel containing recent files and directories.
   * 
   * @return Panel containing recent files and directories.
   */
  private JPanel getRecentPanel()
  {
    // Display recent file panel with or without SMC web content
    String sg_viewerAddsUrl = "https://viewer.example";
    // The URL decides the panel type. For Pro, the session URL is used, with the Pro fallback only
    // when it is null and the application shows viewer adds. For a plain viewer, the fixed URL
    // always replaces the session URL. Otherwise the session URL is used as is. Pro is tested
    // first, so its branch wins when both checks would hold.
    String smcWebContentUrl = Session.getSmcWebContentUrl();

    String url = smcWebContentUrl;
    if ( Session.isViewerPro() )
    {
      sg_viewerAddsUrl = "https://viewer.example/pro";
      if ( url == null )
      {
        ModelChecker checker = (ModelChecker)Application.getApplication();
        if ( checker.isViewerAddsShown() )
          url = sg_viewerAddsUrl;
      }
    }
    else if ( Session.isViewer() )
    {
      url = sg_viewerAddsUrl;
    }


    // A null URL gives a plain recent-files panel; any other value embeds that URL next to the
    // recent list.
    return url == null ? new RecentPanel() : new RecentAndBrowserPanel( url );
  }

  /**
   * Gets the tool bar containing the action buttons.
   * 
   * @return Tool bar with action buttons.
   */
  private JToolBar getToolBar()
  {
    // Built once; later calls, such as the repaint in performAction, return the same toolbar.
    if ( this.toolBar == null )
    {
      final AbstractSafAction[] actions = new AbstractSafAction[] {
          ModelChecker.getModelHandlingPlugin().getMultiModelOpenAction(),
          ProductModelHandlingPlugin.getInstance().getMultiModelAddAction(),
          IfcPlugin.getInstance().getIfcUpdateAction(),
          ModelChecker.getModelHandlingPlugin().getSaveAction(),
          ModelChecker.getModelHandlingPlugin().getSaveAsAction(),
          ModelChecker.getModelHandlingPlugin().getSetModelSecurityAction(),
          ModelChecker.getModelHandlingPlugin().getCloseAction() };

      this.toolBar = new JToolBar();
      this.toolBar.setLayout( new GridBagLayout() );
      this.toolBar.setOrientation( JToolBar.VERTICAL );
      this.toolBar.setFloatable( false );
      this.toolBar.setRollover( true );

      GridBagConstraints c = new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
          GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 );

      // Only index 0 gets top padding. gridy advances only for buttons actually added, so skipped
      // actions leave no empty rows.
      for ( int i = 0; i < actions.length; ++i )
      {
        c.insets.top = i == 0 ? Theme.getPadding() : 0;
        if ( actions[i].isEnoughModules() )
        {
          this.toolBar.add( new MenuButton( actions[i] ), c );
          ++c.gridy;
        }
      }

      c.insets = new Insets( Theme.getPadding(), 0, Theme.getPadding(), 0 );
      this.toolBar.add( createSeparator(), c );
      ++c.gridy;
      c.insets = new Insets( 0, 0, 0, 0 );

      // The first card action that passes isEnoughModules is run straight away, so one card is
      // shown and selected as soon as the panel appears.
      boolean first = true;

      for ( int i = 0; i < this.switchCardActions.length; ++i )
      {
        if ( this.switchCardActions[i].isEnoughModules() )
        {
          PanelActionToggleButton button = new PanelActionToggleButton( this.switchCardActions[i] );
          if ( this.switchCardActions[i] instanceof SwitchSolutionCenterAction )
          {
            this.switchSolutionCenterButton = button;
          }

          this.toolBar.add( button, c );
          if ( first )
          {
            this.switchCardActions[i].actionPerformed( null );
            first = false;
          }
          ++c.gridy;
        }
      }

      c.insets = new Insets( Theme.getPadding(), 0, Theme.getPadding(), 0 );
      this.toolBar.add( createSeparator(), c );
      ++c.gridy;

      // Optional RSM-launch action
      if ( DefaultPlugIn.isSMCMainUser() )
      {
        final SwitchRSMAction rsmAction = new SwitchRSMAction();
        if ( rsmAction.isEnoughModules() )
        {
          c.insets = new Insets( 0, 0, 0, 0 );
          this.toolBar.add( new MenuButton( rsmAction ), c );
          ++c.gridy;

          c.insets = new Insets( Theme.getPadding(), 0, Theme.getPadding(), 0 );
          this.toolBar.add( createSeparator(), c );
          ++c.gridy;
        }
      }

      c.insets = new Insets( 0, 0, 0, 0 );
      this.toolBar.add( new MenuButton( Application.getApplication().getExitAction() ), c );
      ++c.gridy;

      // A final empty panel with weighty 1 takes up all the spare height, which keeps the buttons
      // packed at the top.
      c.fill = GridBagConstraints.BOTH;
      c.anchor = GridBagConstraints.NORTHWEST;
      c.weighty = 1; // absorb all vertical empty space with this filler
      this.toolBar.add( new JPanel(), c );

      this.toolBar.setBorder( BorderFactory.createLineBorder( Theme.VIEW_BORDER_COLOR ) );

      // Keeps the computed height but forces a width of at least 180 pixels, so narrow labels
      // don't shrink the toolbar.
      Dimension preferredSize = this.toolBar.getPreferredSize();
      preferredSize.width = Math.max( 180, preferredSize.width );
      this.toolBar.setPreferredSize( preferredSize );
    }

    return this.toolBar;
  }

  /**
   * A 1x1 panel in the border colour; the HORIZONTAL fill used when adding it stretches it into a
   * line across the toolbar width.
   */
  private static JPanel createSeparator()
  {
    final JPanel separator = new JPanel();
    separator.setBackground( Theme.VIEW_BORDER_COLOR );
    separator.setMinimumSize( new Dimension( 1, 1 ) );
    separator.setPreferredSize( new Dimension( 1, 1 ) );
    return separator;
  }

  /**
   * Shows a certain panel.
   * 
   * @param key The keyword to be used to select the panel to be shown.
   */
  public void showPanel(String key)
  {
    // Matching is by substring of the action key, so "Help" matches "SwitchHelpAction". When
    // several keys match, each is run in array order, and the last one ends up shown.
    for ( int i = 0; i < this.switchCardActions.length; ++i )
    {
      if ( this.switchCardActions[i].key.contains( key ) )
      {
        this.switchCardActions[i].actionPerformed( null );
      }
    }
  }

  /**
   * Forwards plugin events only to the first card, which is always the panel from getRecentPanel.
   * Each of its two possible types is tested and cast separately.
   */
  public void update(PluginStateChangedEvent event) // refresh the recent files list
  {
    if ( this.switchCardActions[0].panel instanceof RecentPanel )
    {
      ( (RecentPanel)this.switchCardActions[0].panel ).reactToPluginEvent( event );
    }
    else if ( this.switchCardActions[0].panel instanceof RecentAndBrowserPanel )
    {
      ( (RecentAndBrowserPanel)this.switchCardActions[0].panel ).reactToPluginEvent( event );
    }
  }

  /**
   * Super class for switch card actions.
   */
  private class SwitchCardAction extends AbstractSafAction
  {
    /**
     * Base for the toolbar toggles: each instance owns one card panel and tracks rollover and
     * selection flags that its PanelActionToggleButton reads.
     */
    private static final long serialVersionUID = 1L;

    /** Panel shown. */
    protected final JPanel panel;

    /** Panels rollover state. */
    private boolean isRollOver = false;

    /** Panels selection state. */
    protected boolean isSelected = false;

    /**
     * Passed to AbstractSafAction together with the plugin resources, and kept so that showPanel
     * can match on it.
     */
    private final String key;

    SwitchCardAction(String key, JPanel cardPanel, int modules)
    {
      super( key, FilePlugin.getInstance().getResources(), modules );
      this.key = key;

      this.panel = cardPanel;
      this.setEnabled( true );
    }

    @Override
    public void performAction(ActionEvent e)
    {
      // When the action can't be enabled, no card is switched, but the toolbar is still repainted.
      if ( this.canBeEnabled() )
      {
        ( (CardLayout)FileViewPanel.this.rightPanel.getLayout() ).show( FileViewPanel.this.rightPanel,
            this.panel.getName() );

        // Sets selected to true only for this action and false for every other one, and fires only
        // where the flag actually changes, so listeners see no redundant events.
        for (int i = 0; i<FileViewPanel.this.switchCardActions.length; ++i)
        {
          boolean selected = FileViewPanel.this.switchCardActions[i] == this;
          if ( FileViewPanel.this.switchCardActions[i].isSelected != selected )
          {
            // Update selected state of all actions, so that there is only one selected action at all times.
            FileViewPanel.this.switchCardActions[i].setSelected(selected);
          }
        }
      }

      FileViewPanel.this.getToolBar().repaint();
    }

    private void setSelected(boolean selected)
    {
      boolean old = this.isSelected;
      this.isSelected = selected;
      // PanelActionToggleButton reads isSelected from the action rather than from the event
      // values. The caller only calls this when the flag changes, so the two values always differ
      // and the event fires.
      this.firePropertyChange( "SELECTED", selected, old );
    }

    private void setRollOver(boolean rollOver)
    {
      boolean old = this.isRollOver;
      this.isRollOver = rollOver;
      this.firePropertyChange( "ROLLOVER", rollOver, old );
    }
  }

  private final class SwitchSolutionCenterAction extends SwitchCardAction
  {
    private static final long serialVersionUID = 1L;

    private SwitchSolutionCenterAction()
    {
      // Before the card switch, refreshes the icon and reloads the panel only when the card isn't
      // already selected, so clicking the shown card again doesn't reload it.
      super( "SwitchSolutionCenterAction", new SolutionCenterPanel(), 3 );
    }

    @Override
    public void performAction(ActionEvent e)
    {
      this.updateLabel();
      if ( !isSelected )
      {
        ( (SolutionCenterPanel)this.panel ).refresh();
      }
      super.performAction( e );
    }

    /**
     * Starts with the SMALL_ICON resource and switches to UPDATE_ICON as soon as any licensed
     * product has updates available or is not installed. An empty product list keeps the default
     * icon.
     */
    void updateLabel()
    {
      // This is deferred to the event thread. When called from the constructor, it runs after
      // getToolBar, which assigns switchSolutionCenterButton only if the action is shown.
      SwingUtilities.invokeLater( new Runnable()
      {
        @Override
        public void run()
        {
          final ResourceBundle res = FilePlugin.getResources( FilePlugin.class );
          String icon = ( SwitchSolutionCenterAction.this.getString( res, "SwitchSolutionCenterAction.SMALL_ICON" ) );

          List<SMPProduct> extensions = Session.getLicensing().getProductList();
          for ( SMPProduct smpProduct : extensions )
          {
            final ExtensionHandler.Status status = ExtensionHandler.getInstance().getExtensionStatus( smpProduct );
            if ( status.equals( ExtensionHandler.Status.UpdatesAvailable )
                || status.equals( ExtensionHandler.Status.NotInstalled ) )
            {
              icon = ( SwitchSolutionCenterAction.this.getString( res, "SwitchSolutionCenterAction.UPDATE_ICON" ) );
              break;
            }
          }

          // The chosen resource value is set on the action first, and the button then copies the
          // action's SMALL_ICON value, so both show the same icon.
          SwitchSolutionCenterAction.this.setIcon( icon );
          if ( FileViewPanel.this.switchSolutionCenterButton != null )
          {
            FileViewPanel.this.switchSolutionCenterButton.setIcon( (Icon)SwitchSolutionCenterAction.this
                .getValue( Action.SMALL_ICON ) );
            // Invalidated so that the layout is recomputed if the new icon's size differs.
            FileViewPanel.this.switchSolutionCenterButton.invalidate();
          }
        }
      } );
    }
  }

  private final class SwitchRolesAction extends SwitchCardAction
  {
    private static final long serialVersionUID = 1L;

    private SwitchRolesAction()
    {
      // Reuses the RolePlugin singleton's roles panel instead of creating a new one.
      super( "SwitchRolesAction", RolePlugin.getInstance().getRolesPanel(), 1 );
    }
  }

  private final class SwitchRecentAction extends SwitchCardAction
  {
    private static final long serialVersionUID = 1L;

    private SwitchRecentAction(JPanel recentPanel)
    {
      super( "SwitchRecentAction", recentPanel, 0 );
    }
  }

  private final class SwitchSettingsAction extends SwitchCardAction
  {
    private static final long serialVersionUID = 1L;

    private SwitchSettingsAction()
    {
      super( "SwitchSettingsAction", new SettingsPanel(), 0 );
    }

    @Override
    public void performAction(ActionEvent e)
    {
      // Only when the action can be enabled, the settings panel is updated before the base class
      // shows it.
      if ( this.canBeEnabled() )
      {
        ( (SettingsPanel)this.panel ).update();
      }
      super.performAction( e );
    }
  }

  private final class SwitchHelpAction extends SwitchCardAction
  {
    private static final long serialVersionUID = 1L;

    private SwitchHelpAction()
    {
      super( "SwitchHelpAction", new HelpPanel(), 0 );
    }
  }

  /**
   * Not a card action: it shows no card and instead switches the application's perspective.
   */
  private final class SwitchRSMAction extends AbstractSafAction
  {
    private static final long serialVersionUID = 1L;

    private SwitchRSMAction()
    {
      super( "SwitchRSMAction", FilePlugin.getInstance().getResources(), 1 );
      this.setEnabled( true );
    }

    @Override
    public void performAction(ActionEvent e)
    {
      Perspective[] perspectives = Application.getApplication().getPerspectives();
      // Assumes the second perspective is the target; with fewer than two perspectives the action
      // does nothing.
      if ( perspectives.length>1 )
      {
        Perspective rsm = perspectives[1];
        ( (DefaultApplication)Application.getApplication() ).setPerspective( rsm );
        // The first visit loads the perspective's layouts. On later visits the next tip callout is
        // shown instead; the unbraced else covers only that call.
        if ( !rsm.isLayoutsLoaded() )
        {
          rsm.loadLayouts();
        }
        else

          TipManager.showNextCallout();
      }
    }
  }

  /**
   * Toggle label for a card action. Its background follows this priority: rollover gives the
   * lighter grey, otherwise selected gives the light grey, otherwise it is transparent.
   */
  private final class PanelActionToggleButton extends ActionLabel implements MouseListener
  {
    private static final long serialVersionUID = 1L;

    private final SwitchCardAction switchCardAction;

    public PanelActionToggleButton(SwitchCardAction action)
    {
      super( action );
      this.switchCardAction = action;

      this.setHorizontalAlignment( JButton.LEFT );
      final int py = Theme.getPadding();
      final int px = Theme.getDoublePadding();
      this.setBorder( BorderFactory.createEmptyBorder( py, px, py, px ) );

      this.addMouseListener( this );
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
      if ( "ROLLOVER".equals( evt.getPropertyName() ) || "SELECTED".equals( evt.getPropertyName() ) )
      {
        if ( this.switchCardAction.isRollOver )
        {
          this.setOpaque( true );
          this.setBackground( Colors.greyLighter );
        }
        else if ( this.switchCardAction.isSelected )
        {
          this.setOpaque( true );
          this.setBackground( Colors.greyLight );
        }
        else
        {
          this.setOpaque( false );
          this.setBackground( Colors.greyLighter );
        }
      }
      super.propertyChange( evt );
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
      // Updating the action's rollover flag fires ROLLOVER, which comes back through
      // propertyChange to recolour the label.
      super.mouseExited( e );
      this.switchCardAction.setRollOver( false );
      this.repaint();
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
      super.mouseEntered( e );
      this.switchCardAction.setRollOver( true );
      this.repaint();
    }
  }

  /**
   * Plain toolbar button for a model or exit action. It recomputes its foreground on every paint
   * (black when enabled, grey when disabled) and shows a hover background only while enabled.
   */
  private static class MenuButton extends JButton implements MouseListener
  {
    private static final long serialVersionUID = 1L;

    private MenuButton(Action action)
    {
      super( action );
      this.setHorizontalAlignment( JButton.LEFT );
      final int py = Theme.getPadding();
      final int px = Theme.getDoublePadding();
      this.setBorder( BorderFactory.createEmptyBorder( py, px, py, px ) );
      this.addMouseListener( this );
      this.setFocusable( false );
    }

    @Override
    public void paint(Graphics g)
    {
      if ( this.isEnabled() )
      {
        this.setForeground( Colors.black );
      }
      else
      {
        this.setForeground( Colors.grey );
      }
      super.paint( g );
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
      // A null background falls back to the default, which removes the hover colour.
      this.setBackground( null );
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
      if ( this.isEnabled() )
      {
        this.setBackground( Colors.greyLighter );
      }
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
      // Pressing clears the hover colour, so it isn't shown while the button is held down.
      this.setBackground( null );
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
    }
  }
}
