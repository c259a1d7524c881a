package com.solvevex.gear;

import java.text.DecimalFormat;

abstract class KnobMap {
    Double          _dMin   = null;
    Double          _dMax   = null;
    /**
     * Keeps at most seven fraction digits, so 1.0/3 formats as "0.3333333".
     */
    final static String _numFormat = "#######.#######";

    Double getDMin()        {       return _dMin;       }
    Double getDMax()        {       return _dMax;       }

    static String double2str(double d)
        {
        DecimalFormat df = new DecimalFormat(_numFormat);
        return df.format(d);
        }

    /**
     * Parse failures, including null or empty input, yield null instead of throwing.
     */
    static Double str2double(String s)
        {
        Double      R   = null;

        try     {
                R = Double.parseDouble(s);
                }
        catch   (Exception e)
                {
                // unparseable input yields null
                }
        return  R;
        }

    // Return a displayable string for domain value {d}
    abstract String                 mapDomain(double d);
    
    // Return a displayable string for the value following {d}
    // by {steps} intervals.
    abstract String                 stepDomain(double d, int steps);

    // Return a Double for the range value {R}
    abstract Double                 mapRange(String R);

    // Return a rangeable string for the value following {R}
    // by {steps} intervals.
    abstract String                 stepRange(String R, int steps);

    /**
     * Inclusive on both ends, and the bounds may come in either order.
     */
    static boolean between(double r1, double r, double r2)
        {
        if      (r1 <= r && r <= r2)    return true;
        else if (r2 <= r && r <= r1)    return true;

        return false;
        }

    /**
     * Compares after rounding to seven decimals, so 0.1 + 0.2 equals 0.3 here.
     */
    static boolean doubleEquals(double d1, double d2)
        {
        String  s1  = double2str(d1);
        String  s2  = double2str(d2);

        return  s1.equals(s2);
        }

    /**
     * Extrapolates outside [d1, d2]; d1 == d2 divides by zero. Example: x=5 over 0..10 mapped to
     * 100..200 gives 150.
     */
    static double linmap(double x, double d1, double d2, double r1, double r2)
        {
        double  percent = (x - d1) / (d2 - d1);
        return  r1 + percent * (r2 - r1);
        }

    }
