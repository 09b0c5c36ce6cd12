package com.renlerex.constraints.construction;

import java.io.Serializable;

/**
 * One part of a space number format: its regular expression, a sample and whether it may be left
 * out.
 */
interface Token extends Serializable, Cloneable
{
    String getSymbol();

    String getSample();

    String getParsingSentence();

    boolean isOptional();

    void setOptional(boolean isOptional);

    Object clone() throws CloneNotSupportedException;
}
