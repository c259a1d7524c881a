/*
 * Process-wide holder for the program version string. It reads unknown until some code calls
 * setVersion, and each later call replaces the value.
 */
package com.solvevex.teaboy;

public class TeaboyVersion
{
    private static String s_version = "unknown";

    public static String getVersion()
    {
        return s_version;
    }
    public static void setVersion(String version)
    {
        s_version = version;
    }
}
