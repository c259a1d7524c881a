/*
 * Presents a SongEditPage's sheets as list items, asking the page for the count and each name
 * every time they are needed, so nothing is cached here.
 */
package com.solvevex.CalleLio;

import com.solvevex.util.Log;

import javax.swing.ListModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class DefaultSheetChooserModel implements ListModel {
  private SongEditPage _page;
  private EventListenerList _listeners = new EventListenerList();
  public DefaultSheetChooserModel(SongEditPage page) {
    _page = page;
  }

  public Object getElementAt(int index) {
    String title = _page.getSheetName(index);
    Log.println("index="+index+" title=["+title+"]");
    return title;
  }
  public int getSize() {
    return _page.getSheetCount();
  }
  public void addListDataListener(ListDataListener l) {
    _listeners.add(ListDataListener.class, l);
  }
  public void removeListDataListener(ListDataListener l) {
    _listeners.remove(ListDataListener.class, l);
  }

  /**
   * Whatever type is passed, listeners are sent contentsChanged.
   */
  private void fireListDataEvent(Object source,int type,int index0,int index1) {
    ListDataEvent lde;
    lde = new ListDataEvent(source,type,index0,index1);
    Object[] list = _listeners.getListenerList();
    for (int i = list.length - 2; i >= 0; i -= 2) {
      if (list[i] == ListDataListener.class) {
        ((ListDataListener) list[i + 1]).contentsChanged(lde);
      }
    }
  }
}
