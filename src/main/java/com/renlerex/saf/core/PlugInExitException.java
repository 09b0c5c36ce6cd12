package com.renlerex.saf.core;

/**
 * Exception that the PlugInInterface.exit() throw when the plug-in is not ready to exit.
 */
public class PlugInExitException
    extends Exception
{
}
