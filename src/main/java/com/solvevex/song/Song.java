package com.solvevex.song;

import com.solvevex.facade.EFFolder;
import com.solvevex.facade.InfoBag;
import com.solvevex.facade.TeaDoc;
import com.solvevex.gear.Gear;
import com.solvevex.gear.UnitDoc;
import com.solvevex.gear.UnitEvent;
import com.solvevex.gear.UnitListener;
import com.solvevex.gear.UnitValues;
import com.solvevex.repository.GearDescription;
import com.solvevex.teaboy.GearFinder;
import com.solvevex.teaboy.SongXML;
import com.solvevex.util.Debug;
import com.solvevex.util.Log;

import java.awt.Image;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import javax.swing.event.EventListenerList;
import javax.swing.undo.UndoableEdit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * NO-MODEL-VIEW-CONTROLLER-HERE
 * JUST AN EXTENDED XML FACADE
 * main logic class
 */

public class Song implements UnitListener {
/**
 * consists of an XML document and a list of units
 */

//---------------------------------------------------------------xml document
  private TeaDoc _tdoc;
  private SongXML _values;
//--------------------------xml document parts
  private Image _logo = null;          // embedded image
  private Element _gearClipboard = null; // used by copy/paste operations
//---------------------------------------------------------------end xml document

  private GearFinder _gearFinder;

  private String _songId  = null;      // uniquely identifies song
  private String _version = null;      // song version
  private com.solvevex.CalleLio.SongEdit _songEdit; // GUI
  private String _songName = null;

  protected InfoObservable _infoObservable = new InfoObservable();/* Observable fires
                                                                   * notifyObservers */
  protected ArrayList<UnitDoc> _unitList = new ArrayList<UnitDoc>();  // list of gear-units
  private String _selectedUnit = null;

  private EventListenerList _listeners = new EventListenerList();
  private boolean _modified = false; // was changed since last save

  public Song ( String version, GearFinder gearFinder ) {
    _gearFinder = gearFinder;
    Log.println("Song::()");

    // this is the XML of the song, TeaDoc is an XML document
    _tdoc = new TeaDoc( "Song" );

    // define the XML document values
    _values = new SongXML( _tdoc.getRoot() );

    // version number is set once here
    _values.set( "version", version );

    // this is just a preconfigured set of elements
    _tdoc.addTopElement( "Info" );
    // Makes sure the Rack element and its Root folder exist, so getRack on a new song finds a
    // folder.
    rackInit();
  }

  public void destroy () {
    Log.println("------------ Song::destroy()");
    // destroy all loaded units
    for (UnitDoc unit : _unitList) {
      unit.removeUnitListener(this);
      unit.destroy();
    }
    _unitList.clear();
    // The unit list and the observable are null from here on, so the song must not be used after
    // destroy.
    _unitList = null;

    _infoObservable = null;
  }

  @Override
  public Song clone () {
    // The constructor builds a new document that is replaced at once; only the version attribute
    // carries over this way. Id, name, version string, GUI link and clipboard are not copied.
    Song song2 = new Song ( _tdoc.getAttribute( "version" ), _gearFinder );
    TeaDoc tdoc2 = _tdoc.clone();
    song2._values = new SongXML( tdoc2.getRoot() );
    // Rebuilds the clone's units from the copied document. The clone has no listeners yet, so the
    // add and edit events this fires reach nobody.
    song2.setValueXML( tdoc2 );
    song2._logo = _logo;  // WARNING: shallow copy -- both songs use the same image

    return song2;
  }

// set logo
  public void setLogo ( Image image ) {
    _logo = image;
    // Observers get the Image as the argument, while setInfo passes the key string, so observers
    // must tell them apart by type.
    _infoObservable.notifyEveryone( _logo );
  }

// return logo
  public Image getLogo () {
    return _logo;
  }

  public void setSongId ( String id ) {
    _songId = id;
  }

  public String getSongId () {
    return _songId;
  }

