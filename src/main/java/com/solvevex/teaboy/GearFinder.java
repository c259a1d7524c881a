package com.solvevex.teaboy;

/**
 * Looks up gear by its ID string. The type of the returned object is left to the implementation.
 */
public interface GearFinder
{
    /** return the gear identified by the gearID argument.
     */
    Object findGear(String gearID);
}
