package com.renlerex.saf.core;

import com.renlerex.sae.redox.Session;
import com.renlerex.saf.plugins.analyticsplugin.AnalyticsPlugin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.EventObject;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is meant to be used as a parent class for Swing Actions. It provides some of the
 * common methods that are used in the actions.
 */
public abstract class AbstractSafAction extends AbstractAction implements TipInterface
{
	/**
	 * Logger for logging errors and debugging information.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(AbstractSafAction.class);

	/**
	 * Only the first matching prefix is removed in getTrackingCategory, so a package such as
	 * com.renlerex.saf.plugins.foo becomes plugins.foo.
	 */
	private static final String[] REMOVABLE_PACKAGE_NAME_PREFIXES = {
		"com.renlerex.saf.", "com.renlerex.sai.", "com.renlerex.modelchecker.",
		"com.renlerex.sae." };

	public static final String SHORT_NAME = "ShortName";
	public static final String LONG_NAME = "LongName";
	public static final String TIP = "Tip";
	public static final String TIP_PRIORITY = "TipPriority";

	/**
	 * string for storing small icons
	 */
	private static final String SMALL_ICON_STORE = "SMALL_ICON_STORE";

	private static final long serialVersionUID = 1L;

	/**
	 * Constant for storing icons
	 */
	private static final String ICON = "ICON";

	/**
	 * Required modules.
	 */
	private final int modules;

	/**
	 * @param name
	 *            the name of the Action
	 * @param description
	 *            the description of the Action
	 * @param icon
	 *            Icon
	 * @param modules
	 *            required modules.
	 */
	protected AbstractSafAction( final String name, final String description, final Icon icon, final int modules )
	{
		// Unlike the key-based constructors, this one sets no tracking id, so getTrackingId falls
		// back to the class name.
		this.modules = modules;
		if ( name != null )
		{
			putValue( Action.NAME, name );
		}
		if ( description != null )
		{
			putValue( Action.SHORT_DESCRIPTION, description );
		}
		if ( icon != null )
		{
			putValue( Action.SMALL_ICON, icon );
		}
		// Every constructor ends disabled; a later setEnabled(true) still has to pass the module
		// and canBeEnabled checks.
		setEnabled( false );
	}

	/**
	 * @param nameKey
	 *            resource key points to variable giving name for the Action
	 * @param descriptionKey
	 *            resource key points to variable giving description for the Action
	 * @param iconKey
	 *            resource key points to variable giving icon for the Action
	 * @param res
	 *            ResourceBundle for getting the values for the keys
	 * @param modules
	 *            required modules.
	 */
	protected AbstractSafAction( final String nameKey, final String descriptionKey, final String iconKey,
		final ResourceBundle res, final int modules )
	{
		this.modules = modules;
		if ( nameKey != null )
		{
			// A missing name key is not fatal, because getString falls back to the key text
			// itself.
			putValue( Action.NAME, getString( res, nameKey ) );
		}
		// Empty description and icon keys are skipped, while an empty name key is still looked up.
		if ( ( descriptionKey != null ) && ( descriptionKey.length() != 0 ) )
		{
			putValue( Action.SHORT_DESCRIPTION, getString( res, descriptionKey ) );
		}
		if ( ( iconKey != null ) && ( iconKey.length() != 0 ) )
		{
			final String name = getString( res, iconKey );
			setIcon( name );
		}
		setEnabled( false );

		if ( nameKey != null )
		{
			// The last dotted segment is dropped for the tracking id, so "export.NAME" gives
			// "export". A key with no dot, or with only a leading dot, is used whole.
			final int index = nameKey.lastIndexOf( '.' );
			String formattedNameKey;
			if ( index > 0 )
			{
				formattedNameKey = nameKey.substring( 0, index );
			}
			else
			{
				formattedNameKey = nameKey;
			}
			setTrackingId( formattedNameKey );
		}
	}