  public void setSongVersion ( String version ) {
    _version = version;
  }

  public String getSongVersion () {
    return _version;
  }

  public void setSongName ( String name ) {
    _songName = name;
  }

  public String getSongName () {
    return _songName;
  }

  public void doCopyUnit ( String unitName ) {
    Log.println("############# copy " + unitName);
    UnitDoc unit = getUnit( unitName );
    // unitName must name an existing unit; getUnit returns null otherwise.
    _gearClipboard = unit.getValueXML();
  }

  public void doPasteUnit ( String unitName ) {
    Log.println("############ paste " + unitName);
    UnitDoc unit = getUnit( unitName );
    // Pasting with an empty clipboard does nothing, but the unit must still exist.
    if ( _gearClipboard != null ) unit.setValueXML_knobs( _gearClipboard );
  }

  public void doSave() {
    fireSongSaveEvent();
  }

// SHOULD BE INTERNAL TO XML CLASS
  public String encode ( String value ) {
    String nv = value;

    // only encode if no chars are already translated
    if ( !nv.contains( "&amp;" ) && !nv.contains( "&apos;" ) && !nv.contains( "&quot;" )) {
      // need to handle __FIRST__
      nv = nv.replace( "&", "&amp;" );  // DO NOT INVERT ORDER
      nv = nv.replace( "'", "&apos;" );
      nv = nv.replace( "\"", "&quot;" );
    }
    return nv;
  }

  public String decode ( String value ) {
    String nv = value;
    nv = nv.replace( "&apos;", "'" );  // DO NOT INVERT ORDER
    nv = nv.replace( "&quot;", "\"" );
    // The ampersand must go last: "&amp;apos;" decodes to "&apos;", not to "'".
    nv = nv.replace( "&amp;", "&" );
    return nv;
  }

  public String getInfo ( String key ) {  // get named parameter from the Info element
    Element info = _tdoc.findElement( "Info" );
    return info.getAttribute( key );
  }

  public void setInfo ( String key, String value ) {
    Element info = _tdoc.findElement( "Info" );
    String oldValue = info.getAttribute( key );
    Log.println("(" + key + ") <-- [" + value + "]" );
    // value must not be null. Observers are notified even when the value did not change.
    if ( ! value.equals( oldValue ) ) setModified( true );
    info.setAttribute( key, value );
    _infoObservable.notifyEveryone( key );
  }

  public void addInfoObserver( Observer o ) {
    _infoObservable.addObserver( o );
  }

  public void removeInfoObserver( Observer o ) {
    _infoObservable.deleteObserver( o );
  }

// link to the GUI
  public void setSongEdit ( com.solvevex.CalleLio.SongEdit songEdit ) {
    _songEdit = songEdit;
  }

  public com.solvevex.CalleLio.SongEdit getSongEdit () {
    return _songEdit;
  }

/**
 * notifies observers of song info changes
 */
  class InfoObservable extends Observable {
    public void notifyEveryone ( Object key ) {
      // Observable.notifyObservers does nothing unless setChanged was called first.
      setChanged();
      notifyObservers( key );
    }
  }

// return number of units in the rack
  public int getUnitCount () {
    return _unitList.size();
  }

// return a unit, given the index
  public UnitDoc getUnit ( int i ) {
    return _unitList.get( i );
  }

// return a unit, given the name
  public UnitDoc getUnit (String name ) {
    // Returns null for a null or unknown name. If names repeat, the first unit in list order wins.
    if ( name == null ) return null;
    for (UnitDoc unit : _unitList) {
      if ( name.equals( unit.getUnitName() ) ) return unit;
    }
    Log.println("return NULL!!!!!");
    return null;
  }

// return list of units
  public ArrayList<UnitDoc> getUnits () {
    // This is the live list; changing it bypasses the rack, the document and the listeners.
    return _unitList;
  }

