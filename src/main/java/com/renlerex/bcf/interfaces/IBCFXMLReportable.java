package com.renlerex.bcf.interfaces;

/**
 * Common type of the topics, viewpoints and comments exchanged through BCF.
 */
public interface IBCFXMLReportable
{
}
