/*
 * Keeps per-user settings in a profile.xml file inside a per-user directory under the repository's
 * "profiles" directory, and exposes one active profile through static accessors. doLogin finds the
 * user's profile or creates one, keeps the password in memory, makes sure a site is recorded,
 * calls Repository.setSite, and only then makes the profile active. The static accessors all
 * delegate to that active profile and dereference it without a null check, so they need a prior
 * successful doLogin or setActiveProfile. Preferences are Preference elements under one
 * Preferences element, each keyed by its name attribute, and every setter writes the whole
 * document back to disk.
 */
package com.solvevex.CalleLio;

import com.solvevex.facade.TeaDoc;
import com.solvevex.repository.Repository;
import com.solvevex.repository.SiteBadPassword;
import com.solvevex.teaboy.TeaboyException;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;

import java.io.File;

import org.w3c.dom.Element;

public class Profile {

  /**
   * Shared by every static accessor below; it stays null until doLogin succeeds or
   * setActiveProfile is called.
   */
  private static Profile _activeProfile;

  private String _username;
  /**
   * Held only in memory and never put into the document, so save never writes it; redoLogin reads
   * it back from the active profile.
   */
  private String _password;
  private File   _xmlFile;
  private File   _dir;
  private TeaDoc _tdoc;

  static private final String PROFILE_XML    = "profile.xml";
  static private final String PROFILE_TAG    = "Profile";
  static private final String USERNAME_ATTR  = "username";
  static private final String SITENAME_ATTR  = "sitename";
  static private final String SITEURL_ATTR   = "siteurl";
  static private final String PREFERENCES_TAG = "Preferences";
  static private final String PREFERENCE_TAG = "Preference";
  static private final String PREF_NAME_ATTR = "name";
  static private final String KEY_ATTR       = "key";
  
  /**
   * Loads an existing profile.xml and requires its username attribute to equal the given name, so
   * a directory copied or renamed under another user name is rejected as TeaboyBadUsername. Any
   * failure to open or parse the file becomes a plain TeaboyException.
   */
  private Profile(String username, File directory)
  throws TeaboyBadUsername, TeaboyException 
  {
    _username = username;
    _dir      = directory;
    try {
      _xmlFile = new File(_dir, PROFILE_XML);
      _tdoc = new TeaDoc(_xmlFile);
    } catch(Exception e) {
      throw new TeaboyException("No XML file for user \"" + username + "\"");
    }
    String savedUsername = _tdoc.getAttribute(USERNAME_ATTR); 
    if(!username.equals(savedUsername))
      throw new TeaboyBadUsername("User \""+username+"\" is corrupted");

    Element prefsElem = TeaDoc.elementFirst(_tdoc.getRoot(), PREFERENCES_TAG);
    // A missing Preferences element is added only to the in-memory document; it reaches disk with
    // the next save.
    if(prefsElem == null)
      prefsElem = _tdoc.addTopElement(PREFERENCES_TAG);
    // String values that start with "%" are decoded with readObjectStream and attached as cargo,
    // so getPrefObject returns the decoded object. Elements with a class attribute, and any other
    // string, are skipped.
    for(Element prefElem: TeaDoc.elementSpan(prefsElem, PREFERENCE_TAG)) {
      if (prefElem.hasAttribute("class"))  // skip non-string encoding
        continue;
      String s = TeaDoc.getValue(prefElem);
      if (s.startsWith("%") == false)
        continue;
      try {
        Object val = TeaDoc.readObjectStream(s);
        TeaDoc.setCargo(prefElem,val);
      } catch (Exception e) {
        // undecodable values are left as they are
      }
    }
  }

  public String _getUsername() { return _username; }

  public void   _setPassword(String password) { _password = password; }
  public String _getPassword() { return _password; }

  public File getDir() { return _dir; }

  /**
   * Failures are reported but not thrown, so callers such as setPrefObject return normally even
   * when the write did not happen.
   */
  private void save() {
    try {
      _tdoc.write(_xmlFile);
    } catch (Exception e) {
      Misc.reportException(e, "Saving XML for user "+_getUsername());
    }
  }

  public String _getSiteName() {
    return _tdoc.getAttribute(SITENAME_ATTR);
  }

  public String _getSiteURL() {
    return _tdoc.getAttribute(SITEURL_ATTR);
  }

  public void _setSite(String name, String url) {
    _tdoc.setAttribute(SITENAME_ATTR, name);
    _tdoc.setAttribute(SITEURL_ATTR, url);
    save();
  }

  /**
   * Same lookup-or-create step as the constructor; an element created here is not saved until a
   * later save call.
   */
  private Element getPrefs() {
    Element prefsElem = TeaDoc.elementFirst(_tdoc.getRoot(), PREFERENCES_TAG);
    if(prefsElem == null)
      prefsElem = _tdoc.addTopElement(PREFERENCES_TAG);
    return prefsElem;
  }

