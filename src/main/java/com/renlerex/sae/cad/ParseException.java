package com.renlerex.sae.cad;

/**
 * A CAD-link message that does not follow the message grammar of ArchiCadMessageCompiler.
 */
public class ParseException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ParseException(String message)
    {
        super(message);
    }
}
