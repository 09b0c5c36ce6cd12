package com.renlerex.sae.greenox;

import com.renlerex.sae.util.LocalizedString;
import com.renlerex.saf.core.util.reporting.SafElement;
import com.renlerex.saf.plugins.checkingplugin.XMLViewInterface;
import com.renlerex.saf.plugins.checkingplugin.rule.Rule;
import com.renlerex.saf.plugins.checkingplugin.rule.RuleParameter;

import java.io.Serializable;

import org.jdom.Element;

/**
 * Base class for parameters. Rules use its subclasses to define their parameters.
 *
 */
public abstract class ConstraintParameter
    implements Serializable, XMLViewInterface, RuleParameter
{
    /**
     * Changing this makes previously serialized parameters unreadable.
     */
    static final long serialVersionUID = -6150689967178799312L;
    
    /** The rule which has this parameter added to it */
    protected Rule rule = null; 
    
    /** The name of the parameter */
    private String nameID;
    
    /** The name the parameter is displayed with in UI. If null then it is read from
     * the rule with the key nameID + ".NAME"
     */
    private LocalizedString displayName; 
    
    /** The description the parameter is displayed with in UI. If null then it is read from
     * the rule with the key nameID + ".DESCRIPTION"
     */
    private LocalizedString displayDescription;
    
    /** Value of the parameter */
    private Object value;
    
    /** Panel used in setting the parameter */
    protected transient ConstraintParameterSettingPanel settingPanel;
    
    
    /**
     * Constructor
     * @param rule Rule which has this parameter added to it
     * @param nameID Name ID of the parameter
     */
    public ConstraintParameter( Constraint rule, String nameID )
    {
        this.rule = rule;
        this.nameID = nameID;
        this.displayName = null;
        this.displayDescription = null;
        // The parameter registers itself with the rule while it is still being constructed.
        rule.addControlParameter( this );
        
        // getDefaultValue runs inside this constructor, so a subclass override runs before that
        // subclass's own field initializers. A null default leaves the value null.
        Object defaultValue = getDefaultValue();
        if ( defaultValue != null )
        {
            setValue( defaultValue );
        }
    }
    
    /** Creates a parameter with explicit display texts and value, without a rule */
    public ConstraintParameter( String nameID, LocalizedString displayName, 
            LocalizedString displayDescription, Object value )
    {
        this.nameID = nameID;
        this.displayName = displayName;
        this.displayDescription = displayDescription;
        // No panel exists yet, so setting the value here never marks a panel outdated.
        setValue( value );
    }
    /** Returns the panel used to choose parameters of this type. */
    public abstract <T extends ConstraintParameter>ConstraintParameterSettingPanel<T> getSettingParameterPanel();
 
    
    /** Returns the identifier of the parameter.
     * @return parameter nameID
     */
    public String getNameID()
    {
        return nameID;
    }

    
    /** Set the rule.
     * @param rule The rule to set
     * */
    public void setRule( Rule rule )
    {
        this.rule = rule;
    }


    /**
     * Return the rule in which the parameter is added 
     * @return the rule of this parameter
     */
    public Rule getRule()
    {
        return rule;
    }

    
    /**
     * Returns the string from localizer using nameID of the parameter as prefix or null if a rule is not set
     * @param key the key to read the info
     * @return a string or null if a rule is not set
     */
    public String getString( String key )
    {
        if ( rule != null )
        {
            // The key is prefixed with nameID. Example: nameID "height" and key "NAME" look up
            // "height.NAME".
            return rule.getString( nameID + "." + key ); //$NON-NLS-1$
        }
        
        return null;
    }

    
    /** Returns the name of the parameters getDisplayName value if set. If not then the name is read from
     * the localizer using nameID as a prefix. If this fails the nameID used to create the parameter is returned. 
     * @return the name of this parameter
     */
    public String getName()
    {
        // The order is explicit display name, then rule localizer, then nameID. With a rule set,
        // the localizer result is returned even if it is null, so nameID is used only when there
        // is no rule.
        if ( displayName != null )
        {
            return displayName.getValue();
        }
        else if ( rule != null )
        {
            return getString( "NAME" ); //$NON-NLS-1$
        }
        else
        {
            return nameID;
        }
    }


    
    /** Returns the description of the parameters getDisplayDescription value if set. If not then the name is read from
     * the localizer using nameID + "DESCRIPTION" as a key. If this fails the nameID used to create the parameter is returned. 
     * @return the description of this parameter
     */
    public String getDescription()
    {
        // Same order as getName, using the DESCRIPTION key.
        if ( displayDescription != null )
        {
            return displayDescription.getValue();
        }
        else if ( rule != null )
        {
            return getString( "DESCRIPTION" ); //$NON-NLS-1$
        }
        else
        {
            return nameID;
        }
    }
    
    /**
     * Returns string representing the default value of this parameter. If rule is null null is returned
     * @return the default value of the parameter, or null
     */
    protected String getDefaultValueString()
    {
        if ( rule != null )
        {
            // Looks up nameID + ".DEFAULT_VALUE". Without a rule this gives null.
            return getString( "DEFAULT_VALUE" ); //$NON-NLS-1$
        }
        
        return null;
    }
    
    /**
     * Specifies the name of the parameter. If this method is not used then the name is read from
     * the rules localizer with nameID + "NAME" key.
     *  
     * @param name The display name which is used with the parameter
     */
    @Deprecated
    public void setDisplayName( LocalizedString name )
    {
        this.displayName = name;
    }
    
    
    /**
     * Specifies the description of the parameter. If this method is not used then the description is read from
     * the rules localizer with nameID + "DESCRIPTION" key.
     * 
     * @param description The display description which is used with the parameter
     */
    @Deprecated
    public void setDisplayDescription( LocalizedString description )
    {
        this.displayDescription = description;
    }

    
    /**
     * Returns the display name. Can be null if name is read automatically from the rule.
     * @return The display name which is used with the parameter
     */
    @Deprecated
    public LocalizedString getDisplayName()
    {
        return displayName;
    }
  
    /**
     * Returns the display description. Can be null if description is read automatically from the rule.
     * @return The display description which is used with the parameter 
     */
    @Deprecated
    public LocalizedString getDisplayDescription()
    {
        return displayDescription;
    }

    
    /** Returns the type of the parameter.
     * @see ConstraintParameterTypeEnumeration 
     * @return type of the parameter
     */
    public abstract ConstraintParameterTypeEnumeration getType();
    
    
    /**
     * Set its value
     * @param value the value of the parameter
     */
    public void setValue( Object value )
    {
    	// Only a value that differs by equals, or a change between null and non-null, is stored.
    	// The panel is then marked outdated, so its next getValueComponent call shows the new
    	// value.
    	if ((this.value != null && !this.value.equals( value )) || (this.value == null && value != null))
    	{
            this.value = value;
        
            if ( settingPanel != null )
            {
                settingPanel.setValueIsOutdated( true );
            }
    	}
    }
    
    /**
     * Return its value
     * @return the value of the parameter
     */
    public Object getValue()
    {
        return value;
    }

    
    /**
     * Returns a string describing the value of parameter.
     * @return the value
     */
    public abstract String getValueAsString();
    

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return this.getName();
    }

    /**
     * Creates a clone of the value, so that any changes done
     * do not interfere the parameter which created the clone.
     *
     * @return a clone which is completely separate from the original.
     */
    public abstract Object cloneValue();
    
    
    /*
     * (non-Javadoc)
     * 
     * @see com.renlerex.saf.plugins.checkingplugin.XMLViewInterface#getDOMElement()
     */
    public Element getDOMElement()
    {
        // Builds a Parameter element with parametertype SIMPLE. It holds DisplayInfo, which
        // contains DisplayName and DisplayComment, and then DisplayValue.
        Element parameterElement = new SafElement( "Parameter" );
        parameterElement.setAttribute( "parametertype", "SIMPLE" );
        Element displayInfoElement = new SafElement( "DisplayInfo" );

        Element displayNameElement = new SafElement( "DisplayName" );
        Element displayCommentElement = new SafElement( "DisplayComment" );

        displayNameElement.addContent( getName() );
        
        displayCommentElement.addContent( getDescription() );

        displayInfoElement.addContent( displayNameElement );
        displayInfoElement.addContent( displayCommentElement );

        Element displayValueElement = new SafElement( "DisplayValue" );
        displayValueElement.addContent( getValueAsString() );

        parameterElement.addContent( displayInfoElement );
        parameterElement.addContent( displayValueElement );

        return parameterElement;
    }
}
