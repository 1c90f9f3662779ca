/*
 * Popup system menu with Start, Console, About and Quit items, all handled by actionPerformed,
 * which switches on each item's action command, its label text, so a renamed label must be renamed
 * there too. The Console and About items are registered with GMLview.Console and GMLview.Browser.
 * Quit is clickable only when GMLview.IsApp is set and then ends the process; Start restarts the
 * main panel.
 */
package org.gardevia.luagml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/** 
 * GMLsysmenu - системное меню LuaGML
 */
class GMLsysmenu extends JPopupMenu implements ActionListener {
	private String About;
	private GMLview View;

	GMLsysmenu(GMLview view) {
		View=view;
		GMLinit();
		
		JMenuItem s=new JMenuItem("Start",KeyEvent.VK_S);
		s.addActionListener(this);
		add(s);

		addSeparator();

		JMenuItem c=new JMenuItem("Console",KeyEvent.VK_C);
		c.addActionListener(this);
		GMLview.Console.setItem(c);
		add(c);

		JMenuItem a=new JMenuItem("About...",KeyEvent.VK_A);
		a.addActionListener(this);
		GMLview.Browser.setItem(a);
		add(a);

		addSeparator();

		JMenuItem q=new JMenuItem("Quit",KeyEvent.VK_Q);
		if (GMLview.IsApp)
			q.addActionListener(this);
		else
			q.setEnabled(false);
		add(q);
	}

	private void GMLinit() {
		// The About page is built once per menu, with its background image resolved against
		// GMLview.getPath().
		String p=GMLview.getPath();
		About=	"<html><body bgcolor=whitesmoke background="+p+"canvas.png>" +
				"\t<h2 align=center><font color=red>LuaGML</font><br>интерпретатор языка GML</h2>" +
				"\t<p align=center><b>&copy 2005 Петров П.П.</b><br><font color=blue>author@mail.example</font></p>" +
				"\t<p>" +
				"\t<font color=red>Luagml</font> предназначен для визуализации по URL" +
				"\tграфических данных на языке разметки графики <font color=blue><b>GML</b></font>" +
				"\t(<i>Graphics Mark Language</i>) и имеет встроенную поддержку скриптового языка" +
				"\t<font color=blue><b>Lua</b></font>, реализующего динамические элементы визуализации" +
				"\tи интерфейс к функциональности Java-машины." +
				"\t</p><p>" +
				"\t<font color=red>Luagml</font> создан на языке Java и может" +
				"\tбыть использован как в виде апплета, так и в виде приложения." +
				"\t</p>" +
				"</body>" +
				"</html>";
	}

	public void actionPerformed(ActionEvent e) {
		String s=e.getActionCommand();
		GMLview.debug("Action: " + s);
		// Comparing against the labels works because a JMenuItem with no explicit action command
		// reports its text.
		if (s.equals("Start")) {
			GMLview.Console.append("luagml restarted ...\r\n");
			GMLview.Panel.restart();
		} else if (s.equals("About...")) { 
			GMLview.Browser.setText(About);
			GMLview.Browser.setVisible(true);
		} else if (s.equals("Console")) {
			GMLview.Console.setVisible(true);
		} else if (s.equals("Quit")) {
			System.exit(0);
		}
	}
}