  /**
   * add new unit computed description
   *
   * get id from ATTRIBUTE "id" if present,
   *    IF NOT GET INTERNAL GID
   *    UNLESS PRESENT GET _DEPRECATED_ ATTRIBUTE "gear"
   */
  public UnitDoc addUnit ( GearDescription desc, String unitName ) {
    // The Unit element is appended before the gear lookup. If no gear is found, null is returned
    // and the element stays in the document.
    Element unitElem = _tdoc.addTopElement( "Unit" );
    if ( Debug.isEnabled() )
         Debug.showInfoMsg("id=["+desc.getID()+"]");
    if ( Debug.isEnabled() ) {
      if ( ! desc.checkID() ) {
        Thread.dumpStack();
        Debug.showInfoMsg("ID attribute missing for gear ["+desc.getID()+"]" );
      }
    }
    UnitValues unitValues = new UnitValues( unitElem );
    unitValues.setName( unitName );
    unitValues.setGear( desc.getName() );       // DEPRECATE THIS
    // GID:
    unitValues.setGID( desc.getGID() );
    unitValues.setSite( desc.getSiteName() );
    // originator attributes
    unitValues.setNumID( desc.getNumID() );
    return addUnit( unitValues );
  }

// add a new unit, given XML values
  private UnitDoc addUnit ( UnitValues unitValues ) {  // ALWAYS GENERATE AN EDITEVENT
    // Always records an undo edit. Undo and redo call addUnitInternal with false instead.
    return addUnitInternal( unitValues, true );  // true -> regular operation
  }

// add a new unit, given XML values -- internal
  public UnitDoc addUnitInternal ( UnitValues unitValues,  // original
                                   boolean normal ) {

    // value DOC element, we have to copy it!!
    Element root = unitValues.getElem();

    // values from another document are copied into this song's document
    Document doc = root.getOwnerDocument();
    // Values from another document, such as an undo snapshot, are deep-cloned into this song's
    // root so they are saved with the song. Elements already in this document are used in place.
    if (doc != _tdoc.getDocument()) {
      Element root2 = (Element) root.cloneNode(true);
      _tdoc.getDocument().adoptNode(root2);
      _tdoc.getRoot().appendChild(root2);
      unitValues = new UnitValues( root2 );
    }

    // Id lookup order: numeric id, then GID, then the deprecated gear name.
    String id = unitValues.getNumID();
    if (id == null) id = unitValues.getGID();
    if (id == null) {
      Log.println("ID attribute missing for gear ["+ unitValues.getName() +"]");
      if (Debug.isEnabled()) {
        Debug.showInfoMsg("ID attribute missing for gear ["+ unitValues.getName() +"]");
      }
      id = unitValues.getGear();
    }
    Gear gear = (Gear) _gearFinder.findGear( id );
    // An unknown gear leaves the song unmodified: nothing is listed, racked or announced.
    if ( gear == null ) {
      return null;
    }

    // add a unit, given the gear desc
    String gid = gear.getGID();
    if (gid == null) {
      gid = gear.getID();
    }

    unitValues.setGID(gid);
    unitValues.setVersion( gear.getVersion() );
    UnitDoc unit = new UnitDoc( gear, unitValues );
    if ( unit == null ) return null;

    // The unit is listed and racked before listeners hear of it, so they can find it by name.
    _unitList.add( unit );
    rackAdd( unit );
    setModified(true);
    unit.addUnitListener(this); // listening for changes to the unit itself
    fireUnitAdded( unit.getUnitName() ); // call listeners of the songs

    // record this action in the undo list
    if (normal) {
        SongEditUnitAdd sed = new SongEditUnitAdd( this, unit );
      fireEditEvent( sed );
    }
    return unit;
  }

  public boolean removeUnit ( String unitName ) { // external
    return removeUnitInternal( unitName, true ); // true -> regular operation
  }

