package com.renlerex.constraints.construction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Format of a space number, described as a sequence of tokens that are combined into a regular
 * expression.
 */
class SpaceNumberFormat implements Serializable
{
    private static final long serialVersionUID = 4003965556338992704L;
    /**
     * The tokens are combined in list order, and getTokens exposes this list itself.
     */
    private final ArrayList<Token> tokens;

    SpaceNumberFormat()
    {
        this.tokens = new ArrayList<Token>();
    }
    
    SpaceNumberFormat(SpaceNumberFormat orig)
    {
    	// Each token is cloned so that changing the copy leaves the original intact. If a clone
    	// fails, the loop stops and the copy keeps only the tokens cloned before it.
    	this.tokens = new ArrayList<Token>(orig.tokens.size());
    	try
    	{
	    	for(Token t : orig.tokens)
	    	{
	    		this.tokens.add((Token) t.clone());
	    	}
    	}
    	catch(CloneNotSupportedException e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Returns the live list, so changes to it change this format.
     */
    ArrayList<Token> getTokens()
    {
    	return this.tokens;
    }

    /**
     * Composes the regular expression canonical for the tokens and return its matcher.
     * 
     * @param identifier to match
     * @return the matcher of the regular expression for the identifier
     */
    Matcher getMatcher(String identifier)
    {
        // Each token becomes a group, followed by '?' when it is optional. For example, sentences
        // "[A-Z]" and "\d+" (optional) give "([A-Z])(\d+)?". Sentences are inserted as regex
        // syntax without escaping.
        StringBuilder sb = new StringBuilder();
        
        for (Token t : this.tokens)
        {
        	sb.append('(');
        	sb.append(t.getParsingSentence());
        	sb.append(')');
        	if (t.isOptional())
        	{
        	    sb.append('?');
        	}
        }
        
        Pattern pattern = Pattern.compile(sb.toString());
        return pattern.matcher(identifier);
        
    }

    /**
     * Check whether the space number matches this format. True if it does and false if it does not.
     * A format without tokens accepts every space number.
     * 
     * @param identifier to be checked
     */
    boolean checkMatch(String identifier)
    {
        // Without this, no tokens would give an empty pattern that matches only "".
        if(this.tokens.isEmpty())
        {
            return true;
        }

        // matches() requires the whole identifier to fit the pattern, not just a part of it.
        boolean matches = this.getMatcher(identifier).matches();
        
        return matches;
    }
    
    /**
     * @return sample assembled from the examples in the tokens
     */
    final String getSample()
    {
    	StringBuilder sb = new StringBuilder();
    	
    	for (Token t : this.tokens)
    	{
    		sb.append(t.getSample());
    	}
    	
    	return sb.toString();
    }

    /**
     * @return The pretty format.
     */
    final String getPrettyFormat()
    {
    	StringBuilder sb = new StringBuilder();
    	
    	for (Token t : this.tokens)
    	{
    		sb.append(t.getSymbol());
    	}
    	
    	return sb.toString();
    }
}
