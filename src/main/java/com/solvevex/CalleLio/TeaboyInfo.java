package com.solvevex.CalleLio;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A panel that presents itself in an information dialog with one localized Okay button.
 */
class TeaboyInfo extends JPanel
{
	void showDialog(Window parent, String title, boolean isModal)
    {
		String optOkay = Teaboy.getUiLanguage("Okay");
		String[] options = {optOkay};
		// Because an options array is given, only the Okay button appears; the YES_NO option type
		// adds no buttons.
		JOptionPane pane = new JOptionPane(this,
									JOptionPane.INFORMATION_MESSAGE,  //type of message to display
									JOptionPane.YES_NO_OPTION, //an int designating the options available on the dialog:
									null, //an Icon to display in the dialog that helps the user identify the kind of message that is being displayed.
									options, //An array of valid options
									optOkay);  //The object representing the default selection.
		
        Dialog dialog = pane.createDialog(parent, title);
        dialog.pack(); //  Causes this Window to be sized to fit the preferred size and layouts of its subcomponents
        dialog.setResizable(true);
        // Modality is set before setVisible, so when isModal is true this call blocks until the
        // dialog closes; otherwise it returns at once.
        dialog.setModal(isModal);
		dialog.setVisible(true);

		return;
    }
}
