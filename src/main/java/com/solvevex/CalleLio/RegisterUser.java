/*
 * Builds a registration form with user name, password, email and membership level, plus a
 * card-details panel, and wraps it in a modal option dialog with Okay and Cancel buttons. The
 * constructor registers the site, asks Repository for subscription levels, and sizes the level
 * list from what addSubscription has stored in subs. It then lays out the rows and creates the
 * dialog once, so showDialog can later display it. Choosing the first level hides the card panel
 * and any other level shows it, through SubscriptionTypes and InfoBox. When the dialog closes,
 * showDialog copies the chosen level and expiry into plain text fields that callers read back.
 */
package com.solvevex.CalleLio;

import com.solvevex.repository.Repository;
import com.solvevex.teaboy.TeaboyException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.LineBorder;
import javax.swing.border.SoftBevelBorder;

public class RegisterUser extends JPanel {
	/**
	 * The constructor replaces _ccName, _ccNumber and _ccCVV with the fields it places on the
	 * form, so these first instances are dropped.
	 */
	public JTextField _ccName   = new JTextField();
	public JTextField _ccType   = new JTextField();
	public JTextField _ccNumber = new JTextField();
	public JTextField _ccCVV    = new JTextField();
	/**
	 * _ccAmount, _ccExpMonth and _ccExpYear are never shown; showDialog fills them with the chosen
	 * level's cost and the selected expiry so callers can read them as text.
	 */
	public JTextField _ccAmount = new JTextField();
	public JTextField _ccAddress= new JTextField();
	public JTextField _ccCity   = new JTextField();
	public JTextField _ccState  = new JTextField();
	public JTextField _ccZip    = new JTextField();
	public JTextField _ccCountry= new JTextField();
	public JTextField _ccProvince= new JTextField();
	public JTextField _ccExpMonth= new JTextField();
	public JTextField _ccExpYear= new JTextField();

	// Membership
	public JTextField _subType  = new JTextField();
	/**
	 * _subType and _subId are filled by showDialog from the selected Subscription's name and id.
	 */
	public JTextField _subId    = new JTextField();
		
	public JTextField _userName = null;
	public JTextField _userPwd  = null;
	public JTextField _userPwd2 = null;
	public JTextField _userEmail = null;
	/**
	 * Set to an InfoBox in the constructor only after the combo box exists, which is why the
	 * combo's handler and changeVisible check it for null.
	 */
	public JPanel     _infoBox  = null;
	public JPanel     _memBox   = null;
	/**
	 * Fixed capacity of ten levels; subcnt is both the count stored and the next free slot, so
	 * every slot from subcnt on stays null.
	 */
	public Subscription subs[]  = new Subscription[10];
	public int subcnt = 0;
	/**
	 * Started by showDialog and stopped by grabTheFocus on its first tick.
	 */
	private Timer _timer;

	JTextArea _msgBox;
	JDialog _dialog = null;
	/**
	 * The pane's value carries the button choice; _dialog is created from it once and reused by
	 * every showDialog call.
	 */
	JOptionPane _pane = null;

	/**
	 * Localized labels kept so showDialog can compare the pane's value with the Okay label.
	 */
	String _optCancel;
	String _optOkay;
	
	public JComboBox _subscriptionTypes;
	public JComboBox _expyear;
	public JComboBox _expmonth;
	/**
	 * First year offered in the expiry list, the current year when the form was built; showDialog
	 * adds the selected index to it.
	 */
	int begyy = 0;
	
