/*
 * Turns a numeric knob position (the domain) into display text (the range), and back again, by
 * piecewise-linear interpolation between Node entries read from a Map element. The constructor
 * fills the node list and the domain bounds that KnobMapper relies on. mapDomain and mapRange walk
 * consecutive node pairs, interpolate, and snap the result to rStep or dStep counted from the
 * lower node of the pair. stepDomain moves in dStep increments until the displayed text changes,
 * and retrofit builds a two-node map from plain bounds and steps.
 */
package com.solvevex.gear;

import com.solvevex.facade.TeaDoc;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.ArrayList;

import org.w3c.dom.Element;

class KnobMapLinSeq extends KnobMap
    {
    /**
     * Nodes stay in document order, and interpolation pairs each node with the one before it in
     * this list, not in sorted order.
     */
    ArrayList<MapNode> _nodeList    = new ArrayList<MapNode>();
    double                      _domainStep     = 0.1;
    double                      _rangeStep      = 1.0;
    String                      _prefix         = "";
    String                      _suffix         = "";
    /**
     * Used both to print range values and to parse them back in mapRange, so its pattern governs
     * both directions.
     */
    DecimalFormat               _formatter;
    
    public KnobMapLinSeq(Element mapElem) throws MapError
        {
        if (mapElem.hasAttribute("prefix"))
            {
            _prefix = mapElem.getAttribute("prefix");
            }
        if (mapElem.hasAttribute("suffix"))
            {
            _suffix = mapElem.getAttribute("suffix");
            }
        if (mapElem.hasAttribute("format"))
            {
            try     {
                    _formatter = new DecimalFormat(mapElem.getAttribute("format"));
                    }
            catch   (Throwable e)
                    {
                    // An invalid DecimalFormat pattern raises IllegalArgumentException, which is
                    // reported here as a MapError.
                    throw new MapError(
                        "bad 'format' attribute\n" + e);
                    }
            }
        else    {
            _formatter = new DecimalFormat(KnobMap._numFormat);
            }
        if (mapElem.hasAttribute("dStep"))
            {
            _domainStep = str2double(mapElem.getAttribute("dStep"));
            }
        if (mapElem.hasAttribute("rStep"))
            {
            _rangeStep = str2double(mapElem.getAttribute("rStep"));
            }
        for (Element nodeElem : TeaDoc.elementSpan(mapElem, "Node"))
            {
            MapNode mn = new MapNode();
            mn.d = str2double(nodeElem.getAttribute("d"));
            mn.r = str2double(nodeElem.getAttribute("r"));
            if (nodeElem.hasAttribute("label"))
                {
                mn.label = nodeElem.getAttribute("label");
                }
            // A node missing a numeric d or r rejects the whole map, while label is optional.
            if      (mn.d == null || mn.r == null)
                    throw new MapError("malformed LinSeq map");
            // _dMin and _dMax stay null when the element has no Node children.
            if      (_dMin == null) _dMin = mn.d;
            else                    _dMin = Math.min(mn.d, _dMin);
            if      (_dMax == null) _dMax = mn.d;
            else                    _dMax = Math.max(mn.d, _dMax);
            _nodeList.add(mn);
            }
        }

    String formatDouble(double d)
        {
        return  _formatter.format(d);
        }

    Double parseString(String s)
        {
        if      (s == null) return  null;
        // Parsing with a ParsePosition does not throw: it yields null when no number starts the
        // string, and it ignores trailing text.
        Number  n = _formatter.parse(s, new ParsePosition(0));
        if      (n == null) return  null;
        return  n.doubleValue();
        }

    protected int domain2steps(double d, double base)
        {
        double  extent  = d - base;
        // Rounds to the nearest step with a bias of 0.49 step before truncating. With a step of
        // 0.1, an extent of 0.26 gives (0.26+0.049)/0.1 = 3.09, so 3 steps, and 0.24 gives 2.89,
        // so 2. The cast truncates toward zero, so negative extents round differently: -0.26 gives
        // -2.11, so -2.
        int     steps   = (int)((extent + 0.49*_domainStep) / _domainStep);
        return  steps;
        }

    protected double steps2domain(int steps, double base)
        {
        double  d = base + steps * _domainStep;
        return  d;
        }

    protected double alignDomain(double d, double base)
        {
        int     steps   = domain2steps(d, base);
        return  steps2domain(steps, base);
        }

    protected int range2steps(double r, double base)
        {
        double  extent  = r - base;
        int     steps   = (int)((extent + 0.49*_rangeStep) / _rangeStep);
        return  steps;
        }

    protected double steps2range(int steps, double base)
        {
        double  r1 = steps * _rangeStep;
        double  r2 = base + r1;
        return  r2;
        }

    protected double alignRange(double r, double base)
        {
        int     steps   = range2steps(r, base);
        return  steps2range(steps, base);
        }

    @Override String mapDomain(double d)
        {
        MapNode     mnA = null;

        for (MapNode mnB : _nodeList)
            {
            // Equality is decided on the seven-decimal strings, so values that differ only past
            // the seventh decimal match a node exactly.
            if      (doubleEquals(mnB.d, d))
                    {
                    // A node label replaces the whole text, without prefix or suffix.
                    if      (mnB.label != null)
                            return  mnB.label;
                    else    {
                            return  _prefix + formatDouble(mnB.r) + _suffix;
                            }
                    }
            // The first node only seeds the lower end of the first segment.
            if      (mnA == null)
                    {
                    mnA = mnB;
                    continue;
                    }
            if      (between(mnA.d, d, mnB.d))
                    {
                    // Example: nodes (0,0) and (1,100) with rStep 1 and d = 0.257 give 25.7. This
                    // snaps to (25.7+0.49)/1 = 26.19, so 26 steps from 0, shown as 26 between
                    // prefix and suffix.
                    double  r = linmap(d, mnA.d, mnB.d, mnA.r, mnB.r);
                    r = alignRange(r, mnA.r);
                    return  _prefix + formatDouble(r) + _suffix;
                    }
            else    {
                    mnA = mnB;
                    }
            }
        // Reached when d lies outside every segment, which lets KnobMapper try the next map.
        return  null;
        }
    
    @Override String stepRange(String R, int count)
        {
        // Range text is returned unchanged, so this map does no stepping in range terms.
        return  R;
        }
    
    @Override String stepDomain(double d1, int count)
        {
        double  d2  = d1 + count * _domainStep;

        // Widens the jump one dStep at a time in the direction of count until the shown text
        // differs from that of d1, or mapDomain gives null past the last node. Example: nodes
        // (0,0) and (1,1), dStep 0.1, rStep 1, and d1 0.2 showing 0. The candidates 0.3, 0.4 and
        // 0.5 still show 0, while 0.6 shows 1, so 1 is returned.
        if      (count != 0)
                {
                String  R1  = mapDomain(d1);
                int     i   = 1;
                while   (R1.equals(mapDomain(d2)))
                    d2  = d1 + (count + (i++) * Math.signum(count)) * _domainStep;
                }
        // Clamping comes after the search, so a jump past either end lands on that end node.
        if      (d2 > getDMax())        d2  = getDMax();
        if      (d2 < getDMin())        d2  = getDMin();
        return  mapDomain(d2);
        }

    @Override Double mapRange(String rangeValue)
        {
        String  R = rangeValue;
        // The label test below uses the original text, while numeric matching uses the text with
        // prefix and suffix removed.
        if      (R.startsWith(_prefix))
                R = R.substring(_prefix.length(), R.length());
        if      (R.endsWith(_suffix))
                R = R.substring(0, R.length() - _suffix.length());
        Double  r = parseString(R);
        MapNode mnA = null;

        for (MapNode mnB : _nodeList)
            {
            if      (mnB.label  != null 
                            && mnB.label.equals(rangeValue))
                            return  mnB.d;
            if      (mnA == null)
                    {
                    mnA = mnB;
                    continue;
                    }
            // Text that does not parse as a number can only match a node label, so the numeric
            // test is skipped for every segment.
            if      (r == null)
                    {
                    mnA = mnB;
                    continue;
                    }
            if      (between(mnA.r, r, mnB.r))
                    {
                    // Example: nodes (0,0) and (1,100), dStep 0.1 and text 26 give 0.26. This
                    // snaps to (0.26+0.049)/0.1 = 3.09, so 3 steps, about 0.3.
                    Double  d = linmap(r, mnA.r, mnB.r, mnA.d, mnB.d);
                    d = alignDomain(d, mnA.d);
                    return  d;
                    }
            else    {
                    mnA = mnB;
                    }
            }
        return  null;
        }

    /**
     * Wraps plain bounds and steps as a synthetic Map document with nodes (dMin,rMin) and
     * (dMax,rMax) and runs it through the constructor. The result has no prefix, suffix or labels
     * and uses the default number pattern.
     */
    public static KnobMap retrofit(double dMin, double dStep, double dMax, double rMin, double rStep, double rMax)
        {
        TeaDoc      tdoc    = new TeaDoc("Map");
        tdoc.setAttribute("dStep", double2str(dStep));
        tdoc.setAttribute("rStep", double2str(rStep));
        Element mnElem1 = tdoc.addTopElement("Node");
        mnElem1.setAttribute("d", double2str(dMin));
        mnElem1.setAttribute("r", double2str(rMin));
        Element mnElem2 = tdoc.addTopElement("Node");
        mnElem2.setAttribute("d", double2str(dMax));
        mnElem2.setAttribute("r", double2str(rMax));
        KnobMap     map = new KnobMapLinSeq(tdoc.getRoot());
        return      map;
        }

    }