  public boolean removeUnitInternal ( String unitName, boolean normal ) {
    UnitDoc unit = getUnit( unitName );
    if ( unit == null ) return false;
    unit.removeUnitListener(this); // no longer listening to the unit

    // Listeners are told before the unit leaves the document and the list, so they can still look
    // it up.
    fireUnitDeleted( unit.getUnitName() );  // notify song listeners
    _tdoc.removeElement( "Unit", "name", unit.getUnitName() );

    _unitList.remove( unit );
    rackRemove( unit );
    setModified(true);

    if (normal) {
      SongEditUnitRemove sed = new SongEditUnitRemove( this, unit );
      fireEditEvent( sed );
    }
    // Deselecting is recorded only for a normal removal, not while an undo or redo runs.
    if ( unitName.equals( _selectedUnit ) ) selectUnitInternal( null, normal );

    return true;
  }

// change unit name
  public boolean renameUnit ( String oldName, String newName ) {
    return renameUnitInternal( oldName, newName, true );
  }

// change unit name -- with extra param
  public boolean renameUnitInternal ( String oldName, String newName, boolean normal ) {
    UnitDoc unit = getUnit( oldName );
    if ( unit == null ) return false;
    unit.setUnitName( newName );
    // The selection follows the rename.
    if (oldName.equals(_selectedUnit)) _selectedUnit = newName;
    // The unit is renamed even when its rack entry is missing; the result only reports the rack
    // update.
    boolean err = rackRename( oldName, newName );

    if (normal) {
      SongEditUnitRename sed = new SongEditUnitRename( this, oldName, newName );
      fireEditEvent( sed );
    }
    return err;
  }

// change selected unit
  public boolean selectUnit( String nextUnitName ) {
    return selectUnitInternal( nextUnitName, true );
  }

// change selected unit -- with extra param
  public boolean selectUnitInternal ( String nextUnitName, boolean normal ) {
    if ( nextUnitName != null ) {
      UnitDoc unit = getUnit( nextUnitName );
      if ( unit == null ) return false;
      // Stores the unit's own name. A null name clears the selection; an unknown name changes
      // nothing and returns false.
      nextUnitName = unit.getUnitName();
    }
    String prevUnitName = _selectedUnit;
    _selectedUnit = nextUnitName;
    fireUnitSelected( nextUnitName );

    if (normal) {
      SongEditUnitSelect sed = new SongEditUnitSelect( this, prevUnitName, nextUnitName );
      fireEditEvent(sed);
    }
    return true;
  }

  public boolean unitSetKnobValue( String unitName, String knobName, String value ) {
    UnitDoc unit = getUnit( unitName );
    if ( unit == null ) return false;
    return unit.setKnobValue( knobName, value );
  }

  public Element getRack () {
    // rackInit creates any missing Rack or Root folder, so the first Folder is the root folder.
    Element elem = rackInit();
    elem = TeaDoc.elementFirst( elem, "Folder" );
    return elem;
  }

  private Element rackInit () {
    Element rackRoot = _tdoc.findElement( "Rack" );
    if (rackRoot == null) {
      rackRoot = _tdoc.addTopElement( "Rack" ); // create new 'Rack' element
    }
    Element elem = TeaDoc.elementFirst(rackRoot, "Folder");
    if (elem == null) {
      EFFolder.createFolder(rackRoot, "Root");
    }
    return rackRoot;
  }

  public String rackFirst () {
    Element elem = getRack();
    if ( elem == null ) return null;
    Iterator iterator = TeaDoc.elementAll( elem, "RackUnit" ).iterator();
    if ( iterator.hasNext() ) {
      Element leafElem = (Element) iterator.next();
      return leafElem.getAttribute( "name" );
    }
    return null;
  }

  public Element rackFind ( String unitName ) {
    Element elem = getRack();
    if ( elem == null ) return null;
    return TeaDoc.findElementBelow( elem, "RackUnit", "name", unitName );
  }