	public RegisterUser(String username) {
		String name   = "Web";
		String weburl = "teaboy://client.example";
		
		try {
			// A failure here is only printed and construction carries on.
			Repository.setSite(name, weburl);
		} catch (TeaboyException e) {
			e.printStackTrace();
		}
		Repository.getSubscriptionLevels(this);
		// Sized from the count that addSubscription has built up by the time getSubscriptionLevels
		// returns.
		String membertypes[] = new String[subcnt];

		// Boxed so the same variable can later supply toString in the month and year loops.
		Integer i = 0;
		for (Subscription sub : subs) {
			// Slots after the last stored level are null, so the first null ends the scan.
			if (sub == null) break;
			String period = "Monthly";
			// For a level named Gold with length "6" and cost "9.99" the label is "Gold[6 Month]:
			// $9.99"; length "1" gives "Gold[Monthly]: $9.99".
			if (!sub._length.equals("1"))
				period = sub._length + " Month";
			membertypes[i++] = sub._name + "[" + period + "]" + ": $" + sub._cost;
		}

		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		String jt = "<html><center><h2>Welcome to Teaboy Audio Registration & Subscription</h2></center>";
		jt += "Use the Free Trial, or enter payment information to become a member.<br>";
		jt += "We use a secure link to the server to complete the transaction.<br>";
		jt += "<h3>Teaboy Audio does *not* retain credit card information.</h3></html>";
		JEditorPane jedit = new JEditorPane("text/html", jt);
		jedit.setEditable(false);
		jedit.setBackground(Color.white);
		jedit.setPreferredSize(new Dimension(500, 100));
		add(jedit);

		add(Box.createRigidArea(new Dimension(0,5)));
			JPanel userNameBox = new JPanel();
			userNameBox.setLayout(new BoxLayout(userNameBox, BoxLayout.LINE_AXIS));
			userNameBox.add(new JLabel("User Name:"));
			userNameBox.add(Box.createRigidArea(new Dimension(5,0)));
			userNameBox.add(_userName = new JTextField(20));
			// A null username leaves the field blank.
			if (username != null) _userName.setText(username);
		add(userNameBox);
		
		add(Box.createRigidArea(new Dimension(0,5)));
			JPanel upwd = new JPanel();
			upwd.setLayout(new BoxLayout(upwd, BoxLayout.LINE_AXIS));
			upwd.add(new JLabel("Password:"));
			upwd.add(Box.createRigidArea(new Dimension(5,0)));
			// Held in a JTextField variable, but as a JPasswordField it masks the typed
			// characters.
			_userPwd = new JPasswordField(20);
			upwd.add(_userPwd);
		add(upwd);

		add(Box.createRigidArea(new Dimension(0,5)));
			JPanel upwd2 = new JPanel();
			upwd2.setLayout(new BoxLayout(upwd2, BoxLayout.LINE_AXIS));
			upwd2.add(new JLabel("Password(Again):"));
			upwd2.add(Box.createRigidArea(new Dimension(5,0)));
			_userPwd2 = new JPasswordField(20);
			upwd2.add(_userPwd2);
		add(upwd2);
		
		add(Box.createRigidArea(new Dimension(0,5)));
			JPanel uem = new JPanel();
			uem.setLayout(new BoxLayout(uem, BoxLayout.LINE_AXIS));
			uem.add(new JLabel("Email:"));
			uem.add(Box.createRigidArea(new Dimension(5,0)));
			_userEmail = new JTextField(20);
			uem.add(_userEmail);
		add(uem);
		
		add(Box.createRigidArea(new Dimension(0,5)));
	        JPanel mtyp = new JPanel();
	        mtyp.setLayout(new BoxLayout(mtyp, BoxLayout.LINE_AXIS));
	        mtyp.add(new JLabel("Membership Type"));
	        mtyp.add(Box.createRigidArea(new Dimension(5,0)));
	        // Combo indexes match subs indexes, which showDialog relies on to pick the chosen
	        // level.
	        _subscriptionTypes = new SubscriptionTypes(membertypes);
	        // Needs at least one level, because JComboBox rejects index 0 on an empty list. Any
	        // action event fired here finds _infoBox still null and is ignored.
	        _subscriptionTypes.setSelectedIndex(0);
	        _subscriptionTypes.setLightWeightPopupEnabled(true);
	        _subscriptionTypes.setToolTipText("Membership types. Monthly or 6-month recurring billing.");
	        mtyp.add(_subscriptionTypes);
	    add(mtyp);
		add(Box.createRigidArea(new Dimension(0,5)));

		/* Info Box: Credit Card info */
		_infoBox = new InfoBox();
		_infoBox.setBackground(Color.white);
		_infoBox.setLayout(new BoxLayout(_infoBox, BoxLayout.PAGE_AXIS));
		_infoBox.add(Box.createRigidArea(new Dimension(0,5)));
			JPanel userBox = new JPanel();
			userBox.add(Box.createRigidArea(new Dimension(5,0)));
			userBox.setLayout(new BoxLayout(userBox, BoxLayout.LINE_AXIS));
			userBox.add(new JLabel("Name on Credit Card:"));
			userBox.add(_ccName = new JTextField(20));
			userBox.add(Box.createRigidArea(new Dimension(5,0)));
		_infoBox.add(userBox);
	
		_infoBox.add(Box.createRigidArea(new Dimension(0,5)));
			JPanel ccBox = new JPanel();
			ccBox.add(Box.createRigidArea(new Dimension(5,0)));
			ccBox.setLayout(new BoxLayout(ccBox, BoxLayout.LINE_AXIS));
			ccBox.add(new JLabel("Card Number:"));
			ccBox.add(_ccNumber = new JTextField(20));
			ccBox.add(Box.createRigidArea(new Dimension(5,0)));
		_infoBox.add(ccBox);
		
		_infoBox.add(Box.createRigidArea(new Dimension(0,5)));
			JPanel ccInfo = new JPanel();
			ccInfo.add(Box.createRigidArea(new Dimension(5,0)));
			ccInfo.setLayout(new BoxLayout(ccInfo, BoxLayout.LINE_AXIS));
			ccInfo.add(new JLabel("Security Code (CVV):"));
			// Replaces _ccCVV with a masked field four columns wide.
			ccInfo.add(_ccCVV = new JPasswordField(4));
			_ccCVV.setToolTipText("3-digit code on the back of your card or 4-digits on the front of Amex");
			ccInfo.add(Box.createRigidArea(new Dimension(5,0)));
			String mm[] = new String[12];
			// Labels "1" to "12"; showDialog turns the selected index back into the month by
			// adding one.
			for (i=1; i<13; i++) { mm[i-1] = i.toString(); }
			ccInfo.add(new JLabel("Expiration Month"));
			_expmonth = new JComboBox(mm);
			ccInfo.add(_expmonth);
			ccInfo.add(Box.createRigidArea(new Dimension(5,0)));
			String yy[] = new String[10];
			Calendar ca = Calendar.getInstance();
			// Ten consecutive years starting with the current one; if the current year is Y, index
			// 3 stands for Y+3.
			begyy = ca.get(Calendar.YEAR);
			int j   = 0;
			for (i=begyy; i<begyy+10; i++) { yy[j] = i.toString(); j++; }
			ccInfo.add(new JLabel("Year"));
			ccInfo.add(Box.createRigidArea(new Dimension(5,0)));
			_expyear = new JComboBox(yy);
			ccInfo.add(_expyear);
			ccInfo.add(Box.createRigidArea(new Dimension(5,0)));
		_infoBox.add(ccInfo);

		add(_infoBox);
		
		_infoBox.add(Box.createRigidArea(new Dimension(0,5)));
			/* ppimage */
			URL url = getClass().getResource("/images/paypal.gif");
			Image ppimage = Toolkit.getDefaultToolkit().getImage(url);
			ImageIcon pp = new ImageIcon(ppimage);
			// The image goes in before the info box's children are hidden, so it hides with them
			// while the first level is selected; _dialog is still null then, so no repack happens.
			_infoBox.add(new JLabel(pp));
			
			((InfoBox)_infoBox).changeVisible(false);
		
		_optCancel = Teaboy.getUiLanguage("Cancel");
		_optOkay   = Teaboy.getUiLanguage("Okay");
		// Okay is listed first and also passed as the initial value, making it the default button.
		Object[] options = { _optOkay, _optCancel };

		/* lock icon */
		url = getClass().getResource("/images/LockClosed-32x32.png");
		Image lockimage = Toolkit.getDefaultToolkit().getImage(url);
		// The 32x32 lock image is scaled to 50x50 for the dialog icon.
		Image li = lockimage.getScaledInstance(50, 50, Image.SCALE_SMOOTH);
		ImageIcon lockwidget = new ImageIcon(li);
		_pane = new JOptionPane(this, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, lockwidget, options, _optOkay);
		// The pane starts with an Integer value rather than one of the option labels.
		_pane.setValue(new Integer(0));
		// The dialog has no parent, and as a JOptionPane dialog it is modal, so showDialog blocks
		// in setVisible until it closes.
		_dialog = _pane.createDialog(null, "SolveVex User Registration");
		_dialog.pack();
	}

