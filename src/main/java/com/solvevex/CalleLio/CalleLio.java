/*
 * Main Swing window of a song editor. loginLoop signs a user in and builds the frame. The
 * constructor makes that profile active, sets a title from repository membership data, registers
 * actions for menus and toolbar, and hosts one SongEdit panel at a time. The file commands (new,
 * open, save, save as, import, export, print) share _songEdit, _saveFile and _exportFile:
 * _saveFile is the repository source Save writes to, _exportFile the local path Export writes to.
 * Commands that replace the song call checkSave first, so unsaved edits can be kept or the command
 * dropped. Window size and last folders persist in TeaboyPreferences.
 */
package com.solvevex.CalleLio;

import com.solvevex.repository.Repository;
import com.solvevex.repository.SiteException;
import com.solvevex.repository.SongDescription;
import com.solvevex.repository.SongSource;
import com.solvevex.song.Song;
import com.solvevex.teaboy.TeaboyException;
import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.teaboy.TeaboyVersion;
import com.solvevex.util.Debug;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;
import com.solvevex.util.SwingWorker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

public class CalleLio extends JFrame  {

  private SongEdit 	_songEdit =  null;		// pointer to the current song being edited.
  /**
   * Set by loadSong and doSaveAs and cleared by doNew and doImport; while null, doSave goes
   * through doSaveAs to pick a repository entry first.
   */
  private SongSource	_saveFile = null;		// pointer to place to save to; or null
  /**
   * Set by doImport and doExportAs; while null, doExport goes through doExportAs to ask for a
   * file.
   */
  private String	_exportFile = null;		// same as _saveFile above, but for Export
  /**
   * Start folder for the import and export choosers, written back to preferences after each
   * accepted pick so later runs reuse it.
   */
  private File		_lastDir = null;		// The last directory used to import or export
  /**
   * Changed only after a print succeeds, so a failed print keeps the previous folder.
   */
  private File		_lastPrintDir = null;		// The last directory used to export to PDF file
  /**
   * Created on first use by doPreferences and then reused, so the dialog keeps its state between
   * openings.
   */
  protected Preferences	_prefs = null;
  
  private Action _actionSpecial;
  
  // for file menu
  private Action _actionNew;
  private Action _actionOpen;
  private Action _actionSave;
  private Action _actionSaveAs;
  private Action _actionImport;
  private Action _actionExport;
  private Action _actionPrint;
  private Action _actionDebug;	    // DEBUG
  private Action _actionFlush;
  private Action _actionPreferences;
  private Action _actionHelp;
  private Action _actionQuit;
  
  // others
  private Action _actionProperties;
  private Action _actionRegister;
  private Action _actionUndo;
  private Action _actionRedo;
  private Action _actionRedraw;
  private Action _actionToggleSidebar;
  private Action _actionViewSong;
  private Action _actionSpecialMessage;
  
  /**
   * Bottom status bar; static StatusFrame calls elsewhere write status text and drive its LED.
   */
  private StatusFrame _statusframe = null;
  
  String _title = null;