  private boolean rackAdd ( UnitDoc unit ) {
    // scan for duplicate element with the same UNIT_NAME
    Element elem = getRack();
    String unitName = unit.getUnitName();
    // A name already in the rack is not added twice. New entries are appended to the end of the
    // root folder.
    Element leafElem = rackFind( unitName );
    if ( leafElem == null ) {
      leafElem = _tdoc.createElement( "RackUnit" );
      leafElem.setAttribute( "name", unitName );
      elem.appendChild( leafElem );
    }
    return true;
  }

  private boolean rackRemove ( UnitDoc unit ) {
    Element elem = getRack();
    if ( elem == null ) return false; // THIS ISN'T AN ERROR

    return TeaDoc.removeElement( elem, "RackUnit", "name", unit.getUnitName() );
  }

  private boolean rackRename ( String oldName, String newName ) {
    Element elem = rackFind( oldName );
    if ( elem == null ) {
      Log.println("couldn't find ["+oldName+"]");
      return false;
    }
    elem.setAttribute( "name", newName );
    // Listeners get the new name.
    fireUnitChanged( newName );
    return true;
  }

  public String rackGetUnitAttribute ( String unitName, String key ) {
    Element elem = rackFind( unitName );
    if ( elem == null ) {
      Log.println("couldn't find ["+unitName+"]");
      return null;
    }
    return elem.getAttribute(key);
  }

  public void rackSetUnitAttribute ( String unitName, String key, String value ) {
    Log.println("unit=" + unitName + " " + key + "=" + value);
    Element elem = rackFind( unitName );
    if ( elem == null ) {
      Log.println("couldn't find ["+unitName+"]");
      return ;
    }
    elem.setAttribute( key, value );
    fireUnitChanged( unitName );
  }

/**
 * UnitListener interface
 * Units call these to notify the Song of changes
 */
  @Override
  public void unitEnabled (UnitEvent ue, boolean isEnabled) {
    Log.println(ue.getUnitName());
    fireUnitChanged(ue.getUnitName());
  }

  @Override
  public void unitModified (UnitEvent ue) {
    Log.println(ue.getUnitName());
    // setSongEdit must have been called before any unit reports a modification.
    _songEdit.refreshUnits();
    fireUnitChanged( ue.getUnitName() );
  }

  @Override
  public void unitSaved (UnitEvent ue) {
    Log.println(ue.getUnitName());
    fireUnitChanged( ue.getUnitName() );
  }

  @Override
  public void unitValue (UnitEvent ue, String knobName, String oldValue, String newValue) {
    // Knob changes only produce undo edits here; no unitChanged is fired.
    UndoableEdit ed = new SongEditUnitValue ( this, ue.getUnitName(), knobName, oldValue, newValue );
    fireEditEvent( ed );
  }

  @Override
  public void unitAlerted (UnitEvent ue, boolean isAlerted) {
    Log.println(ue.getUnitName());
    fireUnitChanged( ue.getUnitName() );
  }

  public boolean hasConsole () {
    // Unlike getConsole, this only tests for the element and never creates it.
    Element elem = _tdoc.findElement( "Console" );
    if ( elem != null ) return true;
    return false;
  }

  public Element getConsole () {
    Element elem = _tdoc.findElement( "Console" );
    if ( elem == null ) elem = consoleInit();
    return elem;
  }

  private Element consoleInit () {
    Element elem = _tdoc.findElement( "Console" );
    if ( elem == null ) {
      elem = _tdoc.addTopElement( "Console" );
      elem.setAttribute( "name", "Console" );
    }
    return elem;
  }

  public Element getConsoleRows () {
    Element elem = _tdoc.findElement( "ConsoleRows" );
    if ( elem == null ) elem = consoleRowsInit();
    return elem;
  }

  private Element consoleRowsInit () {
    Element elem = _tdoc.findElement( "ConsoleRows" );
    if ( elem == null ) {
      elem = _tdoc.addTopElement( "ConsoleRows" );
      elem.setAttribute( "name", "ConsoleRows" );
    }
    return elem;
  }

  public boolean hasPatches () {
    Element elem = _tdoc.findElement( "PatchGroup" );
    if ( elem != null ) return true;
    return false;
  }

