/*
 * Holds an ordered list of KnobMaps, built from Map elements by their type attribute or added
 * directly, and sends each query to the first map that gives a non-null answer. stepDomain also
 * crosses gaps between maps by jumping to the nearest map ahead in the step direction.
 */
package com.solvevex.gear;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class KnobMapper {
    ArrayList<KnobMap>  _maps   = new ArrayList<KnobMap>();
    
    public boolean add(KnobMap map) {
        _maps.add(map); return true;
    }

    /**
     * Only the types linseq and sequence are known; a missing type attribute reads as empty text
     * and also raises MapError.
     */
    public boolean add(Element mapElem) throws MapError {
	    String	type = mapElem.getAttribute("type");
	    KnobMap map0;
	    if      (type.equals("linseq")) {
		        map0 = new KnobMapLinSeq(mapElem);
	    }
		else if (type.equals("sequence")) {
			    map0 = new KnobMapSequence(mapElem);
		}
	    else    throw new MapError("Bad <Map> type.");
	    return  add(map0);
    }

    /**
     * List order decides which map wins where several maps cover a value.
     */
    private KnobMap findDomainMap(double x) {
        for (KnobMap map : _maps) {
		    if      (map.mapDomain(x) != null)
			        return  map;
		}
		return  null;
    }

    private KnobMap findRangeMap(String R) {
        for (KnobMap map : _maps) {
		    if      (map.mapRange(R) != null)
			        return  map;
		}
		return  null;
    }

    public String mapDomain(double d) {
        KnobMap map = findDomainMap(d);
        if      (map == null) return null;
        return  map.mapDomain(d);
    }

    /**
     * A map containing d handles the step unless d sits on its edge in the step direction. Other
     * maps lying ahead are ranked by the gap from d to their near edge, and the winner's first or
     * last value is returned; on equal gaps the later map wins. Example: maps over [0,1] and
     * [2,3], d = 1, steps 1: the first is skipped at its edge and the second is 1 away, so its
     * value at 2 is returned.
     */
    public String stepDomain(double d, int steps) {
        KnobMap best = null; double bestDistance = 0;
		for (KnobMap map : _maps) {
		  String R = map.mapDomain(d);
		  if (R != null) {
			  if (steps > 0 && KnobMap.doubleEquals(d, map.getDMax())) continue;
	          if (steps < 0 && KnobMap.doubleEquals(d, map.getDMin())) continue;
		      return map.stepDomain(d, steps);
		  }
	      double dist = 0;
	      if (steps >= 0) {
	          if (d > map.getDMax()) continue;
	          dist = map.getDMin() - d;
	      }
	      if (steps < 0) {
	          if (d < map.getDMin()) continue;
	          dist = d - map.getDMax();
	      }
	      if (best == null || dist <= bestDistance) {
	          best = map; bestDistance = dist;
	      }
	    }
	    if (best == null) return null;
	    if (steps >= 0) return best.mapDomain(best.getDMin());
	    if (steps < 0)  return best.mapDomain(best.getDMax());
	    return null;
    }

    public Double mapRange(String r) {
        KnobMap map = findRangeMap(r);
        if      (map == null) return null;
        return  map.mapRange(r);
    }

    public String stepRange(String R, int steps) {
        // Range text is returned unchanged.
        return  R;
    }
}
