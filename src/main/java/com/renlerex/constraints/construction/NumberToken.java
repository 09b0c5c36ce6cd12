package com.renlerex.constraints.construction;

/**
 * A class for number token implementation.
 *
 */
class NumberToken
        extends BaseToken
{
    private static final long serialVersionUID = -7758339530931474271L;
    /**
     * Defaults give a pattern of one to five digits.
     */
    private int minNrDigits = 1;
    private int maxNrDigits = 5;
    private boolean startWithSameNumber = true;
    private boolean consecutive = false;

    /**
     * Returns the minimum number of digits.
     * 
     * @return the minimum number of digits
     */
    int getMinNrDigits()
    {
        return minNrDigits;
    }

    /**
     * Sets the minimum number of digits.
     * 
     * @param minNrDigits the minimum number of digits
     */
    void setMinNrDigits( int minNrDigits )
    {
        this.minNrDigits = minNrDigits;
    }

    /**
     * Returns the maximum number of digits.
     * 
     * @return the maximum number of digits
     */
    int getMaxNrDigits()
    {
        return maxNrDigits;
    }

    /**
     * Sets the maximum number of digits.
     * 
     * @param maxNrDigits the maximum number of digits
     */
    void setMaxNrDigits( int maxNrDigits )
    {
        this.maxNrDigits = maxNrDigits;
    }

    /**
     * Returns true if numbers start with same number, and false otherwise.
     * 
     * @return true if numbers start with same number, and false otherwise
     */
    boolean isStartWithSameNumber()
    {
        return startWithSameNumber;
    }

    /**
     * Sets the state for numbers to start with same number.
     * 
     * @param startWithSameNumber the state for numbers to start with same
     *            number
     */
    void setStartWithSameNumber( boolean startWithSameNumber )
    {
        this.startWithSameNumber = startWithSameNumber;
    }

    /**
     * Returns true if numbers are all consecutive, and false otherwise.
     * 
     * @return true if numbers are all consecutive, and false otherwise
     */
    boolean isConsecutive()
    {
        return consecutive;
    }

    /**
     * Sets the state for numbers to be all consecutive.
     * 
     * @param consecutive the state for numbers to be all consecutive
     */
    void setConsecutive( boolean consecutive )
    {
        this.consecutive = consecutive;
    }

    /**
     * Gets the parsing sentence for this number token.
     * 
     * @see com.renlerex.constraints.construction.BaseToken#getParsingSentence()
     */
    @Override
    public String getParsingSentence()
    {
        // Builds a regular-expression quantifier from the digit bounds. For example, min 1 and max
        // 5 give \d{1,5}. The bounds are inserted unchecked, so minNrDigits must not exceed
        // maxNrDigits for the quantifier to be valid.
        return "\\d{" + getMinNrDigits() + ',' + getMaxNrDigits() + '}';
    }

    /**
     * Gets the sample for this number token. It is the string for number
     * "123...".
     * 
     * @see com.renlerex.constraints.construction.BaseToken#getSample()
     */
    @Override
    public final String getSample()
    {
        StringBuilder sb = new StringBuilder();
        // Appends the counters 1 to minNrDigits, so min 3 gives "123". From 10 on the counters
        // have two digits, so min 10 gives the 11-character "12345678910". A minimum of zero or
        // less gives an empty string.
        for( int i = 1; i <= minNrDigits; i++ )
        {
            sb.append( i );
        }
        return sb.toString();
    }

    /**
     * Clones this number token.
     * 
     * @see com.renlerex.constraints.construction.BaseToken#clone()
     */
    @Override
    public Object clone()
            throws CloneNotSupportedException
    {
        // Builds a fresh instance instead of calling super.clone(). Every field of this class and
        // the optional flag of the base are copied by hand, so a new field needs its own line
        // here.
        NumberToken clone = new NumberToken();
        clone.setOptional( this.isOptional() );
        clone.minNrDigits = minNrDigits;
        clone.maxNrDigits = maxNrDigits;
        clone.startWithSameNumber = startWithSameNumber;
        clone.consecutive = consecutive;
        return clone;
    }
}