  public InfoBag getPatches ( int index ) { // get one patch description
    Element root = _tdoc.findElement( "PatchGroup" );
    // Reading a patch creates an empty PatchGroup if none exists. With 2 patches, index 2 logs and
    // returns null; a negative index throws from ArrayList.
    if ( root == null ) root = patchesInit();

    ArrayList<Element> patchesList = TeaDoc.elementSpan( root, "Patches" );

    if ( index >= patchesList.size() ) {
      Log.println("Unknown patch, #" + index + " (" + patchesList.size() + "max)");
      return null;
    }

    Element elem = patchesList.get( index );
    return new InfoBag( elem );
  }

  private Element patchesInit () {
    Element elem = _tdoc.findElement( "PatchGroup" );
    if ( elem == null ) {
      Log.println("Adding patches!");
      elem = _tdoc.addTopElement( "PatchGroup" );
      elem.setAttribute( "name", "Patchlist" );
    }
    return elem;
  }

  public Element patchesAdd () {
    Element root = patchesInit();
    Element elem = TeaDoc.createNewElement( root, "Patches" );
    elem.setAttribute( "name", "Patchlist" );
    return elem;
  }

  public boolean patchesRemove ( int index ) {
    Element root = _tdoc.findElement( "PatchGroup" );
    if ( root == null ) root = patchesInit();
    ArrayList<Element> patchesList = TeaDoc.elementSpan( root, "Patches" );

    if ( index >= patchesList.size() ) {
      Log.println("Unknown patch, #" + index + " (" + patchesList.size() + "max)");
      return false;
    }
    Element elem = patchesList.get( index );
    root.removeChild( elem );
    return true;
  }

  public int patchesCount () {
    Element root = _tdoc.findElement( "PatchGroup" );
    // Counting also creates PatchGroup when it is absent, so it changes the document.
    if ( root == null ) root = patchesInit();
    ArrayList<Element> patchesList = TeaDoc.elementSpan( root, "Patches" );
    return patchesList.size();
  }

/**
 * modified flag: clearing it also clears the flag of every unit
 */
  public void setModified ( boolean state ) {
    _modified = state;
    // Setting true leaves the units alone; only clearing resets every unit's flag.
    if (_modified) return;  // just set it... don't go through units
    // if no longer modified, clear modification state of all units
    for (UnitDoc unit : _unitList) {
      unit.setModified( false );
    }
  }

  public boolean isModified () {
    // The song counts as modified if it or any unit is modified.
    if ( _modified ) return _modified;
    for (UnitDoc unit : _unitList) {
      if ( unit.isModified() ) return true; /* song marked modified because one
                                             * of more units modified */
    }
    return false;
  }

  public boolean getValueXML( OutputStream ostream ) {
    return _tdoc.write( ostream );
  }

  public TeaDoc getValueXML() {
    return _tdoc;
  }

  public void doDebug() {
    Log.println("+++++++++++++++++++++++++++++++++++++++++++++");
    _tdoc.write( System.out );
    Log.println("---------------------------------------------");
  }

  /**
   * this is called by Open after creating a new document and parsing it.
   * _tdoc gets replaced by that document.
   * @param tdoc <Song> document
   * @return true
   */
  public boolean setValueXML( TeaDoc tdoc ) { // open or close

    _tdoc = tdoc;
    // the old units stop reporting to this song
    for (UnitDoc unit : _unitList) unit.removeUnitListener(this);
    _unitList.clear();
    Log.println("opening...");

    _tdoc.getRoot(); // <song> document

    // prepare to add units
    boolean rackEmpty = ( getRack() == null );

    // read in the units of the song document
    for (Element unitElem : _tdoc.getElementsByTagName("Unit")) {
      Log.println("unit=["+unitElem.getAttribute( "name" )+"]");

      // Each Unit element is already in this document, so no copy is made. Every load fires
      // unitAdded and an edit event per unit, and units with unknown gear are left out of the
      // list.
      addUnit( new UnitValues( unitElem ) );
    }

    Log.println("tdoc.write...");

    // dirty flag needs to be cleared again after opening
    setModified(false);
    Log.println("modified false -- Clear the undo list?");

    return true;
  }