  /**
   * Appends a Preference that carries only its name and saves at once; setPrefObject then sets the
   * value and saves a second time.
   */
  private Element addPref(String key) {
    Element prefsElem = getPrefs();
    Element prefElem = _tdoc.createElement(PREFERENCE_TAG);
    prefElem.setAttribute(PREF_NAME_ATTR, key);
    prefsElem.appendChild(prefElem);
    save();
    return prefElem;
  }

  /**
   * Returns null when no Preference carries this name, which getPrefObject passes on as null.
   */
  private Element findPref(String key) {
    Element prefsElem = getPrefs();
    return TeaDoc.findElementBelow(prefsElem, PREFERENCE_TAG, PREF_NAME_ATTR, key);
  }

  public Object getPrefObject(String key) {
    Element prefElem = findPref(key);
    if(prefElem == null)
      return null;
    return TeaDoc.getCargo(prefElem);
  }

  /**
   * Reuses the element for an existing key or adds one, so repeated sets of a key update a single
   * element. It returns true even when save only reported a write failure.
   */
  public boolean setPrefObject(String key, Object value) {
    Element prefElem = findPref(key);
    if(prefElem == null)
      prefElem = addPref(key);
    TeaDoc.setCargo(prefElem,value);
    save();
    return true;
  }

  static public boolean haveProfile()  { 
    if (_activeProfile != null) return true;
    return false; 
  }

  static public void setActiveProfile(Profile profile) {
    _activeProfile = profile;
  }

  static public Profile getActiveProfile() {
    return _activeProfile;
  }

  static public String getUsername() {
    return _activeProfile._getUsername();
  }

  /**
   * A key that is missing and a key whose value reads back as null both give false here.
   */
  static public boolean hasPref(String key) {
    Object value = _activeProfile.getPrefObject(key);
    if(value != null) return true;
    return false;
  }

  /**
   * The default is returned both for a missing key and for a stored value that reads back as null.
   */
  static public Object getPref(String key, Object defaultVal) {
    Object value = _activeProfile.getPrefObject(key);
    if(value == null)
      return defaultVal;
    return value;
  }

  static public String getPrefString(String key, String defaultVal) {
    // A stored value that is not a String, such as an object decoded from a "%" string, makes this
    // cast throw ClassCastException.
    return (String)getPref(key,defaultVal);
  }

  static public boolean setPref(String key, Object value) {
    return _activeProfile.setPrefObject(key, value);
  }

  static public Integer getPrefInteger(String key) {
    // A missing key reads as the string "0" before Misc.str2Integer converts it.
    String s = getPrefString(key,"0");
    return Misc.str2Integer(s);
  }

  static public boolean setPrefInteger(String key, int i) {
    // Stored as decimal text, e.g. 42 becomes "42", the same string form that getPrefInteger reads
    // back.
    return setPref(key, ""+i);
  }

  static public String getSiteName() {
    return _activeProfile._getSiteName();
  }

  static public String getSiteURL() {
    return _activeProfile._getSiteURL();
  }
  
  static public void setSite(String name, String url) {
    _activeProfile._setSite(name, url);
  }

  /**
   * Resolves relPath against the active profile's directory and creates only the parent
   * directories, not the file; e.g. "cache/a.txt" creates dir/cache and returns dir/cache/a.txt.
   */
  static public File getFile(String relPath) {
    File dir = _activeProfile.getDir();
    File file = new File(dir, relPath);
    File parent = new File(file.getParent());
    parent.mkdirs();
    return file;
  }

  /**
   * Creates the profiles directory if absent, then looks for a subdirectory whose name equals
   * username exactly, case included. No match throws TeaboyBadUsername, which doLogin takes as the
   * signal to create a new profile.
   */
  static public Profile findProfile(String username)
  throws TeaboyException {
    File repDir = TeaboyPreferences.getRepositoryDir();
    File profilesDir = new File(repDir, "profiles");
    if(! profilesDir.exists())
      profilesDir.mkdirs();
    Log.println("searching " + profilesDir);
    for(File dir: profilesDir.listFiles()) {
      String name = dir.getName();
      Log.println("found " + dir);
      if(dir.isDirectory() && username.equals(name)) {
        return new Profile(username, dir);
      }
    }
    throw
    new TeaboyBadUsername("User \""+username+"\" is unknown");
  }

