package com.renlerex.saf.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Reads key=value path settings from a file; a shared instance serves the static lookup methods.
 */
public class ApplicationPaths
    {
    private Properties pathProperties = new Properties();
    private static ApplicationPaths sharedInstance;

    public ApplicationPaths(File aPropertyFile)
        {
        BufferedReader reader = null;
        try
            {
            reader = new BufferedReader(new FileReader(aPropertyFile));
            String line;
            while ((line = reader.readLine()) != null)
                {
                // Only lines whose first character is '#' are skipped; a '#' after leading spaces
                // is read as a key.
                if (line.startsWith("#")) // Comment
                    continue;
                // Only the first two tokens are used, and empty tokens are skipped: "a=b=c" stores
                // "b" under "a", while "=x" and lines without '=' store nothing.
                StringTokenizer tokens = new StringTokenizer(line, "=");
                String key = null;
                String value = null;
                if (tokens.hasMoreElements())
                    key = tokens.nextToken().trim();
                if (tokens.hasMoreElements())
                    {
                    value = tokens.nextToken().trim();
                    }
                // A repeated key keeps the value of its last line.
                if (key != null && value != null)
                    pathProperties.put(key, value);
                }
            }
        catch (FileNotFoundException e)
            {
            // A missing or unreadable file leaves the properties empty or partial; construction
            // still succeeds.
            e.printStackTrace();
            }
        catch (IOException e)
            {
            e.printStackTrace();
            }
        finally
            {
            if (reader != null)
                {
                try
                    {
                    reader.close();
                    }
                catch (IOException e)
                    {
                    e.printStackTrace();
                    }
                }
            }
        }

    /**
     * Gets a path of proper type.
     * 
     * @param aPropertyName
     *            a String value representing a property constant, defined by
     *            this implementation.
     * @return a String value representing a valid file system path
     */
    public String getPath(String aPropertyName)
        {
        return pathProperties != null ? pathProperties.getProperty(aPropertyName, null) : null;
        }

    /**
     * Lists all properties known to this object. These values are returned by 
     * {@link #getPath(String)} as they currently are, matching keys returned by
     * this method.
     * 
     * @return the lookup keys for property values
     */
    public Set<Object> keySet()
        {
        // Returns the live key set of the properties, not a copy.
        return pathProperties != null ? pathProperties.keySet() : Collections.emptySet();
        }
    
    /**
     * Initializes the application to read paths from given file
     * 
     * @param aPathFilePath the path of property file containing the path keys and values
     */
    public static void initialize(String aPathFilePath)
        {
        ApplicationPaths paths = new ApplicationPaths(new File(aPathFilePath));
        // The properties field is set at construction and never reassigned, so this always
        // replaces the shared instance, even when the file could not be read.
        if (paths.pathProperties != null)
            sharedInstance = paths;
        }
    
    /**
     * Gets a path of given type from the shared application-wide ApplicationPaths-instance
     * 
     * @param aPropertyName
     *            a String value representing a property constant, specific to
     *            the application
     * @return a String value representing a valid file system path
     *         or aDefaultValue if the correct value is not found.
     */
    public static String getPath(String aPropertyName, String aDefaultValue)
        {
        // Without initialize, every lookup returns aDefaultValue.
        String path = null;
        if (sharedInstance != null)
            {
            path = sharedInstance.getPath(aPropertyName);
            if (path == null)
                {
                path = aDefaultValue;
                }
            }
        return path == null ? aDefaultValue : path;
        }
    }
