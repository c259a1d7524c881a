package com.solvevex.gear;

import com.solvevex.facade.ElementFacade;
import com.solvevex.facade.TeaDoc;

import org.w3c.dom.Element;

public class Preset extends ElementFacade {
  public static final String PRESET_TAG = "Preset";
  public static final String NAME_ATTR = "name";
  public static final String GID_ATTR = "gid";

  public Preset(Element elem) {
    super(elem, null);
  }

  /**
   * Creates a new document whose root element is "Preset", holding one "Unit" for the named gear:
   * the shape UnitDoc.loadPreset and the presets menu read.
   */
  public static Preset createPreset(String presetName, String gid, String gearName) {
    TeaDoc xml = new TeaDoc(PRESET_TAG);
    Preset preset = new Preset(xml.getRoot());
    preset.setName(presetName);
    preset.setGID(gid);
    TeaDoc.createNewElement(xml.getRoot(), "Unit").setAttribute("gear", gearName);
    return preset;
  }

  public String getName() {
    return get(NAME_ATTR);
  }

  public boolean setName(String name) {
    return set(NAME_ATTR, name);
  }

  public String getGID() {
    return get(GID_ATTR);
  }

  public boolean setGID(String gid) {
    return set(GID_ATTR, gid);
  }

  /** add a knob to the preset. */
  public void addKnob(Element elem) {
    // Deep-copies the element so the source stays untouched. The copy is then adopted into this
    // preset's document, because appending a node owned by another DOM document throws
    // WRONG_DOCUMENT_ERR.
    Element elem2 = (Element)elem.cloneNode(true);
    getElem().getOwnerDocument().adoptNode(elem2);
    TeaDoc.elementFirst(getElem(), "Unit").appendChild(elem2);
  }

}