  /**
   * Uses mkdir rather than mkdirs, so the profiles directory must already exist, as findProfile
   * ensures when it runs first. A minimal document with a Profile root and the username attribute
   * is written, then reloaded through the constructor so the name check and the Preferences
   * element setup run.
   */
  static Profile createProfile(String username)
  throws TeaboyException {
    File repDir = TeaboyPreferences.getRepositoryDir();
    File profilesDir = new File(repDir, "profiles");
    File userDir = new File(profilesDir, username);
    if(userDir.exists())
      throw
      new TeaboyBadUsername("User \""+username+"\" already exists");
    if(! userDir.mkdir())
      throw
      new TeaboyException("failed to mkdir "+userDir);
    try {
      TeaDoc tdoc = new TeaDoc(PROFILE_TAG);
      tdoc.setAttribute(USERNAME_ATTR, username);
      File xmlFile = new File(userDir, PROFILE_XML);
      tdoc.write(xmlFile);
    } catch (Exception e) {
      throw new TeaboyException("error creating Profile XML", e);
    }
    return new Profile(username, userDir);
  }

  /**
   * Repeats the site setup of doLogin with the credentials of the active profile rather than this
   * instance, using the stored URL as it is. TeaboyException is only logged, SiteBadPassword
   * becomes TeaboyBadPassword, and anything else is reported and wrapped.
   */
  void redoLogin()
  throws TeaboyException {
    String username = _activeProfile._getUsername();
    String password = _activeProfile._getPassword();
    String name = _activeProfile._getSiteName();
    String url = _activeProfile._getSiteURL();
    try {
      Repository.setSite(name, url, username, password);
    } catch (TeaboyException e) {
      Log.println("teaboy");
    } catch (SiteBadPassword e) {
      throw
      new TeaboyBadPassword("Incorrect username or password.  "
                            + "Check capslock key is off.  Reason is ["
                            + e.getMessage() + "]");
    } catch (Exception e) {
      Misc.reportException(e,
                           "while attempting to set the site (" + url + ").");
      throw
      new TeaboyException("Couldn't set site", e);
    }
  }

  public static boolean ccChkSum(String ccnum) {
    return true;
  }

  /**
   * Checks the fields in order and throws on the first one that fails; the card fields are checked
   * only for a paid subscription, and the subscription is sent only after every check passes.
   */
  public static String doRegister(RegisterUser ur)
  throws TeaboyException  {
    if (ur._userName.getText().isEmpty())
      throw new TeaboyException("Username cannot be empty");
    if (ur._userEmail.getText().isEmpty())
      throw new TeaboyException("Email address cannot be empty");
    if (! ur._userPwd.getText().equals(ur._userPwd2.getText()))
      throw new TeaboyException("Password values must be identical");

    // check the credit card details for paid subscriptions
    String subid = ur._subId.getText(); 
    // contentEquals needs the exact text, so "0" or "0.00" counts as a paid subscription and
    // requires card details.
    if ( ! subid.contentEquals("0.0") ) {
      String ccnum = ur._ccNumber.getText();
      if (ccnum.length() == 0) throw new TeaboyException("Missing Credit Card Number");
      if (ccChkSum(ccnum) == false) throw new TeaboyException("Bad Credit Card Number");
      String username = ur._ccName.getText();
      if (username.length() == 0) throw new TeaboyException("Missing name on Credit Card");
      String cvv = ur._ccCVV.getText();
      // A CVV needs at least three characters; its content is not checked.
      if (cvv.length() < 3) throw new TeaboyException("Security Code Invalid");
    }
    Repository.sendSubscription(ur);
    return "Successful";
  }

  static Profile doLogin(String username, String password)
  throws TeaboyException {
    Profile profile = null;
    try {
      profile = findProfile(username);
    } catch (TeaboyBadUsername e) {
      // An unknown username gets a new profile with the default site saved into it.
      profile = createProfile(username);
      profile._setSite("Web", "teaboy://service.example");
    }
    // kept for redoLogin, whether the profile is new or found
    profile._setPassword(password);

    String name = profile._getSiteName();
    String url = profile._getSiteURL();
    // A missing or empty site name is replaced by the default site and saved, so later logins find
    // it set.
    if (name == null || name.equals("")) {
      name = "Web";
      url = "teaboy://service.example";
      profile._setSite(name, url);
    }
    url = "teaboy://service.example"; // always web

    // A TeaboyException from setSite is only logged, so login still completes and the profile
    // becomes active; a bad password throws before _activeProfile is assigned.
    try {
      Repository.setSite(name, url, username, password);
    } catch (TeaboyException e) {
      Log.println("teaboy");
    } catch (SiteBadPassword e) {
      throw
      new TeaboyBadPassword("Incorrect username or password.\n"
                            +"Make sure capslock key is off.  "
                            +"Reason is ["+e.getMessage()+"]");
    } catch (Exception e) {
      Misc.reportException(e,
                           "while attempting to set the site ("+url+").");
      throw
      new TeaboyException("Couldn't set site", e);
    }
    // Same effect as setActiveProfile; it is reached only when setSite did not throw a rethrown
    // exception.
    _activeProfile = profile;
    return profile;
  }

}