  /**
   * The profile is made active before anything reads Profile.getUsername or repository data, so
   * the title, last user and preferences all refer to the user who just logged in.
   */
  public CalleLio(Profile profile) {

    super("");
	
    setLayout(new BorderLayout());
    _statusframe = new StatusFrame();
    // "Last" is the BorderLayout page-end position, so the status bar sits at the bottom and the
    // song editor added later without a constraint fills the center.
    add(_statusframe, "Last");

    // set our profile
    Profile.setActiveProfile(profile);
    TeaboyPreferences.setLastUser(Profile.getUsername());
    
    // show basic frame info
    File repDir = TeaboyPreferences.getRepositoryDir();
    Log.println("repDir is " + repDir);
    _title = Teaboy.getLanguage("frameConstructor");
    _title += " [" + Profile.getUsername() + "]";
    _title += " " + Repository.getMemberType();
    _title += " Expires:" + Repository.getMemberExpire();
    _title += " [Version:" + TeaboyVersion.getVersion() + "]";
    setTitle(_title);
    
    // initActions reads the registration state and message of the day to enable or create actions
    // and builds the menus and toolbar, so it runs before the frame is sized and shown.
    initActions();
    
   
    Debug.setEnabled(TeaboyPreferences.getDebugEnabled());
    ToolTipManager.sharedInstance().setEnabled(TeaboyPreferences.getToolTipsEnabled());
    
    // print options default to on
    if (!TeaboyPreferences.hasBoolean("PrintGear"))
	TeaboyPreferences.setBoolean("PrintGear", true);
    if (!TeaboyPreferences.hasBoolean("PrintConsole"))
	TeaboyPreferences.setBoolean("PrintConsole", true);
    if (!TeaboyPreferences.hasBoolean("PrintInfo"))
	TeaboyPreferences.setBoolean("PrintInfo", true);
    if (!TeaboyPreferences.hasBoolean("PrintPatches"))
	TeaboyPreferences.setBoolean("PrintPatches", true);

    _lastDir = TeaboyPreferences.getLastDir();
    _lastPrintDir = TeaboyPreferences.getLastPrintDir();
    // Every resize stores the new size and reports it in the status bar, so the next start can
    // reopen at the last size.
    addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent ce) {
	Dimension size = getSize();
	TeaboyPreferences.setSavedSize(size);
	StatusFrame.setStatus("Window size is " + size.width + " x " + size.height);
      }
    });
    // Starts with a blank song carrying the default logo, so _songEdit is non-null before any
    // action can fire.
    newSongEdit(null);

    Dimension savedSize = TeaboyPreferences.getSavedSize();
    // With no saved size the frame is packed to its preferred size and each side is clamped to the
    // screen; a preferred 1600 x 1000 on a 1280 x 800 screen becomes 1280 x 800.
    if (savedSize == null) {
      pack();
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension size = getSize();
      size.width = Math.min(size.width, screenSize.width);
      size.height = Math.min(size.height, screenSize.height);
      setSize(size);
    } else {
      setSize(savedSize);
    }
    setVisible(true);
    
    // Timer with a 5000 ms delay whose listener logs the focus owner and its parent, and, when the
    // owner is a JButton, that button's name.
    new Timer(5000, new ActionListener() {
      public void actionPerformed(ActionEvent ae) {

	KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
	Component comp = kfm.getFocusOwner();
	Log.println("Focus owned by " + comp);
	if (comp != null) {
	  Container parent = comp.getParent();
	  Log.println("Focus parent is " + parent);
	}
	if (!(comp instanceof JButton)) return;
	JButton butt = (JButton)comp;
	Log.println("########## butt name is [" + butt.getName() + "]");
      }
    });
  }
  
  public void setSize(Dimension size) {
    super.setSize(size);
  }

  /**
   * super.processWindowEvent is not called, so registered WindowListeners and the default close
   * operation never see these events; closing the window ends the program only through System.exit
   * in doQuit, and a cancelled quit leaves the frame open.
   */
  protected void processWindowEvent (WindowEvent we) {

    switch (we.getID()) {
      case WindowEvent.WINDOW_CLOSING:
	doQuit();
        break;
      case WindowEvent.WINDOW_ACTIVATED:
      case WindowEvent.WINDOW_GAINED_FOCUS:
        // The repaint is queued with invokeLater so it runs after the activation or focus event
        // has finished being processed.
        SwingUtilities.invokeLater(new Runnable() {
	 public void run() {
	   if (_songEdit != null) {
	     _songEdit.repaint();
	   }
	   repaint();
	 }
       });
       break;
    }
  }

  /* Check whether the current song is modified, and if so prompt the user to see
   * if he wants to save it.
   */
  private boolean checkSave() {

    // Unregistered users cannot save (initActions disables Save and Save As for them), so there is
    // nothing to ask and the pending action goes ahead.
    if (!Repository.getRegUser()) return true;
    if (_songEdit == null) return true;

    // Starting from NO_OPTION lets an unmodified song take the same path as answering No.
    int exit = JOptionPane.NO_OPTION;
    if (_songEdit.isModified()) {
      Container cp = getContentPane();
      exit = JOptionPane.showConfirmDialog(cp, "Save this song?");
    }
    // No means proceed. Yes proceeds only if doSave succeeds, and doSave may open Save As, whose
    // cancel also aborts. Cancel or closing the dialog returns false, and callers then drop their
    // action.
    if (exit == JOptionPane.NO_OPTION) return true;

    if (exit == JOptionPane.YES_OPTION) {
      return doSave();
    }
    return false;
  }

  private void newSongEdit(Song song) {
    
    // there may be an old on around; get rid of it.
    if (_songEdit != null) {
      remove(_songEdit);
      _songEdit.destroy();
      _songEdit = null;
    }

    // if no song is supplied, create a new one
    if (song == null) {
      song = new Song(TeaboyVersion.getVersion(), new DefaultGearFinder());

      BufferedImage bi = TeaboyPreferences.getDefaultLogo();
      song.setLogo(bi);
    }

    _songEdit = new SongEdit(song, this);
    add(_songEdit);
    // activate runs after the editor is in the frame, and revalidate makes the layout pick up the
    // swapped component.
    _songEdit.activate();
    _songEdit.revalidate();
  }


  /**
   * Fills the given song from a repository entry by opening its source, reading the XML config,
   * copying the SongID, Version and Name fields and an optional logo.png. It returns true on
   * success and then records the source in _saveFile so a later Save writes back to the same
   * entry. Any failure returns false without changing _saveFile.
   */
  private boolean loadSong(SongDescription sdesc, Song song) {

    // if there's no song, it means the user cancelled
    if (sdesc == null) {
      Teaboy.alert("Couldn't open session!");
      return false;
    }

    SongSource	src = null;
    InputStream istream;
    
    // and load it
    try {
      src = Repository.openSong(sdesc);
      if (src == null) {
	Teaboy.alert("Couldn't open session!");
	return false;
      }
    
      // open XML stream
      Log.println("\n\n\n\n\n\n\n\n\n\n");
      istream = src.getConfigStream();
      // The source is closed here because no later step uses it once the config stream is missing.
      if (istream == null) {
	src.close();
	Teaboy.alert("Couldn't open XML stream!");
	return false;
      }

      StatusFrame.flashLED(true, "Load Song");
      if (!song.setValueXML(istream)) return false;

      song.setSongId(sdesc.getField("SongID"));
      song.setSongVersion(sdesc.getField("Version"));
      song.setSongName(sdesc.getField("Name"));

      // load logo or not
      Image logo = null;
      // A missing or unreadable logo is ignored and the song keeps whatever logo it already had.
      try { logo = src.getImage("logo.png"); } catch (Exception e) {}
      if (logo != null) song.setLogo(logo);

      StatusFrame.flashLED(false);
    } catch (Exception e) {
      System.err.println("Could not open song: " + e);
      e.printStackTrace();
      return false;
    }

    // Reached only on the success path, so failed loads never redirect saving.
    _saveFile = src; // so later save knows it's remote, too
    return true;
  }

  /**
   * Variant for an already opened stream. On a successful parse it copies SongID and Version (but
   * not Name) and the optional logo. It returns the source passed in, whether or not the XML was
   * read.
   */
  public Object loadSong(InputStream istream, Song song,
                         SongDescription sdesc, SongSource src) {
  
    // sdesc is dereferenced first, so it must not be null.
    Log.println("Load Song " + sdesc.getName());
    
    if (song.setValueXML(istream)) {
      song.setSongId(sdesc.getField("SongID"));
      song.setSongVersion(sdesc.getField("Version"));
      
      // load logo or not
      Image logo = null;
      try { logo = src.getImage("logo.png"); } catch (Exception e) {}
      if (logo != null) song.setLogo(logo);
    }
    return src;
  }

  private boolean doNew() {

    Log.println("+++++++++++++++++++++++++++++++++++ doNew() +++++++++++++++++++++");

    if (!checkSave()) return false;  // save current; if user doesn't want to abort action.
    
    SongChooser chooser = new SongChooser(SongChooser.Style.NEW);
    String title, artist, date;

    // The chooser reopens until title, artist and date are all non-empty; cancelling returns false
    // and leaves the current song in place.
    while (true) {

      if (!chooser.showDialog(this)) return false;

      // read back the values
      title = chooser.getTitle();
      artist = chooser.getArtist();
      date = chooser.getDate();

      if (title.equals("")) {
	Teaboy.alert("You must supply a Title.");
	continue;
      }
      if (artist.equals("")) {
	Teaboy.alert("You must supply an Artist.");
	continue;
      }
      if (date.equals("")) {
	Teaboy.alert("You must supply a Date.");
	continue;
      }
      break;
    }

    Song song = new Song(TeaboyVersion.getVersion(), new DefaultGearFinder());
    
    // if there's a song template to load, load it
    SongDescription sdesc = chooser.getSongDescription();
    if (sdesc != null)
      loadSong(sdesc, song);
      
    song.setInfo("Song", title);
    song.setInfo("Artist", artist);
    song.setInfo("Date", date);
    // loadSong pointed _saveFile at the template's source, so it is cleared here; otherwise Save
    // would write the new song over the template. The new song then saves through Save As.
    _saveFile = null;
    _exportFile = null;
    newSongEdit(song);
    
    // The default logo is set last, so it replaces any logo loaded from the template.
    BufferedImage bi = TeaboyPreferences.getDefaultLogo();
    song.setLogo(bi);

    return true;
  }

  private boolean doOpen() {

    Log.println("+++++++++++++++++++++++++++++++++++ doOpen() +++++++++++++++++++++");

    if (!checkSave()) return false;  // save current; if user doesn't want to abort action.

    SongChooser chooser = new SongChooser(SongChooser.Style.OPEN);
    // Cancelling returns false, but checkSave above may already have saved the current song.
    if (!chooser.showDialog(this)) return false;

    // Both are final so the anonymous worker can use them; the song is filled off the event thread
    // and shown only in finished.
    final Song song = new Song(TeaboyVersion.getVersion(), new DefaultGearFinder());
    final SongDescription sdesc = chooser.getSongDescription();
    Log.println("opening " + sdesc);

    // The load runs inside the worker. The editor is swapped in finished(), after the load, and
    // only when the load succeeded. doOpen returns true as soon as the worker starts, not when
    // loading ends.
    final SwingWorker t = new SwingWorker() {
      public Object construct() {
	return loadSong(sdesc, song);
      }
      public void finished() { 
        // get returns the boxed result of loadSong; a false or null result leaves the current
        // editor unchanged.
        if (Boolean.TRUE.equals(get())) newSongEdit(song);
      }
    };
    t.start();
    return true;
  }

  /**
   * Writes the current song to _saveFile through SongEdit. With no target it delegates to
   * doSaveAs, which sets _saveFile and calls back here, so the two methods go round once.
   */
  private boolean doSave() {

    Log.println("+++++++++++++++++++++++++++++++++++ doSave() +++++++++++++++++++++");
    Log.println("savefile=[" + _saveFile + "]");

    if (_saveFile == null) return doSaveAs();  // the new File... place

    try {
      _songEdit.doSave(_saveFile);
      Log.println("Saved [" + _saveFile + "]");
    } catch (Exception e) {
      e.printStackTrace();
      Teaboy.alert("Could not save session: " + e);
      
      // allow the user a do-over
      TeaboyJob retry = new TeaboyJob(null, null) {
        public void run() { doSaveAs(); }
      };
      retry.finish();
      
      return false;
    }
    // The modified flag is cleared only after a successful write, so checkSave keeps prompting
    // after a failure.
    _songEdit.setModified(false);
    return true;
  }


  private boolean doSaveAs() {

    Log.println("+++++++++++++++++++++++++++++++++++ doSaveAs() +++++++++++++++++++++");

    SongChooser chooser = new SongChooser(SongChooser.Style.SAVE);
    Song song = _songEdit.getSong();
    chooser.setTitle(song.getInfo("Song"));
    chooser.setArtist(song.getInfo("Artist"));
    String date = song.getInfo("Date");
    // A song with no date gets today's date, formatted by Teaboy, as the suggested value.
    if (date.equals("")) {
      Date now = new Date();
      date = Teaboy.formatDate(now);
    }
    chooser.setDate(date);
      
    if (!chooser.showDialog(this)) return false;
    String name = chooser.getTitle();
    SongSource	src = null;
    // Existing entries are looked up by the title typed in the dialog, which is also the entry
    // name used below.
    SongDescription sdesc = Repository.findSong(name);  // exists already?

    if (sdesc != null) {

      // the song exists already; Try to rename or overwrite
      String optNew = Teaboy.getUiLanguage("New");
      String optOver = Teaboy.getUiLanguage("Overwrite");
      String optCancel = Teaboy.getUiLanguage("Cancel");
      String [] options = { optNew, optOver, optCancel, };
      Object answer = Teaboy.showOptionDialog(this,
					 "Song already exists.  Overwrite it, or create a new copy?",
					 options, optNew);
      // Closing the dialog without a choice aborts like Cancel; answers are compared by identity
      // with the option strings.
      if (answer == null)
        return false;

      // if overwrite - there's a valid sdesc - open it
      // if new - create a new sdesc - leave sdesc null
      if (answer == optCancel) return false;
      // Overwrite opens the existing entry. If openSong returns null, src stays null and a new
      // entry with the same name is created below.
      if (answer == optOver)
	src = Repository.openSong(sdesc);
      
      if (answer == optNew) {
        // New tries title-2, title-3 and so on, up to title-999, and stops at the first name with
        // no entry; "Blue" with "Blue-2" taken becomes "Blue-3". If all of them are taken, name is
        // left as title-999 and creation is still attempted.
        for (int i = 2; i < 1000; i++) {
	  name = chooser.getTitle() + "-" + i;
	  sdesc = Repository.findSong(name);
	  if (sdesc == null) break;
	}
      }
    }
    
    // can't retrieve an existing one... so let's create it
    if (src == null) {
      try {
	src = Repository.createSong(name);
      } catch (SiteException e) {
        // Creation errors from the site are shown to the user with their own message and abort the
        // save.
        Teaboy.alert(e.getMessage());
	return false;
      }
    }
    if (src == null) return false;

    // it worked; so update the song (in case we changed anything)
    // The song takes the store entry's name, so a new copy such as "Blue-3" is uploaded and listed
    // under that name and leaves "Blue" alone.
    song.setInfo("Song", name);
    song.setInfo("Artist", chooser.getArtist());
    song.setInfo("Date", chooser.getDate());
    // The target is set before calling doSave so that doSave writes there rather than looping back
    // into doSaveAs.
    _saveFile = src;
    
    return doSave();
  }

  /**
   * Reads a local session file into a new editor; the current editor is replaced only after the
   * file parses.
   */
  private boolean doImport() {

    Log.println("+++++++++++++++++++++++++++++++++++ doImport() +++++++++++++++++++++");

    if (!checkSave()) return false;  // save current; if user doesn't want to abort action.

    JFileChooser chooser = new JFileChooser(_lastDir);
    MyFilter tboyFilter = new MyFilter("tboy", "Teaboy session file (.tboy)");
    MyFilter teaboyFilter = new MyFilter("teaboy", "Teaboy session file (.teaboy)");

    chooser.addChoosableFileFilter(tboyFilter);
    chooser.addChoosableFileFilter(teaboyFilter);
    chooser.setFileFilter(tboyFilter);
    chooser.setDialogTitle("Import");

    // Cleared before the dialog, so even a cancelled import leaves Export with no remembered path.
    _exportFile = null;
    int result = chooser.showOpenDialog(this);
    if (result != JFileChooser.APPROVE_OPTION) return false;   // user cancelled
    
    try {
	File file = chooser.getSelectedFile();
	// A typed name that does not exist is retried with ".tboy" added; "demo" opens "demo.tboy"
	// from the same folder.
	if (!file.exists())
	  file = new File(file.getParentFile(), file.getName() + ".tboy");
	
	FileInputStream fis = new FileInputStream(file);
	Song song2 = new Song(TeaboyVersion.getVersion(), new DefaultGearFinder());    
	// A parse failure returns here, before newSongEdit, so the current song stays on screen.
	if (!song2.setValueXML(fis)) return false;
	    
	Log.println("\n\n\n\n\n\n\n\n\n\n");
	newSongEdit(song2);
	// Like doNew: the imported song has no store entry yet, so Save goes through Save As.
	_saveFile = null;
	// The file path is kept so a later doExport can write back to the imported file without
	// asking.
	_exportFile = file.getPath();
	_lastDir = file.getParentFile();
	TeaboyPreferences.setLastDir(_lastDir);
      Log.println("\n\n\n\n\n\n\n\n\n\n");
	return true;
      } catch (Exception e) {
	System.err.println("Could not open file: " + e);
	e.printStackTrace();
	return false;
      }
  }

  /**
   * Checks the export privilege, then writes the song to _exportFile through SongEdit.doExport.
   * Success clears the modified flag, so checkSave stops prompting even though nothing was saved
   * to the repository.
   */
  private boolean doExport() {

    if (!Repository.getPrivExport()) {
      Teaboy.alert("This account is not permitted to export sessions.");
      return false;
    }

    Log.println("+++++++++++++++++++++++++++++++++++ doExport() +++++++++++++++++++++");

    if (_exportFile == null) return doExportAs();  // the new File... place
    
    try {
      FileOutputStream of = new FileOutputStream(_exportFile);
      _songEdit.doExport(of);
      of.close();
      Log.println("Saved [" + _exportFile + "]");
    } catch (Exception e) {
	Teaboy.alert("Could not save to file: " + e);
	return false;
    }
    _songEdit.setModified(false);
    return true;
  }

  /**
   * Asks for an export file, adds an extension and confirms overwrites, then stores the path and
   * hands off to doExport, which checks the privilege again and writes.
   */
  private boolean doExportAs() {
    
    
    if (!Repository.getPrivExport()) {
      Teaboy.alert("This account is not permitted to export sessions.");
      return false;
    }
    
    FileSystemView fs = FileSystemView.getFileSystemView();
    
    JFileChooser chooser = new JFileChooser(_lastDir, fs);
    MyFilter tboyFilter = new MyFilter("tboy", "Teaboy session file (.tboy)");
    MyFilter teaboyFilter = new MyFilter("teaboy", "Teaboy session file (.teaboy)");

    chooser.addChoosableFileFilter(tboyFilter);
    chooser.addChoosableFileFilter(teaboyFilter);
    chooser.setFileFilter(tboyFilter);
    chooser.setDialogTitle("Export");

    int result = chooser.showSaveDialog(this);

    // user cancelled
    if (result == JFileChooser.CANCEL_OPTION) return false;
    
    try {
	File file = chooser.getSelectedFile();
	String fname = file.getName();
	// Only names without a dot get ".tboy", placed in the chooser's current folder; "song" becomes
	// "song.tboy", while "song.v2" is kept as typed.
	if (fname.lastIndexOf('.') < 0)
	  file = new File(chooser.getCurrentDirectory(), fname + ".tboy");

	// verify user really wants to do this
	if (file.exists()) {
	  int checkOW = JOptionPane.showConfirmDialog(this, "Overwrite exiting file?",
					      "choose one", JOptionPane.YES_NO_OPTION);
	  // only Yes overwrites; No or closing the question keeps the file
	  if (checkOW != JOptionPane.YES_OPTION) return false;
	}

	// The path is stored before doExport runs, so doExport writes here instead of asking again.
	_exportFile = file.getPath();
	Log.println("file=" + file + " sf=" + _exportFile);
	_lastDir = file.getParentFile();
	Log.println("lastDir=" + _lastDir);
	TeaboyPreferences.setLastDir(_lastDir);
	return doExport();
      } catch (Exception e) {
	Teaboy.alert("Could not save to file: " + e);
	return false;
      }
  }

  /**
   * Prints the song to a PDF file. The chooser starts in the print folder stored in preferences,
   * and a PrintPrefs panel in the dialog collects options that go to SongEdit.doPrint.
   */
  private boolean doPrint() {

    if (!Repository.getPrivPrint()) {
      Teaboy.alert("This account is not permitted to print sessions.");
      return false;
    }

    Log.println("+++++++++++++++++++++++++++++++++++ doPrint() +++++++++++++++++++++");

    JFileChooser chooser = new JFileChooser(TeaboyPreferences.getLastPrintDir());
    chooser.setDialogTitle("Print to a PDF File");
    MyFilter pdfFilter = new MyFilter("pdf", "Portable Document Format (.pdf)");
    chooser.addChoosableFileFilter(pdfFilter);
    chooser.setAcceptAllFileFilterUsed(true);
    chooser.setFileFilter(pdfFilter);

    // add print prefs to the file chooser
    PrintPrefs pprefs = new PrintPrefs();
    chooser.setAccessory(pprefs);


    int result = chooser.showSaveDialog(this);
    // user cancelled
    if (result == JFileChooser.CANCEL_OPTION) return false;

    try {
      File file = chooser.getSelectedFile();
      String fname = file.toString();
      // ".pdf" is added only when the file name has no dot; the full path string is reused, so the
      // chosen folder is kept.
      if (file.getName().lastIndexOf('.') == -1) 
	file = new File(fname + ".pdf");

      // verify user really wants to do this
      if (file.exists()) {
	int checkOW = JOptionPane.showConfirmDialog(this, "Overwrite exiting file?",
					    "choose one", JOptionPane.YES_NO_OPTION);
	if (checkOW != JOptionPane.YES_OPTION) return false;
      }
      String printFile = file.getPath();

      // we won't be eclipsed by messy printing errors.
      try {
	  _songEdit.doPrint(printFile, pprefs);
	  Log.println("Printing [" + printFile + "]");
	  // The print folder is stored only after printing succeeds.
	  _lastPrintDir = file.getParentFile();
	  TeaboyPreferences.setLastPrintDir(_lastPrintDir);
	  return true;
      } catch (Exception e) {
	e.printStackTrace();
	Misc.reportException(e, "Hello, sailor!");
	Teaboy.alert("Could not print to file: " + e);
	return false;
      }
    } catch (Exception e) {
      Teaboy.alert("Could not save to file: " + e);
      return false;
    }
  }

  /**
   * Chooser filter by extension, taken as the text after the last dot and lowercased before
   * comparison with _ext, so _ext must be given in lowercase.
   */
  class MyFilter extends FileFilter {

    String _ext;
    String _desc;

    public MyFilter(String extension, String description) {
      _ext = extension;
      _desc = description;
    }

    public boolean accept(File f) {

      // Folders are always accepted so the user can browse into them.
      if (f.isDirectory()) return true;

      String fname = f.getName();
      int pos = fname.lastIndexOf('.');
      if (_ext == null) return true;	// every file.
      // An empty extension accepts names with no dot; a dotted name falls through and matches only
      // when nothing follows the last dot, as in "notes.".
      if (_ext.equals("")) {	// no extension
        if (pos < 0) return true;
      } else {
	if (pos < 0) return false;
      }
      // "Song.TBOY" gives "tboy" here and so matches a "tboy" filter.
      String x = fname.substring(pos + 1).toLowerCase();

      return x.equals(_ext);
    }

    public String getDescription() {
      return _desc;
    }
  }

  public void doPreferences() {
    Log.println("+++++++++++++++++++++++++++++++++++ doPreferences() +++++++++++++++++++++");
    
    if (_prefs == null)
      _prefs = new Preferences();
    _prefs.setVisible(true);
  }
  /**
   * Clears the repository cache.
   */
  public void doFlush() {
    Repository.flushCache();
  }

  /**
   * Flushes the repository cache, logs the focus owner, requests finalization and garbage
   * collection, then re-validates and repaints the editor and the frame.
   */
  public void doRedraw() {
    Log.println("+++++++++++++++++++++++++++++++++++ doRedraw() +++++++++++++++++++++");
    Log.println("Take off and redraw from orbit.  It's the only way to be sure.");
    Repository.flushCache();
    KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    Component comp = kfm.getFocusOwner();
    Log.println("Focus owner by " + comp);
    System.runFinalization();
    System.gc();
    validate();
    _songEdit.repaint();
    CalleLio.this.repaint();
  }

  // DEBUG
  public void doDebug() {
    Log.println("+++++++++++++++++++++++++++++++++++ doDebug() +++++++++++++++++++++");
    // Flips the stored debug preference and asks the editor to run its own debug step.
    TeaboyPreferences.setDebugEnabled(!TeaboyPreferences.getDebugEnabled());
    System.runFinalization();
    System.gc();
    _songEdit.doDebug();
  }

  public void doHelp() {
    Log.println("+++++++++++++++++++++++++++++++++++ doHelp() +++++++++++++++++++++");
    // Opens the help page in the system browser through Teaboy.
    Teaboy.launchBrowser("http://help-site.example/?form=help");
  }

  // the user wants to REGISTER his or  her account.
  public void doRegister() {
    Log.println("+++++++++++++++++++++++++++++++++++ doRegister() +++++++++++++++++++++");
    registerUser();
  }

  public boolean doQuit() {
    Log.println("+++++++++++++++++++++++++++++++++++ doQuit() +++++++++++++++++++++");
    // The process exits only when checkSave allows it; a cancelled save prompt returns false and
    // the window stays open.
    if (checkSave()) {
      System.exit(0);
      return true;
    }
    return false;
  }

  /** Register all the Actions we support.
   */
  private void initActions() {

    // Save and Save As share VK_S and differ only in the last argument, as do Undo and Redo with
    // VK_Z.
    _actionNew = new TeaboyAction("new", KeyEvent.VK_N, 0) {
      public void actionPerformed(ActionEvent ae) { doNew(); }
    };
    _actionOpen = new TeaboyAction("open", KeyEvent.VK_O, 0) {
      public void actionPerformed(ActionEvent ae) { doOpen(); }
    };
    _actionSave = new TeaboyAction("save", KeyEvent.VK_S, 0) {
      public void actionPerformed(ActionEvent ae) { doSave(); }
    };
    _actionSaveAs = new TeaboyAction("saveAs", KeyEvent.VK_S, 1) {
      public void actionPerformed(ActionEvent ae) { doSaveAs(); }
    };
    _actionImport = new TeaboyAction("import", KeyEvent.VK_I, 1) {
      public void actionPerformed(ActionEvent ae) { doImport(); }
    };
    _actionExport = new TeaboyAction("export", KeyEvent.VK_E, 1) {
      // The Export action always calls doExportAs, so it asks for a file each time; the remembered
      // _exportFile is not reused from here.
      public void actionPerformed(ActionEvent ae) { doExportAs(); }
    };
    _actionPrint = new TeaboyAction("print", KeyEvent.VK_P, 0) {
      public void actionPerformed(ActionEvent ae) { doPrint(); }
    };
    _actionDebug = new TeaboyAction("debug", KeyEvent.VK_D, 0) {
      public void actionPerformed(ActionEvent ae) { doDebug(); }
    };
    _actionFlush = new TeaboyAction("flush", KeyEvent.VK_0, 0) {
      public void actionPerformed(ActionEvent ae) { doFlush(); }
    };
    _actionPreferences = new TeaboyAction("preferences", KeyEvent.VK_COMMA, 0) {
      public void actionPerformed(ActionEvent ae) { doPreferences(); }
    };
    _actionHelp = new TeaboyAction("help") {
      public void actionPerformed(ActionEvent ae) { doHelp(); }
    };
    _actionRegister = new TeaboyAction("register") {
      public void actionPerformed(ActionEvent ae) { doRegister(); }
    };
    _actionQuit = new TeaboyAction("quit", KeyEvent.VK_Q, 0) {
      public void actionPerformed(ActionEvent ae) { doQuit(); }
    };
    _actionUndo = new TeaboyAction("undo", KeyEvent.VK_Z, 0) {
      // These read _songEdit only when fired, so they act on whichever editor newSongEdit
      // installed last.
      public void actionPerformed(ActionEvent ae) { _songEdit.doUndo(); }
    };
    _actionRedo = new TeaboyAction("redo", KeyEvent.VK_Z, 1) {
      public void actionPerformed(ActionEvent ae) { _songEdit.doRedo(); }
    };
    _actionRedraw = new TeaboyAction("redraw", KeyEvent.VK_R, 1) {
      public void actionPerformed(ActionEvent ae) { doRedraw(); }
    };
    _actionToggleSidebar = new TeaboyAction("viewToggleSidebar", KeyEvent.VK_R, 0) {
      public void actionPerformed(ActionEvent ae) { _songEdit.doToggleRack(); }
    };
    _actionViewSong = new TeaboyAction("viewSong") {
      public void actionPerformed(ActionEvent ae) { _songEdit.showInfo(); }
    };

    // The message action is created only when getMOTD does not return an empty string. Otherwise
    // it stays null and addToolbarItems leaves it out; showMOTD checks for a null message itself.
    if (!"".equals(Repository.getMOTD())) {
      _actionSpecialMessage = new TeaboyAction("specialMessage") {
        public void actionPerformed(ActionEvent ae) { showMOTD(); }
      };
    }
      
    _actionRegister = new TeaboyAction("register") {
      public void actionPerformed(ActionEvent ae) { registerUser(); }
    };
    
    // Unregistered accounts lose print, save, save as, export and debug, in line with checkSave
    // skipping its prompt for them.
    if (!Repository.getRegUser()) {
      _actionPrint.setEnabled(false);
      _actionSave.setEnabled(false);
      _actionSaveAs.setEnabled(false);
      _actionExport.setEnabled(false);
      _actionDebug.setEnabled(false);
    }
    
    // Menus and toolbar are built last because they add the action objects assigned above.
    addMenus();
    addToolbarItems();
  }

  private void showMOTD() {
    String motd = Repository.getMOTD();
    if (motd != null) {
      Teaboy.showInfoMsgHTML(motd, "Message of the Day");
    }
  }

  private void registerUser() {
      Teaboy.registerUser(new String(""));
  }

  /** Add all of the menu items.
   */
  private void addMenus() {
  
    // add a menu to the menu bar
    JMenuBar mainMenuBar = new JMenuBar();
    setJMenuBar(mainMenuBar);
    // The bar is given to Menus before the menus are added under their keys; Help appears only on
    // the toolbar.
    Menus.init(mainMenuBar);


    // create a menu - File
    JMenu fileMenu = new JMenu(Teaboy.getActionLanguage("fileMenu"));
    fileMenu.add(_actionNew);
    fileMenu.add(_actionOpen);
    fileMenu.addSeparator();
    fileMenu.add(_actionSave);
    fileMenu.add(_actionSaveAs);
    fileMenu.addSeparator();
    fileMenu.add(_actionImport);
    fileMenu.add(_actionExport);
    fileMenu.addSeparator();
    fileMenu.add(_actionPrint);
    fileMenu.addSeparator();
    fileMenu.add(_actionFlush);
    fileMenu.add(_actionPreferences);
    fileMenu.addSeparator();
    fileMenu.add(_actionQuit);
    Menus.add(fileMenu, "File");

    // create a menu - Edit
    JMenu editMenu = new JMenu(Teaboy.getActionLanguage("editMenu"));
    editMenu.add(_actionUndo);
    editMenu.add(_actionRedo);
    Menus.add(editMenu, "Edit");

    // create a menu - View
    JMenu viewMenu = new JMenu(Teaboy.getActionLanguage("viewMenu"));
    viewMenu.add(_actionRedraw);
    viewMenu.addSeparator();
    viewMenu.add(_actionViewSong);
    Menus.add(viewMenu, "View");
  }

  private void addToolbarItems() {
    ToolBar.add("General", _actionNew);
    ToolBar.add("General", _actionOpen);
    ToolBar.add("General", _actionSave);
    ToolBar.add("General", _actionSaveAs);
    ToolBar.add("General", _actionPrint);
    ToolBar.add("General", _actionHelp);
    if (_actionSpecialMessage != null)
      ToolBar.add("General", _actionSpecialMessage);
 } 

  /**
   * Start-up login. It pre-fills the last user and repeats until a login succeeds, which builds
   * the frame and returns, or the dialog is cancelled, which exits the program.
   */
  public static void loginLoop() {

    String lastUsername = TeaboyPreferences.getLastUser();
    Login login = new Login();
    login.setUsername(lastUsername);
    while (true) {
      if (!login.showDialog("Please login to Teaboy")) System.exit(0);
      String username = login.getUsername();
      String userpassword;
      try {
	// A failure reading the password just reopens the dialog.
	userpassword = login.getPassword();
      } catch (Exception e) {
        continue;
      }
      try {
        // Building the frame is inside this try, so an exception thrown while it is constructed
        // also lands in the handlers below and the login dialog reopens.
        Profile profile = Profile.doLogin(username, userpassword);
	Log.println("++++++++");
	new CalleLio(profile);
	Log.println("-------");
        return;
      } catch (TeaboyBadPassword e) {
	login.setMessage("" + e.getMessage());
      } catch (TeaboyException e) {
	Teaboy.alert("" + e);
	Log.println("bad username here?");
      } catch (Exception e) {
	Log.println("Oops!");
        Misc.reportException(e, "trying to login");
      }
    }
  }  
}
