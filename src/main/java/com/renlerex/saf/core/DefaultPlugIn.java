package com.renlerex.saf.core;

import com.renlerex.saf.core.settings.ui.ShowSettingsAction;
import com.renlerex.saf.core.ui.ViewLayout;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public abstract class DefaultPlugIn implements PlugInInterface
    {
    private boolean isBusy = false;
    private final ArrayList<Link> links = new ArrayList<Link>();
    private Vector<PlugInStateChangedListener> listeners;
    protected ResourceBundle res = null;

    /**
     * True unless the SAF_profile system property equals "EndUser"; read once, when the class
     * loads.
     */
    private static boolean isSMCMainUser = true;

    /**
     * Bundles are cached per plug-in class for all instances and reloaded only when the default
     * locale's language changes.
     */
    private static final HashMap<Class<?>, ResourceBundle> resourceMap = new HashMap<Class<?>, ResourceBundle>();

    /**
     * Creates a new instance of this class.
     */
    public DefaultPlugIn()
        {
        listeners = new Vector();
        }

    /**
     * Returns the resource bundle associated with this plug-in.
     * 
     * @see com.renlerex.saf.core.PlugInInterface#getResources()
     */
    public ResourceBundle getResources()
        {
        Locale currentLocale = Locale.getDefault();
        // Only the language is compared, so a change of country or variant alone keeps the cached
        // bundle.
        if (res == null || languageHasChanged(res.getLocale(), currentLocale))
            {
            res = initResources(currentLocale);
            }
        return res;
        }

    /**
     * Both null counts as unchanged and exactly one null as changed; otherwise only the language
     * parts are compared.
     */
    private static boolean languageHasChanged(Locale aFirst, Locale aSecond)
        {
        boolean result = (aFirst != aSecond);
        if (aFirst != null && aSecond != null)
            {
            String firstLanguageString = aFirst.getLanguage();
            String secondLanguageString = aSecond.getLanguage();
            result = (firstLanguageString != secondLanguageString) || 
                (firstLanguageString != null && secondLanguageString != null &&
                !firstLanguageString.equals(secondLanguageString));
            }
        return result;
        }

    public static boolean isSMCMainUser()
        {
        return isSMCMainUser;
        }

    static
        {
        String profileName = System.getProperty("SAF_profile", null);
        if (profileName != null)
            isSMCMainUser = !profileName.equals("EndUser");
        }

    public static ResourceBundle getResources(Class<? extends PlugInInterface> aPlugInClass)
        {
        ResourceBundle r = resourceMap.get(aPlugInClass);
        Locale currentLocale = Locale.getDefault();
        if (r == null || languageHasChanged(r.getLocale(), currentLocale))
            {
            // Class.toString gives for example "class a.b.MyPlugIn"; the prefix is cut and ".res"
            // inserted, giving "a.b.res.MyPlugIn".
            String baseName = aPlugInClass.toString();
            int space = baseName.indexOf(' ');
            int dot = baseName.lastIndexOf('.');
            baseName = baseName.substring(space + 1, dot) + ".res" + baseName.substring(dot);
            // The plug-in's own class loader is used, so the bundle is found in the plug-in's jar;
            // with no bundle, getBundle throws MissingResourceException.
            r = ResourceBundle.getBundle(baseName, currentLocale, aPlugInClass.getClassLoader());
            resourceMap.remove(aPlugInClass);
            resourceMap.put(aPlugInClass, r);
            }
        return r;
        }

    public abstract ResourceBundle initResources(Locale aLocale);

    /**
     * The resolved string, or the key when missing, is used as a MessageFormat pattern, so single
     * quotes in it act as escapes.
     */
    public String getString(String aKey, Object... messageFormatArgs)
        {
        return MessageFormat.format(getString(aKey), messageFormatArgs);
        }

    /**
     * Retrieves the string value corresponding to key aKey.
     * 
     * @return the String for key aKey in the resource bundle of the plug-in (or
     *         the given key aKey if resource could not be found).
     */
    public String getString(String aKey)
        {
        ResourceBundle bundle = getResources();
        if (bundle != null)
            {
            try
                {
                return bundle.getString(aKey);
                }
            catch (MissingResourceException e)
                {
                // A missing key is reported on stderr and the key itself is returned, so the UI
                // shows the key instead of failing.
                System.err.println(getClass().getName() + " can't find resource string for key: " + aKey);
                }
            }
        return aKey;
        }

    /**
     * Shared by all plug-ins and never cleared; the key is the class string plus file name, so
     * equal file names in different plug-ins stay separate.
     */
    private static final HashMap<String, Icon> ICONS = new HashMap<String, Icon>(101);

    /**
     * Retrieves the icon image from the plug-in's jar, using this plug-in's class name to determine the internal
     * package name and searching subfolder <code>res/images</code>.
     * @param aFileName - the file name of the image in the subfolder <code>res/images</code>.
     * @return the Icon, or <code>null</code> if the file name is null or the plug-in has no resources
     */
    public Icon getIcon(final String aFileName)
        {
        Icon result = null;
        if (aFileName != null)
            {
            Class<? extends DefaultPlugIn> clazz = getClass();
            String iconMapKey = clazz.toString() + aFileName;
            result = ICONS.get(iconMapKey);
            if (result == null)
                {
                ResourceBundle bundle = getResources();
                // With no resource bundle nothing is cached, so the lookup is retried on the next
                // call.
                if (bundle != null)
                    {
                    String className = clazz.getName();
                    String packageName = className.substring(0, className.lastIndexOf('.'));
                    // A leading '/' is a classpath-absolute path; otherwise "open.png" in plug-in
                    // a.b.MyPlugIn becomes "/a/b/res/images/open.png".
                    String path = aFileName.startsWith("/", 0) ? 
                            aFileName : "/" + packageName.replace('.', '/') + "/res/images/" + aFileName;
                    URL url = clazz.getResource(path);
                    ImageIcon imageIcon = url == null ? null : new ImageIcon(url);
                
                    result = imageIcon;
                
                    ICONS.put(iconMapKey, imageIcon);
                    }
                }
            }
        return result;
        }

    @Override
    public PluginSettingsPanel[] getSettingsPanels()
        {
        return null;
        }

    @Override
    public ShowSettingsAction[] getShowSettingsActions()
        {
        // With the default hasSettingsPanels this returns null; a subclass returning true gets one
        // action for all its panels.
        if (hasSettingsPanels())
            return new ShowSettingsAction[]
                { new ShowSettingsAction(this, null) };
        else
            return null;
        }
    
    @Override
    public boolean hasSettingsPanels()
        {
        return false;
        }

    /**
     * Always allows the application to exit.
     * @return always true
     */
    public boolean isReadyToExit()
        {
        return true;
        }

    /**
     * Returns the busy state of this plug-in.
     * @return true if the plug-in is busy
     */
    public boolean isBusy()
        {
        return isBusy;
        }

    /**
     * Sets the busy state of this plug-in and fires a state change event.
     * 
     * @param aIsBusy
     *            the new busy state
     */
    public void setBusy(boolean aIsBusy)
        {
        // The event fires only on a real change; setting the same busy state again is silent.
        boolean changed = aIsBusy != isBusy;
        isBusy = aIsBusy;
        if (changed) firePlugInStateChangedEvent(new PluginBusyStateChangedEvent(this, this, aIsBusy));
        }

    /**
     * Sets the busy state of this plug-in and fires a state change event with a description.
     */
    public void setBusy(boolean aIsBusy, String aErrorMessage)
        {
        boolean changed = aIsBusy != isBusy;
        isBusy = aIsBusy;
        if (changed) firePlugInStateChangedEvent(
            new PluginBusyStateChangedEvent(this, this, aIsBusy, aErrorMessage));
        }

    /**
     * Sets the busy state of this plug-in and fires a state change event with a description and an exception.
     */
    public void setBusy(boolean aIsBusy, String aErrorMessage, Exception aException)
        {
        boolean changed = aIsBusy != isBusy;
        isBusy = aIsBusy;
        if (changed)
            firePlugInStateChangedEvent(new PluginBusyStateChangedEvent(this, this, aIsBusy, aErrorMessage, aException));
        }

    public void removePlugInStateChangedListener(
        final PlugInStateChangedListener aPlugInStateChangedListener)
        {
        listeners.remove(aPlugInStateChangedListener);
        }

    public void addPlugInStateChangedListener(
        final PlugInStateChangedListener aPlugInStateChangedListener)
        {
        // A listener already registered is not added twice.
        if (listeners.contains(aPlugInStateChangedListener) == false)
            listeners.add(aPlugInStateChangedListener);
        }

    @Override
    public void firePlugInStateChangedEvent(PluginStateChangedEvent aStateChangedEvent)
        {
        // Listeners run in registration order on the calling thread; they must not add or remove
        // listeners from inside plugInChanged, since the Vector iterator is fail-fast.
        for (Iterator iter = listeners.iterator(); iter.hasNext();)
            {
            PlugInStateChangedListener elementToCheck = (PlugInStateChangedListener) iter.next();
            elementToCheck.plugInChanged(aStateChangedEvent);
            }
        }

    @Override
    public IView[] getViews(Perspective perspective)
        {
        // Returns an empty array, never null.
        return new IView[0];
        }
    
    private final Vector<ViewLayout> layouts = new Vector<ViewLayout>();

    void addLayout(ViewLayout aViewLayout)
        {
        layouts.add(aViewLayout);
        }

    public ViewLayout[] getLayouts()
        {
        // Returns a copy, so callers cannot change the stored layouts.
        return layouts.toArray(new ViewLayout[layouts.size()]);
        }
    
    public Icon getIcon()
        {
        return null;
        }

    @Override
    public Link[] getLinks()
        {       
        return links.toArray(new Link[links.size()]);
        }

    public void addLink(Link link)
        {       
        links.add(link);
        }
    }
