package com.renlerex.constraints.construction;

/**
 * Token that matches any alphabet character. This character does not appear in Punctuations
 * or in digits
 */
class AlphabetToken extends BaseToken
{

    @Override
    public String getParsingSentence()
    {
        // Matches between min and max characters that are neither punctuation nor digits, e.g.
        // "{1,5}" with the defaults.
        return "[^\\p{Punct}^\\d]{" + getMinNrCharacters() + ',' + getMaxNrCharacters() +'}';
    }

    @Override
    public String getSample()
    {
        // The sample is minNrCharacters consecutive characters from 'a', e.g. 3 gives "abc". A
        // minimum of 0 gives an empty sample, and more than 26 runs past 'z'.
        char firstAlphabetChar = 'a';
        StringBuilder sample = new StringBuilder();
        for (int i = 0; i < minNrCharacters; i++)
        {
            sample.append((char) (firstAlphabetChar + i));
        }
        return sample.toString();
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Builds a new token instead of calling super.clone, so every field must be copied here by
        // hand.
        final AlphabetToken result = new AlphabetToken();
        result.setOptional(isOptional());
        result.minNrCharacters = minNrCharacters;
        result.maxNrCharacters = maxNrCharacters;
        return result;
    }

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = 131338205970892716L;

    /**
     * Min number of characters to match
     */
    private int minNrCharacters = 1;

    /**
     * Max number of characters to match
     */
    private int maxNrCharacters = 5;

    /**
     * @return minimum number of characters to match
     */
    int getMinNrCharacters()
    {
        return minNrCharacters;
    }

    /**
     * @param minNrCharacters minimum number of characters to match
     */
    void setMinNrCharacters(int minNrCharacters)
    {
        this.minNrCharacters = minNrCharacters;
    }

    /**
     * @return maximum number of characters to match
     */
    int getMaxNrCharacters()
    {
        return maxNrCharacters;
    }

    /**
     * @param maxNrCharacters maximum number of characters to match
     */
    void setMaxNrCharacters(int maxNrCharacters)
    {
        this.maxNrCharacters = maxNrCharacters;
    }

}
