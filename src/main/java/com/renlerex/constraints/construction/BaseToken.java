package com.renlerex.constraints.construction;

/**
 * Base token base class.
 */
abstract class BaseToken implements Token
{

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Returns the sample, enclosed in brackets if this token is optional.
     */
    @Override
    public final String getSymbol()
    {
        // An optional token shows as its sample in brackets, e.g. "[abc]".
        return isOptional ? "[" + getSample() + "]" : getSample();
    }

    @Override
    public boolean isOptional()
    {
        return isOptional;
    }

    @Override
    public void setOptional(boolean isOptional)
    {
        this.isOptional = isOptional;
    }

    @Override
    public abstract Object clone() throws CloneNotSupportedException;

    /**
     * true if this token is optional, false otherwise
     */
    private boolean isOptional = false;

    /**
     * Copy Constructor
     * 
     * @param orig token that is copied
     */
    protected BaseToken(BaseToken orig)
    {
        this.isOptional = orig.isOptional;
    }

    /**
     * Default Constructor
     */
    protected BaseToken()
    {
        // do nothing
    }

}