	/**
	 * @param key
	 *            {@code String} key that is used with "keyname.SMALL_ICON", "keyname.ICON",
	 *            "keyname.NAME", "keyname.SHORT_DESCRIPTION", "keyname.SHORT_NAME",
	 *            "keyname.LONG_NAME", "keyname.TIP" and "keyname.TIP_PRIORITY".
	 * @param res
	 *            {@code ResourceBundle} to obtain the resources from.
	 * @param modules
	 *            required modules.
	 */
	protected AbstractSafAction( final String key, final ResourceBundle res, final int modules )
	{
		this.modules = modules;
		// Missing entries are read with tryGetString and leave the corresponding value null
		// instead of failing.
		putValue( Action.NAME, tryGetString( res, key + ".NAME" ) );
		putValue( Action.SHORT_DESCRIPTION, tryGetString( res, key + ".SHORT_DESCRIPTION" ) );

		putValue( SHORT_NAME, tryGetString( res, key + ".SHORT_NAME" ) );
		putValue( LONG_NAME, tryGetString( res, key + ".LONG_NAME" ) );
		putValue( TIP, tryGetString( res, key + ".TIP" ) );
		putValue( TIP_PRIORITY, tryGetString( res, key + ".TIP_PRIORITY" ) );

		final String smallIcon = tryGetString( res, key + ".SMALL_ICON" );
		setIcon( smallIcon );

		// The small icon is copied to SMALL_ICON_STORE so getSmallIcon keeps returning it after
		// setIcon(Icon) replaces Action.SMALL_ICON. Only this constructor fills the store.
		final Object sIcon = getValue( Action.SMALL_ICON );
		if ( sIcon != null )
		{
			putValue( SMALL_ICON_STORE, sIcon );
		}
		final String mediumIcon = tryGetString( res, key + ".ICON" );
		// The large icon goes under the private ICON key, which Swing does not read;
		// setIcon(AbstractButton, boolean) is what applies it to a button.
		setIcon( mediumIcon, ICON );
		setEnabled( false );

		setTrackingId( key );
	}

	/**
	 * Sets the Icon from a filename, but only if the file could be found as a class resource and
	 * instantiated.
	 *
	 * @param name
	 *            name of the icon to load
	 */
	protected void setIcon( final String name )
	{
		setIcon( name, Action.SMALL_ICON );
	}

	/**
	 * Sets the Icon from a filename, but only if the file could be found as a class resource and
	 * instantiated.
	 *
	 * @param name
	 *            name of the icon to load
	 * @param key
	 *            {@code String} to store the icon
	 */
	protected void setIcon( final String name, final String key )
	{
		if ( name != null )
		{
			// The name is trimmed so stray whitespace does not break the lookup. It resolves
			// relative to the concrete subclass's package unless it starts with a slash, and a
			// missing resource leaves the key unchanged.
			final URL resource = getClass().getResource( name.trim() );
			if ( resource != null )
			{
				// Any Exception or Error while creating the icon is logged and the previous value
				// under the key is kept.
				try
				{
					final ImageIcon imageIcon = new ImageIcon( resource );
					putValue( key, imageIcon );
				}
				catch ( final Exception e )
				{
					LOG.error( "Error setting the icon", e );
				}
				catch ( final Error e )
				{
					LOG.error( "Error setting the icon", e );
				}
			}
		}
	}

	public Icon getSmallIcon()
	{
		// Returns the stored copy rather than the current Action.SMALL_ICON, and null for actions
		// built by the other constructors.
		return (Icon) getValue( SMALL_ICON_STORE );
	}

	/**
	 * Returns the large icon of this action.
	 *
	 * @return {@code Icon} instance of the large icon, or null if none is set
	 */
	public Icon getLargeIcon()
	{
		return (Icon) getValue( ICON );
	}

	/**
	 * Sets an Icon as the icon of this action.
	 *
	 * @param icon
	 *            new small icon for Action
	 */
	public void setIcon( final Icon icon )
	{
		putValue( Action.SMALL_ICON, icon );
	}

