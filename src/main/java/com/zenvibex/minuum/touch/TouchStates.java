/*
 * Keeps the live touch traces in a HashMap keyed by pointer id, and creates, looks up and removes
 * them by that id. add replaces any trace already stored under the same id. values and iterator
 * expose the map's live view, not a copy.
 */
package com.zenvibex.minuum.touch;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TouchStates
{
  private Map touches = new HashMap();

  public TouchTrace add(int id)
  {
    TouchTrace trace = new TouchTrace(id);
    touches.put(id, trace);
    return trace;
  }

  /**
   * Removes by the trace's id, so it removes whichever trace currently holds that id, which may
   * not be this instance.
   */
  public TouchTrace remove(TouchTrace trace)
  {
    return remove(trace.getId());
  }

  public TouchTrace get(int id)
  {
    return (TouchTrace)touches.get(id);
  }

  public Collection values()
  {
    return touches.values();
  }

  public void clear()
  {
    touches.clear();
  }

  public TouchTrace remove(int id)
  {
    return (TouchTrace)touches.remove(id);
  }

  public int size()
  {
    return touches.size();
  }

  public Iterator iterator()
  {
    // Removing through this iterator removes the entry from the map.
    return touches.values().iterator();
  }
}