	/**
	 * Takes the brand from the card number's first character: '3' gives American Express, '4'
	 * Visa, '5' Mastercard; an empty number or any other start, such as "6011...", gives Unknown.
	 */
	public String getCCType() {
		String cct = _ccNumber.getText();
		if (cct.isEmpty())
			return "Unknown";
		
		char cc = cct.charAt(0);
		switch (cc) {
		case '3': cct = "American Express"; break;
		case '4': cct = "Visa"; break;
		case '5': cct = "Mastercard"; break;
		default:  cct = "Unknown"; break;
		}
		return cct;
	}
	
	/**
	 * Returns the card-holder name field's text, not the user name field's.
	 */
	public String getUsername() {
		return _ccName.getText();
	}
	/**
	 * Writes into the card-holder name field, then moves focus to the card number field.
	 */
	public void setUsername(String username) {
		_ccName.setText(username);
		_ccNumber.grabFocus();
	}
	
	/**
	 * Takes the text before the first space: "Ann Marie Lee" gives "Ann", and an empty field gives
	 * "" because splitting an empty string yields one empty element.
	 */
	public String getFirstName() {
		String names[] = _ccName.getText().split(" ");
		return names[0];
	}
	
	/**
	 * Joins every space-separated part after the first: "Ann Marie Lee" gives "Marie Lee", "Ann"
	 * alone gives "". Repeated spaces make empty parts, so "Ann  Lee" still yields "Lee" after
	 * trim.
	 */
	public String getLastName() {
		if (_ccName.getText().isEmpty())
			return new String("");
		
		String names[] = _ccName.getText().split(" ");
		int nl = Array.getLength(names);
		String lname = "";
		for (int i=1; i<nl; i++) {
			lname += " " + names[i];
		}
		return lname.trim();
	}
	