	/**
	 * Sets the large or the small icon of this action on the given button.
	 *
	 * @param item
	 *            {@code AbstractButton} button item
	 * @param faceView
	 *            true if the large icon should be used, false if the small icon should be used
	 */
	public void setIcon( final AbstractButton item, final boolean faceView )
	{
		final Icon icon = faceView ? getLargeIcon() : getSmallIcon();
		// Without an icon the button keeps whatever icon it already had.
		if ( icon != null )
		{
			item.setIcon( icon );
		}
	}

	/**
	 * @param res
	 *            {@code ResourceBundle} to get value for key from
	 * @param key
	 *            {@code String} key to retrieve the String from the {@code ResourceBundle}
	 * @return {@code String} value for key or null, if there is no value found
	 */
	protected final String tryGetString( final ResourceBundle res, final String key )
	{
		String result = null;
		try
		{
			// A null bundle still throws NullPointerException; only a missing key yields null.
			result = res.getString( key );
		}
		catch ( final MissingResourceException e )
		{
			// swallow this exception. the string isn't present in the resource bundle.
		}
		return result;
	}

	/**
	 * @param res
	 *            {@code ResourceBundle} to get value for key from
	 * @param key
	 *            {@code String} key to retrieve the String from the {@code ResourceBundle}
	 * @return {@code String} value for key or the key as a replacement
	 */
	protected final String getString( final ResourceBundle res, final String key )
	{
		String result = key;
		try
		{
			result = res.getString( key );
		}
		catch ( final MissingResourceException e )
		{
			// The missing key is reported on standard error and the key itself becomes the value.
			System.err.println( e );
		}
		return result;
	}

	/**
	 * Resolves the right component that contains the action button. If the action button is part of
	 * a JPopupMenu the method tries to fetch the invoker of this menu.
	 *
	 * @param c
	 *            initial component
	 * @return {@code Component} logical component that child components should use as a parent
	 *         component
	 */
	protected static Component getInvoker( final Component c )
	{
		Component result = c;
		final Container parent = c.getParent();

		// A menu item inside a popup is resolved to the popup's invoker, recursively, so items in
		// nested submenus climb until a component that is not a popup item is reached. c must not
		// be null.
		if ( ( c instanceof JMenuItem ) && ( parent instanceof JPopupMenu ) )
		{
			final Component invoker = ( (JPopupMenu) parent ).getInvoker();

			if ( invoker != null )
			{
				result = getInvoker( invoker );
			}
		}
		return result;
	}

	/**
	 * Determines which window to open the dialogs on based on the EventObject.
	 *
	 * @param e
	 *            current event object
	 * @return {@code Window} the window to invoke actions from, or the application frame if no
	 *         visible window is found
	 */
	public static Window getWindowComponentFromEvent( final EventObject e )
	{
		Window result = null;
		if ( ( e != null ) && ( e.getSource() instanceof Component ) )
		{
			Component parent = (Component) e.getSource();
			parent = getInvoker( parent );
			result = SwingUtilities.getWindowAncestor( parent );
		}
		// A window that is not visible is not used as a dialog parent; the application frame is
		// used instead.
		if ( ( result == null ) || !result.isVisible() )
		{
			result = Application.getApplication().getFrame();
		}
		return result;
	}

	public final boolean isEnoughModules()
	{
		// modules is a bit mask, and any single shared bit is enough; 0 means no requirement. With
		// modules 6 (binary 110) and session modules 2 (binary 010), the result is true.
		return ( modules == 0 ) || ( ( Session.getModules() & modules ) != 0 );
	}

	/**
	 * Checks whether this action can be enabled in the current state.
	 * Can be overridden by children.
	 * Please do not implement the expensive logic directly here.
	 *
	 * @return True if the action can be enabled in this state, false otherwise.
	 */
	protected boolean canBeEnabled()
	{
		return true;
	}

