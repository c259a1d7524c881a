package com.solvevex.util;

import java.util.HashMap;

// A convenience subclass of HashMap that uses string keys and values
class StringMap extends HashMap<String, String>
{
   StringMap()
   {
      super();
   }

   StringMap(StringMap orig)
   {
      // Copies the entries, so later changes to either map do not show in the other.
      super(orig);
   }

}
