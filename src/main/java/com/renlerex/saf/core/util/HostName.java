package com.renlerex.saf.core.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Utility Class to get the name of the host the currently running JRE.
 *
 *
 */
public class HostName
{

    /**
     * Null means not yet resolved. Once set, the value is kept for the rest of the JVM's lifetime.
     */
    private static String hostName;


    /**
     * Get the host name of the computer JRE currently runs on. The result is cached so this methods
     * can be used often without a performance penalty. For Windows, the COMPUTERNAME environment
     * variable is read, for other systems the HOSTNAME environment variable. If no hostname can be
     * found, an InetAddress lookup is tried as last option.
     *
     * @return the host name, or <code>UNKNOWN</code> if no result could be found
     */
    public static String getHostName()
    {
        if( hostName == null )
        {
            // store the result for the application's lifetime
            String os = System.getProperty( "os.name" );
            hostName = null;
            String variableName = "HOSTNAME";
            // Any os.name containing "win" in any letter case selects COMPUTERNAME. For example,
            // "Windows 10" matches.
            if( os.toLowerCase().contains( "win" ) )
            {
                variableName = "COMPUTERNAME";
            }
            hostName = System.getenv().get( variableName );

            // the environment variable may be missing, so fall back to an InetAddress lookup
            if( hostName == null )
            {
                hostName = getHostNameFromInetAddress();

            }
            if( hostName == null )
            {
                hostName = "UNKNOWN";
            }

        }
        return hostName;
    }


    /**
     * Try to get the Host Name from the InetAddress class.
     *
     * @return the host name or null if not found.
     */
    static String getHostNameFromInetAddress()
    {
        try
        {
            InetAddress addr = InetAddress.getLocalHost();
            String name = addr.getHostName();
            if( name == null )
            {
                return null;
            }

            // strip the rest after the first point
            int pointIndex = name.indexOf( '.' );
            // For example, "build-01.example.com" becomes "build-01", and a name with no dot is
            // kept whole. Only this InetAddress path is shortened and lower-cased; environment
            // values are returned as they are.
            name = pointIndex >= 0 ? name.substring( 0, pointIndex ) : name;
            name = name.toLowerCase();

            return name;
        }
        catch( UnknownHostException e )
        {
            // A failed lookup is reported as null, so getHostName falls back to "UNKNOWN".
            e.printStackTrace();
        }
        return null;
    }
}
