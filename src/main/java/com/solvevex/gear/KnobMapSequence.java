/*
 * Maps knob positions to a fixed list of text labels, one per Node element, adding an optional
 * prefix and suffix on output and stripping them on input. A position inside [dMin, dMax] shows
 * the label of the nearest node. Stepping moves through the list by index and clamps at both ends,
 * and reverse lookup needs an exact label match.
 */
package com.solvevex.gear;

import com.solvevex.facade.TeaDoc;

import java.util.ArrayList;

import org.w3c.dom.Element;

class KnobMapSequence extends KnobMap {
    ArrayList<MapNode>  _nodeList   = new ArrayList<MapNode>();
    String              _prefix     = "";
    String              _suffix     = "";

    public KnobMapSequence(Element mapElem) throws MapError {
        if (mapElem.hasAttribute("prefix")) {
            _prefix = mapElem.getAttribute("prefix");
        }
        if (mapElem.hasAttribute("suffix")) {
            _suffix = mapElem.getAttribute("suffix");
        }
        for (Element nodeElem : TeaDoc.elementSpan(mapElem, "Node")) {
            MapNode mn = new MapNode();
            mn.d     = str2double(nodeElem.getAttribute("d"));
            mn.label = nodeElem.getAttribute("label");
            // Every node needs a numeric d, and a bad one rejects the whole map.
            if   (mn.d == null || mn.label == null) {
                throw new MapError("malformed Sequence map");
            }
            if   (_dMin == null) _dMin = mn.d;
            else                 _dMin = Math.min(mn.d, _dMin);
            if   (_dMax == null) _dMax = mn.d;
            else                 _dMax = Math.max(mn.d, _dMax);
            _nodeList.add(mn);
        }
    }

    /**
     * Removes at most one leading prefix and one trailing suffix; an empty prefix or suffix leaves
     * the text as is.
     */
    private String stripLabel(String R) {
        if (R.startsWith(_prefix)) {
            R = R.substring(_prefix.length(), R.length());
        }
        if (R.endsWith(_suffix)) {
            R = R.substring(0, R.length() - _suffix.length());
        }
        return R;
    }

    private String formatLabel(String R) {
        return _prefix + stripLabel(R) + _suffix;
    }

    @Override String mapDomain(double d) {
        // Find the node closest to the input {d}
        if   (d < getDMin()) return null;
        if   (d > getDMax()) return null;
        MapNode best = null; double bestDistance = 0.0;
        for (MapNode mn : _nodeList) {
            double dist = Math.abs(d - mn.d);
            // The strict comparison keeps the earlier node on a tie: nodes at 0 and 1 with d = 0.5
            // yield the label of the node at 0.
            if      (best == null || dist < bestDistance) {
                    best = mn; bestDistance = dist;
            }
        }
        if   (best == null) return null;
        return formatLabel(best.label);
    }

    @Override String stepRange(String R, int notches) {
        // Steps run over list positions, not domain values, so spacing between node d values plays
        // no part.
        R = stripLabel(R); int count = _nodeList.size();
		int i; for (i = 0; i < count; i++) {
			MapNode mn = _nodeList.get(i);
			if   (R.equals(mn.label)) break;
	    }
	    // A label found in no node gives null.
	    if      (i >= count) return null;
	    i += notches;
	    // Clamps to the list ends: with three nodes, moving 5 notches from position 1 lands on
	    // position 2.
	    if      (i >= count) i = count - 1;
	    if      (i < 0) i = 0;
	    MapNode mn = _nodeList.get(i);
	    if      (mn == null) return null;
	    return  formatLabel(mn.label);
    }

    @Override String stepDomain(double d, int notches) {
        String R = mapDomain(d);
        if   (R == null) return null;
        return stepRange(R, notches);
    }

    @Override Double mapRange(String R) {
        R = stripLabel(R);
        for (MapNode mn : _nodeList) {
            if (R.equals(mn.label)) return  mn.d;
        }
        return null;
    }
}