  public boolean setValueXML( String istream ) {
    // On a read error, false is returned before the unit list is rebuilt.
    if ( ! _tdoc.readString(istream) ) {
      Log.println("istream read error" );
      return false;
    }
    return setValueXML( _tdoc );
  }

  public boolean setValueXML( InputStream istream ) {
    if ( ! _tdoc.readStream( istream ) ) {
      Log.println("istream read error" );
      return false;
    }
    return setValueXML( _tdoc );
  }

  /*
   * register a listener to this song
   */
  public void addSongListener ( SongListener l ) {
    _listeners.add( SongListener.class, l );
  }

  public void removeSongListener ( SongListener l ) {
    _listeners.remove( SongListener.class, l );
  }

  /*
   * call listeners to the specified song, call unitAdded
   */
  private void fireUnitAdded ( String unitName ) {
    SongEvent se = new SongEvent( this, unitName );  // no undo
    // Guaranteed to return a nonnull array.
    Object[] list = _listeners.getListenerList();
    // process the listeners last to first, notifying those
    // that are interested in this event
    for ( int i = list.length - 2; i >= 0; i -= 2 ) {
      // EventListenerList stores (class, listener) pairs, hence the step of 2 from length - 2; the
      // newest listener is called first.
      if (list[i] == SongListener.class) {
        ((SongListener) list[i+1]).unitAdded( se );
      }
    }
  }

  private void fireUnitDeleted ( String unitName ) {
    SongEvent se = new SongEvent( this, unitName );  // no undo
    // Guaranteed to return a nonnull array.
    Object[] list = _listeners.getListenerList();
    // process the listeners last to first, notifying those
    // that are interested in this event
    for ( int i = list.length - 2; i >= 0; i -= 2 ) {
      if (list[i] == SongListener.class) {
        ((SongListener) list[i+1]).unitDeleted( se );
      }
    }
  }

  private void fireUnitSelected ( String unitName ) {
    SongEvent se = new SongEvent( this, unitName );  // no undo
    // Guaranteed to return a nonnull array.
    Object[] list = _listeners.getListenerList();
    // process the listeners last to first, notifying those
    // that are interested in this event
    for ( int i = list.length - 2; i >= 0; i -= 2 ) {
      if (list[i] == SongListener.class) {
        ((SongListener) list[i+1]).unitSelected( se );
      }
    }
  }

  private void fireUnitChanged ( String unitName ) {
    SongEvent se = new SongEvent( this, unitName );  // no undo
    // Guaranteed to return a nonnull array.
    Object[] list = _listeners.getListenerList();
    // process the listeners last to first, notifying those
    // that are interested in this event
    for ( int i = list.length - 2; i >= 0; i -= 2 ) {
      if (list[i] == SongListener.class) {
        ((SongListener) list[i+1]).unitChanged( se );
      }
    }
  }

  private void fireEditEvent ( UndoableEdit ed ) {
    // Guaranteed to return a nonnull array.
    Object[] list = _listeners.getListenerList();
    // process the listeners last to first, notifying those
    // that are interested in this event
    for ( int i = list.length - 2; i >= 0; i -= 2 ) {
      if ( list[i] == SongListener.class ) {
        ( (SongListener) list[i + 1] ).songEdited( ed );
      }
    }
  }

  private void fireSongSaveEvent () {
    // Guaranteed to return a nonnull array.
    Object[] list = _listeners.getListenerList();
    // process the listeners last to first, notifying those
    // that are interested in this event
    for ( int i = list.length - 2; i >= 0; i -= 2 ) {
      if ( list[i] == SongListener.class ) {
        ( (SongListener) list[i + 1] ).songSaved();
      }
    }
  }
}
