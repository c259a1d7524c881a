/*
 * Static helpers shared across the application. They load classpath images, look up localized
 * text, parse and format dates, show Swing dialogs, prepare the repository directory, and run the
 * login and registration prompts. Text comes from four resource bundles. Each bundle is loaded on
 * its first lookup and cached in a static field for every later caller. A failed lookup is
 * reported through Misc.reportException and returns a placeholder string instead of throwing. init
 * seeds a newly created repository directory with the bundled default logo before handing the
 * directory to Repository.init.
 */
package com.solvevex.CalleLio;

import com.solvevex.repository.Repository;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class Teaboy
{
    final static Color AQUA = Color.decode("#00FFFF");
    final static Color AQUAMARINE = Color.decode("#7FFFD4");
    final static Color AQUAMAC = Color.decode("#93C9FF");
    final static Color LIGHTGRAY = Color.decode("#c0c0c0");
    
    //	STAGE_ colors used for indicating a release stage
    final static Color STAGE_COLOR_FINAL = Color.black;
    final static Color STAGE_COLOR_BETA = Color.decode("#a8741a");
    final static Color STAGE_COLOR_ALPHA = Color.red;
    final static Color STAGE_COLOR_UNKNOWN = Color.lightGray;
    
    /**
     * Each bundle is loaded by its own get*Language method on first use and kept afterwards. The
     * default locale is therefore read only at that first load, and a later locale change does not
     * affect an already loaded bundle.
     */
    private static ResourceBundle _generalRez = null;
    private static ResourceBundle _menuRez = null;
    private static ResourceBundle _uiRez = null;
    private static ResourceBundle _msgRez = null; 
    private static final String PREFIX = "";
    private static final String POSTFIX = "";
    
    /**
     * Key strings for the message bundle. alert2 and confirm take such a key and resolve it
     * through getMsgLanguage before showing it.
     */
    public static final String DeleteSongConfirm = "DeleteSongConfirm";
    public static final String DeleteFolderConfirm = "DeleteFolderConfirm";
    public static final String BadPassword = "BadPassword";
    
    public static ImageIcon getImageIcon( String relPath ) throws Exception
    {
        // relPath is resolved under the classpath "/images/" folder, so callers pass only the file
        // part, such as a name inside that folder.
        URL path = Teaboy.class.getResource("/images/" + relPath);
    	
        ImageIcon icon = null;
        // Any exception from building the icon is reported here and then rethrown, so the caller
        // still sees the failure.
        try
        {
	        icon = new ImageIcon(path);
        } catch (Exception e)
        {
        	Misc.reportException(e, "loading " + relPath);
        	throw e;
        }
        
        return icon;
    }
    
    public static String getLanguage(String key)
    {
        try
        {
        	// A missing bundle or a missing key both land in the catch below.
        	if (_generalRez == null)
        		_generalRez = ResourceBundle.getBundle("Properties.Teaboystrings", Locale.getDefault());
        	
        	return _generalRez.getString(key);
        } catch (Exception e)
        {
        	Misc.reportException(e, "looking up language for [" + key + "]");
        	// The row of asterisks shows up on screen in place of the missing text, so the gap is
        	// visible without failing the caller.
        	return "**********";
        }
    }

    /**
     * This is the same lazy-load-and-fallback pattern, applied to the action bundle. TeaboyAction
     * reads labels, icon names and tooltips from it, and launchBrowser2 reads URLs from it.
     */
    public static String getActionLanguage(String key)
    {
        try
        {
        	if (_menuRez == null)
        		_menuRez = ResourceBundle.getBundle("Properties.actionStrings", Locale.getDefault());
        	
        	return _menuRez.getString(key);
        } catch (Exception e)
        {
        	Misc.reportException(e, "looking up action language for [" + key + "]");
        	return "**********";
        }
    }
    
    /**
     * This is the same pattern, applied to the UI bundle.
     */
    public static String getUiLanguage(String key)
    {
        try
        {
        	if (_uiRez == null)
        		_uiRez = ResourceBundle.getBundle("Properties.uiStrings", Locale.getDefault());
        	
        	return _uiRez.getString(key);
        } catch (Exception e)
        {
        	Misc.reportException(e, "looking up UI language for [" + key + "]");
        	return "**********";
        }
    }
    
    /**
     * This is the same pattern, applied to the message bundle. The keys passed in by alert2 and
     * confirm end up here.
     */
    public static String getMsgLanguage(String key)
    {
        try
        {
        	if (_msgRez == null)
        		_msgRez = ResourceBundle.getBundle("Properties.msgStrings", Locale.getDefault());
        	
        	return _msgRez.getString(key);
        } catch (Exception e)
        {
        	Misc.reportException(e, "looking up msg language for [" + key + "]");
        	return "**********";
        }
    }
    
    
    /*
     * We parse "s" as Date only, not time.
     * If it's unparseable, we return null
     */
    public static Date parseDate(String s)
    {
        // The default-locale date style is tried first, then the fixed slash pattern. A null or
        // unparseable string makes both parsers throw, and the result stays null. DateFormat.parse
        // reads from the start of the text and can ignore trailing characters.
        DateFormat df1 = DateFormat.getDateInstance();
        DateFormat df2 = new SimpleDateFormat("MM/dd/yyyy");
    	Date d = null;

    	try
        {
    		d = df1.parse(s);
        } catch (Exception e)
		{
			try
			{
		    	d = df2.parse(s);
			} catch (Exception e2)
			{
			}
		}
    	
    	return d;
    }
    
    /*
     * If d is null, we return empty string
     */
    public static String formatDate(Date d)
    {
        // This uses the same default date style that parseDate tries first, so text produced here
        // parses back through parseDate.
        DateFormat df1 = DateFormat.getDateInstance();
    	
    	if (d == null)
    		return "";
    	
    	return df1.format(d);
    }
    
    static Object showOptionDialog(Component parent, Object msg, Object[] options, Object defaultOption)
    {
    	//  the chosen option is returned, or null if the dialog was closed
    	
        int i = JOptionPane.showOptionDialog(parent,
                								msg,
                								"Teaboy!",
                								JOptionPane.OK_CANCEL_OPTION,
                								JOptionPane.QUESTION_MESSAGE,
                								null,     //don't use a custom Icon
                								options,  //the titles of buttons
                								defaultOption); //default button title
        // Closing the window yields CLOSED_OPTION, which is -1. It is mapped to null before
        // indexing, because options[-1] would throw. Any other return value is a valid index into
        // options.
        if (i == JOptionPane.CLOSED_OPTION)
        	return null;
        
        return options[i];
    }
     
    /**
     * JOptionPane returns null here when the user cancels, and the typed text otherwise.
     */
    static String getStringDialog(Component parent, Object msg)
    {
       	//  ask user for a string
        return JOptionPane.showInputDialog(parent, msg, "Teaboy!", JOptionPane.QUESTION_MESSAGE);
    }
    
    public static void init(File repDir) throws Exception
    {
    	// A null argument falls back to the directory stored in the workstation preferences.
    	if (repDir == null)
    		repDir = TeaboyPreferences.getRepositoryDir();
    	
		// The directory is created and seeded only when it does not yet exist. An existing
		// directory goes straight to Repository.init, and any logo.png it already holds is left
		// untouched.
		if (repDir.exists() == false)
		{
			repDir.mkdirs();
			
			//  Here's where we place the default logo
			URL path = Teaboy.class.getResource("/images/defaultLogo.png");
			Log.println("URL=" + path);			

			BufferedImage bi = null;
			try
			{
				// If the bundled image cannot be read, init stops with a RuntimeException.
				// ImageIO.read can also return null when no reader matches, which the null check
				// below handles.
				bi = ImageIO.read(path);
	        } catch (Exception e)
	        {
	        	RuntimeException e2 = new RuntimeException("Oh poop!  Can't load \"" + path + "\"", e);
	        	throw e2;
	        }

        	File imageFile = new File(repDir, "logo.png");
	        
	        if (bi != null)
	        {
	        	try
	        	{
	        		ImageIO.write(bi, "png", imageFile);
	        	} catch (Exception e)
	        	{
	        		// A failed write is only reported, so initialization continues without the
	        		// logo copy.
	        		Misc.reportException(e, "writing default logo");
	        	}
	        }
		}

		Repository.init(repDir);
    }
    
    public static void setSite(String siteName, String siteURL, String username, String password)
    {
    	//  If username or password is missing, we prompt the user for them,
    	//  otherwise we already have the username & password

    	if (username == null  ||  password == null)
    	{
    		// The dialog runs only when a credential is missing. A missing username is pre-filled
    		// from Profile.
    		Login login = new Login();

    		if (username == null)
    		{
    			username = Profile.getUsername();
    		}
    		
    		login.setUsername(username);

    		for (;;)  //  keep asking till we get a password or a 'cancel'
    		{
    			// Cancelling leaves the loop with password possibly still null, and the check
    			// below then skips the login.
    			if (login.showDialog("Enter login info") == false)
    				break;
    		
    			username = login.getUsername();
	    		
    			try
    			{
		    		// An exception from getPassword is swallowed, so the dialog is shown again
		    		// instead of ending the loop.
		    		password = login.getPassword();
		    		break;
    			} catch (Exception e)
    			{
    			}
	    	}
    	}
    		
    	// Repository.setSite runs only with both values present. A login failure is reported
    	// rather than thrown to the caller.
    	if (username != null  &&  password != null)
    	{
    		try
    		{
    			Repository.setSite(siteName, siteURL, username, password);
    		} catch (Exception e)
    		{
    			Misc.reportException(e, "trying to login");
    		}
    	}

    	return;
    }

    public static void launchBrowser(String target)
    {
    	BareBonesBrowserLaunch.openURL(target);
    	
    	return;
    }
    
    /*
     * We launch the browser with the URL found
     * in the action strings under key propertyName
     */
    public static void launchBrowser2(String propertyName)
    {
    	// An unknown key yields the asterisk placeholder, and that placeholder is what gets passed
    	// to openURL.
    	String urlString = getActionLanguage(propertyName);

    	BareBonesBrowserLaunch.openURL(urlString);
    	return;
    }
    
    public static void doAbout()
    {
        Log.println("+++++++++++++++++++++++++++++=doAbout()+++++++++++++++++++++++++");
        new AboutBox();    	
    }
    
    public static void alert2(String msg)
    {
    	// msg is a message-bundle key here, unlike alert, which shows its argument as literal
    	// text.
    	JOptionPane.showMessageDialog( null,
                								getMsgLanguage(msg),
                								"Teaboy Warning",
                								JOptionPane.WARNING_MESSAGE);
    }
    
    public static void alert(String msg)
    {
    	JOptionPane.showMessageDialog( null,
                								msg,
                								"Teaboy Warning",
                								JOptionPane.WARNING_MESSAGE);
    }
    
    public static void showInfoMsg(String msg, String title)
    {
    	JOptionPane.showMessageDialog( null,
                                       msg,
                                       title,
                                       JOptionPane.INFORMATION_MESSAGE);    	
    }
    
    public static void showInfoMsgHTML(String msg, String title)
    {
		Toolkit.getDefaultToolkit().getScreenSize();
		// The message is wrapped in html tags and shown in a non-editable 500 by 300 scroll pane.
		// The three invokeLater tasks run in order on the event thread after this method returns.
		// First the view scrolls to the top, then the pane is made visible, then the dialog opens.
		// The caller therefore continues before the dialog appears.
		String html = "<html>" + msg + "</html>";
    	Log.println("[" + html + "]");

    	final JEditorPane jedit = new JEditorPane("text/html", html);
    	jedit.setEditable(false);
    	jedit.setBackground(Color.white);
        final JScrollPane jmsg = new JScrollPane(jedit);
        jmsg.setPreferredSize(new Dimension(500,300));
        jmsg.setAutoscrolls(true);

        //  scroll the view back to the top
        SwingUtilities.invokeLater(new ViewPositionSetter(jmsg.getViewport(), new Point(0, 0)));
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
            	jmsg.setVisible(true);
            }
        });
        
        Log.println("2");

        //  Now we pop up an infobox
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
		        JOptionPane.showMessageDialog( null,
        				jmsg,
        				title,
        				JOptionPane.INFORMATION_MESSAGE);
            }
        });
        
        Log.println("3");
    }
    
    /**
     * The dialog reappears after a failed attempt, with its message. True once an account is
     * made; false when the user cancels.
     */
    public static boolean registerUser(String uname)
    {
    	RegisterUser ur = new RegisterUser(uname);
    	
    	for (;;)
    	{
			boolean success = ur.showDialog("Member Registration");
			if (success == false)
				break;

			// The message is cleared before each attempt, so a failure always replaces it with the
			// newest exception's text.
			ur.setMessage("");

			try
			{
				Profile.doRegister(ur);
				return true;
			} catch (Exception e)
			{
				// The message is set before looping, so the reopened dialog shows why the last
				// attempt failed.
				ur.setMessage(e.getMessage());
				Log.println("Registration failed!");
			}
    	}
    	
    	return false;
    }

    public static void alertError(Window win, String msg)
    {
    	Log.println("win=" + win);
        // Passing win makes the dialog position itself relative to that window, unlike alert,
        // which has no parent.
        JOptionPane.showMessageDialog(win,
        									msg,
        									"Teaboy Warning",
        									JOptionPane.WARNING_MESSAGE);
    }
    
    public static boolean confirm(Container parent, String msg)
    {
		int resp = JOptionPane.showConfirmDialog(parent,
													getMsgLanguage(msg),
													"Confirmation",
													JOptionPane.YES_NO_OPTION);

		// Only an explicit Yes counts. No, or closing the dialog (CLOSED_OPTION), returns false.
		if (resp != JOptionPane.YES_OPTION)
			return false;

    	return true;
    }
}