	/**
	 * Overridden to ensure that our subclasses cannot get into
	 * a state in which they are enabled even though the requirements are not satisfied.
	 *
	 * @param enabled New enabled state.
	 */
	@Override
	public final void setEnabled( final boolean enabled )
	{
		// Disabling is always passed through; only enabling is gated.
		boolean passOnParameter = enabled;
		if ( enabled )
		{
			// Allow the enabled state only if the required modules
			// are available and the action can be enabled.
			passOnParameter = ( isEnoughModules() && canBeEnabled() );
		}
		// When called off the event dispatch thread with listeners registered, the change runs on
		// that thread and the caller blocks until it finishes, so listeners see it there. An
		// interrupted wait is logged and the state may stay unchanged.
		if ( ( changeSupport != null ) && !SwingUtilities.isEventDispatchThread() &&
			( changeSupport.getPropertyChangeListeners().length > 0 ) )
		{
			final boolean value = passOnParameter;
			try
			{
				SwingUtilities.invokeAndWait( new Runnable()
				{
					@Override
					public void run()
					{
						superSetEnabled( value );
					}
				} );
			}
			catch ( final InvocationTargetException e )
			{
				LOG.error( "problem in setEnabled", e );
			}
			catch ( final InterruptedException e )
			{
				LOG.error( "problem in setEnabled", e );
			}
		}
		else
		{
			superSetEnabled( passOnParameter );
		}
	}

	/**
	 * Calls AbstractAction.setEnabled directly and bypasses the gating, so callers must have
	 * applied the module check already.
	 */
	private final void superSetEnabled( final boolean enabled )
	{
		super.setEnabled( enabled );
	}

	@Override
	public String getTip()
	{
		return (String) getValue( TIP );
	}

	@Override
	public int getTipPriority()
	{
		final String value = (String) getValue( TIP_PRIORITY );
		// A missing or non-numeric priority yields 0 after the stack trace is printed.
		int p = 0;
		if ( value != null )
		{
			try
			{
				p = Integer.parseInt( value );
			}
			catch ( final Exception e )
			{
				e.printStackTrace();
			}
		}
		return p;
	}

	@Override
	public Point getTipLocation()
	{
		return new Point( 8, 8 );
	}

	// values can be set manually to make them nicer and compact.

	/**
	 * Optional to set
	 */
	private String trackingCategory = null;

	public void setTrackingCategory( final String category )
	{
		trackingCategory = category;
	}

	public String getTrackingCategory()
	{
		// Computed on first call and cached unless it was set explicitly.
		if ( trackingCategory == null )
		{
			// in most cases, the default "com.renlerex.saf.plugin.actionname" or
			// "com.renlerex.saf.plugin.something.actionname"
			String packageName = getClass().getPackage().getName();
			for ( final String removable : REMOVABLE_PACKAGE_NAME_PREFIXES )
			{
				if ( packageName.startsWith( removable ) )
				{
					packageName = packageName.substring( removable.length() );
					break;
				}
			}

			trackingCategory = packageName;
		}

		return trackingCategory;
	}

	/**
	 * Preferably set
	 */
	private String trackingId = null;

	public void setTrackingId( final String id )
	{
		trackingId = id;
	}

	public String getTrackingId()
	{
		if ( trackingId == null )
		{
			// Anonymous subclasses have an empty simple name, so the superclass name is used
			// instead.
			String id = getClass().getSimpleName();

			if ( "".equals( id ) )
			{
				id = getClass().getSuperclass().getSimpleName();
			}
			trackingId = id;
		}

		return trackingId;
	}

	/**
	 * Adds tracking to the AbstractSafAction
	 *
	 * @param evt
	 */
	@Override
	public void actionPerformed( final ActionEvent evt )
	{
		// Tracking runs before performAction, so it is recorded even if the action then fails.
		// Subclasses that override actionPerformed without calling super are not tracked.
		AnalyticsPlugin.getInstance().track( getTrackingId(), getTrackingCategory() );

		performAction( evt );
	}

	/**
	 * This function can be used from child classes as trackable method performAction()
	 *
	 * @param evt
	 */
	public void performAction( final ActionEvent evt )
	{
	}
}
