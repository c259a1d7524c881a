package com.solvevex.CalleLio;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.SoftBevelBorder;

public class Login
	extends JPanel
{
	JTextField _username;
	JPasswordField _password;
	JPasswordField _password2 = null;
	private Timer _timer;
	JTextArea _msgBox;
	JDialog _dialog = null;
	JOptionPane _pane = null;
	String _optCancel;
	String _optOkay;
	String _optRegister;

	public Login() {
		this(false);
	}
	/**
	 * When checkPassword is true, the retype field is added and getPassword compares the two
	 * entries.
	 */
	public Login(boolean checkPassword) {
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));


		JPanel userBox = new JPanel();
		add(userBox);
		userBox.setLayout(new BoxLayout(userBox, BoxLayout.LINE_AXIS));
		userBox.add(new JLabel("Username:"));
		userBox.add(_username = new JTextField(20));

		add(Box.createRigidArea(new Dimension(0, 5)));

		JPanel passBox = new JPanel();
		add(passBox);
		passBox.setLayout(new BoxLayout(passBox, BoxLayout.LINE_AXIS));
		passBox.add(new JLabel("Password:"));
		passBox.add(_password = new JPasswordField(20));

		add(Box.createRigidArea(new Dimension(0, 5)));


		if(checkPassword) {
			JPanel passBox2 = new JPanel();
			add(passBox2);
			passBox2.setLayout(new BoxLayout(passBox2, BoxLayout.LINE_AXIS));
			passBox2.add(new JLabel("Retype password:"));
			passBox2.add(_password2 = new JPasswordField(20));

			add(Box.createRigidArea(new Dimension(0, 5)));
		}


		_optCancel = Teaboy.getUiLanguage("Cancel");
		_optOkay = Teaboy.getUiLanguage("Okay");
		_optRegister = Teaboy.getUiLanguage("Register");

		// The pane's value after a click is the clicked string, so showDialog compares it with
		// these same _opt fields.
		String[] options = {_optOkay, _optCancel, _optRegister};

		add(Box.createRigidArea(new Dimension(0, 5)));
		JPanel ccBox = new JPanel();

		add(ccBox);
		ccBox.add(new JLabel(Teaboy.getLanguage("copyright")));


		URL url = getClass().getResource("/images/defaultLogo.png");
		Image lockimage = Toolkit.getDefaultToolkit().getImage(url);
		Image li = lockimage.getScaledInstance(50, 50, Image.SCALE_SMOOTH);
		ImageIcon logowidget = new ImageIcon(li);

    	_pane = new JOptionPane(
									this,
									JOptionPane.QUESTION_MESSAGE,
									JOptionPane.OK_CANCEL_OPTION,
									logowidget,
									options,
									_optOkay);

		// Preset to an Integer so a value that is not a clicked button string ends up as "" in
		// showDialog and returns false.
		_pane.setValue(new Integer(JOptionPane.OK_OPTION));
        _dialog = _pane.createDialog(null, "SolveVex Login");
		_dialog.pack();
	}

	public String getUsername() {
		return _username.getText();
	}
	public void setUsername(String username) {
		_username.setText(username);
		// A known username moves the caret straight to the password.
		_password.grabFocus();
	}
	public String getPassword()
		throws TeaboyBadPassword
	{
		String pass = new String(_password.getPassword());

		// Null means no retype field, so nothing is compared; with one, "abc" against "abd"
		// throws.
		if(_password2 == null)
			return pass;

		String pass2 = new String(_password2.getPassword());
		if(!pass2.equals(pass))
			throw new TeaboyBadPassword("Passwords do not match!");

		return pass;
	}

	public void setMessage(String msg) {
		// Only one message shows at a time: the old area is removed before the new one is added.
		if(_msgBox != null) {
			remove(_msgBox);
			_msgBox = null;
		}
		_msgBox = new JTextArea(msg);
		_msgBox.setBackground(new Color(252, 218, 134));
		_msgBox.setFont(new Font("Verdana", Font.BOLD, 12));
		_msgBox.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED, new Color(241, 110, 137), new Color(250, 207, 182)));
		_msgBox.setVisible(true);
		add(_msgBox);
		// Repacking resizes the dialog to fit the new text.
		_dialog.pack();
	}

	public boolean showDialog(String title) {
		// move the focus into the dialog once it is showing
    	_timer = new Timer(300, new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                grabTheFocus();
            }
		});
		// grabTheFocus stops this timer, so it fires only once, about 300 ms after start.
		_timer.start();

		_dialog.setAlwaysOnTop(true);
		_dialog.pack();

		// The dialog is modal, so this blocks until a button is pressed or the window is closed.
		_dialog.setVisible(true);

		Object obj = _pane.getValue();

		// Null means the window was closed without a button.
		if(obj == null)
			return false;


		String resultStr = "";
		// A non-String value fails the cast, leaving resultStr as "", which falls through to
		// false.
		try {
			if(obj != null)
				resultStr = (String) obj;
		} catch(Exception e) {
		}

		if(resultStr.equals(_optOkay))
			return true;

		// Registered or cancelled, the user comes back to this dialog to log in.
		if(resultStr.equals(_optRegister)) {
			Teaboy.registerUser(new String(""));
			// Each Register shows the same dialog again, with the fields as they were, and a new
			// focus timer.
			return showDialog(title);
		}

		return false;
	}

	/**
	 * An empty username field gets the focus; otherwise the password field does.
	 */
	private void grabTheFocus() {
		if(_username.getText().equals(""))
			_username.grabFocus();
		else
			_password.grabFocus();

        _timer.stop();
    }
}
