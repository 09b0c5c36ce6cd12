package com.renlerex.sae.cad;

/**
 * Input of the CAD link that is no token of the message grammar (a stray character, an
 * unterminated string).
 */
public class TokenMgrError extends Error
{
    private static final long serialVersionUID = 1L;

    public TokenMgrError(String message)
    {
        super(message);
    }
}
