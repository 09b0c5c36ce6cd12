/*
 * Asks the macOS application object, looked up only by reflection, to disable sudden termination
 * and to use the second declared QuitStrategy constant. On a VM that lacks those classes or
 * methods, the exception is printed and the call returns normally.
 */
package com.renlerex.saf.core.mac;

import java.lang.reflect.Method;

public final class MacApplication
{
    private MacApplication()
    {

    }

    public static void init()
    {
        try {
            Class<?> appClass   = Class.forName("com.apple.eawt.Application");
            Class<?> quitClass  = Class.forName("com.apple.eawt.QuitStrategy");
            Object[] quitValues = quitClass.getEnumConstants();

            Method getApp = appClass.getMethod("getApplication");
            Object app = getApp.invoke(null, (Object[])null);
            Class<?> appRuntimeClass = app.getClass();

            appRuntimeClass.getMethod("disableSuddenTermination").invoke(app, (Object[])null);
            appRuntimeClass.getMethod("setQuitStrategy", new Class[]{ quitClass }).invoke(app, quitValues[1]);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