	/**
	 * Replaces any earlier message box with a new one at the bottom of the form; an empty message
	 * only removes the old box, and msg must not be null.
	 */
	public void setMessage(String msg) {
		if (_msgBox != null) {
			remove(_msgBox);
			_msgBox = null;
		}
		if (msg.equals(""))
			return;
		add(Box.createRigidArea(new Dimension(0, 5)));
		_msgBox = new JTextArea(msg);
		_msgBox.setBackground(new Color(0xfc, 0xda, 0x86));
		_msgBox.setFont(new Font("Verdana", Font.BOLD, 12));
		_msgBox.setBorder(new SoftBevelBorder(javax.swing.border.BevelBorder.LOWERED, new Color(0xf1, 0x6e, 0x89), new Color(0xfa, 0xcf, 0xb6)));
		_msgBox.setVisible(true);
		add(_msgBox);
	}

	/**
	 * Returns true only when Okay was pressed. Because setVisible blocks until the dialog closes,
	 * a 300 ms timer is started first so it can move focus to the user name field once the dialog
	 * is up.
	 */
	public boolean showDialog(String title) {
		_timer = new Timer(300, new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				grabTheFocus();
			}
		});
		_timer.start();

		_dialog.setAlwaysOnTop(true);
		_dialog.pack();
		_dialog.setVisible(true);

		// A null value returns false before any field is copied.
		Object obj = _pane.getValue();
		if (obj == null) {
			return false;
		}
		// The chosen level's cost, id and name are copied even when Cancel was pressed, since this
		// happens before the button label is checked.
		int subidx = _subscriptionTypes.getSelectedIndex();
		_ccAmount.setText(subs[subidx]._cost);
		_subId.setText(subs[subidx]._id);
		_subType.setText(subs[subidx]._name);
		// Index 0 is month 1; the year is begyy plus the selected index.
		Integer i = _expmonth.getSelectedIndex() + 1;
		_ccExpMonth.setText(i.toString());
		i = _expyear.getSelectedIndex() + begyy;
		_ccExpYear.setText(i.toString());
		
		/* A chosen option is a String; any other value means no choice */
		String resultStr = "";
		try { resultStr = (String) obj; }
		catch (Exception e) { return false; }
		
		if (resultStr.equals(_optOkay))
			return true;
		return false;
	}

	/**
	 * Stopping the timer on its first tick means focus is taken only once per showDialog.
	 */
	private void grabTheFocus() {
		_userName.grabFocus();
		_timer.stop();
	}
	
	/**
	 * Panel for the card fields, drawn with a rounded 2-pixel black border.
	 */
	public class InfoBox extends JPanel
	{
    	public InfoBox() {
    		super();
    		setBorder( new LineBorder(Color.black, 2, true));
    	}

    	/**
    	 * Shows or hides every child of the outer form's info box, not of this instance, then
    	 * repacks the dialog so its size follows; before the dialog exists only the visibility
    	 * changes.
    	 */
    	public void changeVisible(boolean viz) {
			if (_infoBox == null) return;
			
			Component cp[] = _infoBox.getComponents();
			for (Component c : cp) c.setVisible(viz);
			if (_dialog != null)
				_dialog.pack();
    	}
	}

	/**
	 * Stores one level in the next free slot of subs; more than ten calls overrun the fixed array.
	 */
	public void addSubscription(String name, String period, String length, String cost, String subid) {
		Subscription sub = new Subscription();
		sub._name   = name;
		sub._length = length;
		sub._period = period;
		sub._cost   = cost;
		sub._id     = subid;
		subs[subcnt++] = sub;
	}
	/**
	 * Plain record of one level's strings; a _length of "1" is labelled Monthly in the combo box.
	 */
	public class Subscription {
		String _name;
		String _period;
		String _length;
		String _cost;
		String _id;
	}

    /**
     * Combo box that listens to its own selection changes.
     */
    public class SubscriptionTypes extends JComboBox implements ActionListener
    {
    	public SubscriptionTypes(Object[] items) {
    		super(items);
    		addActionListener(this);
    	}
    	
		/**
		 * Index 0 hides the card panel and any other index shows it; events before the info box is
		 * built are ignored.
		 */
		public void actionPerformed(ActionEvent e) {
			if (_infoBox == null) return;

			int select = getSelectedIndex();
			boolean viz = false;
			if (select != 0) viz = true;

			((InfoBox)_infoBox).changeVisible(viz);
		}
    }
    
}
