/*
 * Static holder for the application's menu bar. init stores the bar and must run before any other
 * call. add tags each menu with a code string and appends it, keeping a registered help menu last;
 * removeByName drops the first menu whose code matches.
 */
package com.solvevex.CalleLio;

import com.solvevex.util.Log;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class Menus {
	private static JMenuBar s_mbar = null;
	private static JMenu s_helpMenu = null;

	public static void init(JMenuBar mbar) {
		s_mbar = mbar;
		Log.println("mbar=" + s_mbar);
	}
	private static void rebuild() {
		s_mbar.removeAll();

	}
	public static void add(JMenu menu, String code) {
		menu.putClientProperty("code", code);

		s_mbar.add(menu);

		// keep the help menu last
		if(s_helpMenu != null)
			s_mbar.setComponentZOrder(s_helpMenu, s_mbar.getComponentCount() - 1);

		s_mbar.revalidate();
	}

	/**
	 * Any earlier help menu is removed first, and passing null just clears it.
	 */
	public static void addHelp(JMenu menu) {
		if(s_helpMenu != null)
			s_mbar.remove(s_helpMenu);

		s_helpMenu = menu;
		if(s_helpMenu != null) {
			add(s_helpMenu, "Help");
		}

		s_mbar.revalidate();
	}

	public static boolean removeByName(String target) {
		for(int i = 0; i < s_mbar.getMenuCount(); i++) {
			JMenu menu = s_mbar.getMenu(i);

			String code = (String) menu.getClientProperty("code");
			if(code != null && code.equals(target)) {
				s_mbar.remove(menu);
				s_mbar.revalidate();
				s_mbar.repaint();
				return true;
			}
		}
		return false;
	}
}
