/*
 * Turns a parsed GML object tree into Swing components. scan walks the child chain of an object
 * (value_, then each next_), and do_scan looks up each child's key in GMLview.Keys and hands it to
 * a builder. The builder creates a component and puts it into Room, the container being filled,
 * while Focus, the enclosing frame or window, receives menu bars and key bindings. Nested sections
 * such as font, include, repeat, if and script text come back through scan with this same scanner,
 * so their children land in the same Room. Keys the switch does not know go to the panel's own
 * do_scan.
 */
package org.gardevia.luagml;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/** 
 * <code>GMLscan</code> - рекурсивное сканирование объектов, формирование MUI-компонент.
 */
public class GMLscan implements Scanner {
	/**
	 * Falls back to GMLview.Panel when the constructor gets null, so builders and the extension
	 * dispatch always have a panel to work with.
	 */
	private GMLpanel Panel=null;
	private Container Focus=null;
	/**
	 * Container that built components go into; may be null, in which case add() drops them and
	 * menubar() builds nothing.
	 */
	private Container Room=null;

	/**
	 * Current indentation depth of debug trace lines, changed only by trace().
	 */
	private int TraceLevel=0;

	GMLscan(GMLpanel panel,Container room,Container focus) {
		Panel=(panel == null ? GMLview.Panel : panel);
		Room=room;
		Focus=focus;
	}

	/**
	 * A positive dlt prints at the current depth and then deepens, a negative one steps back
	 * first, so paired open and close lines align: from depth 0, trace(+1) prints with no indent
	 * and sets 1, a nested trace(0) prints one indent, and trace(-1) prints with none and returns
	 * to 0.
	 */
	private void trace(int dlt,String message) {
		String s="GMLscan.trace: ";
		for (int i=0;i < (dlt > 0 ? TraceLevel : (TraceLevel + dlt));i++)
			s += "    ";
		GMLview.debug(s + message);
		TraceLevel += dlt;
	}

	/**
	 * Scans the children of lobject, not lobject itself, and ignores a null object. Being
	 * synchronized, one scanner instance fills its Room from one thread at a time, while nested
	 * calls from the same thread re-enter freely.
	 */
	public synchronized void scan(GMLgc lgc,Graphics2D d,GMLobject lobject) {
		if (lobject == null)
			return;
		for (GMLobject o=(GMLobject)lobject.value_;o != null;o=o.next_) {
			do_scan(lgc,d,o);
		}
	}

	public void do_scan(GMLgc lgc,Graphics2D d,GMLobject lobject) {
		// Objects other than type 3 are skipped, except an unnamed object of type 6, which is run
		// as the main script section.
		if (lobject.type_ != 3) {
			if (lobject.key_.length() == 0 && lobject.type_ == 6)
				lua(lgc,d,lobject); // основная секция
			return; // не табличная структура
		}
		// Logged before dispatch, so even the ignored ARG, PARAM and COMMENT entries appear in the
		// trace.
		trace(0,"" + lobject.key_);
		switch (GMLview.Keys.value(lobject.key_)) {
			case GMLkeys.FONT: font(lgc,d,lobject); break;
			case GMLkeys.ARG:
			case GMLkeys.PARAM:
			case GMLkeys.COMMENT: return; // специфические GML-объекты не обрабатываются
			case GMLkeys.INCLUDE: include(lgc,d,lobject); break;
			case GMLkeys.BOX: box(lgc,d,lobject); break;
			case GMLkeys.FIELD: field(lgc,d,lobject); break;
			case GMLkeys.BUTTON: button(lgc,d,lobject); break;
			case GMLkeys.COMBO: combo(d,lobject); break;
			case GMLkeys.FRAME: frame(lgc,d,lobject); break;
			case GMLkeys.LABEL: label(d,lobject); break;
			case GMLkeys.SPACE: space(d,lobject); break;
			case GMLkeys.CHECK: check(d,lobject); break;
			case GMLkeys.RADIO: radio(d,lobject); break;
			case GMLkeys.MENUBAR: menubar(lgc,d,lobject); break;
			case GMLkeys.LIST: list(lgc,d,lobject); break;
			case GMLkeys.KEY: key(lgc,d,lobject); break;
			case GMLkeys.EVENT: event(lgc,d,lobject); break;
			case GMLkeys.EMIT: emit(lobject); break;
			case GMLkeys.MESSAGE: message(d,lobject); break;
			case GMLkeys.VIEWER: viewer(lgc,d,lobject); break;
			case GMLkeys.PROGRESS: progress(d,lobject); break;
			case GMLkeys.REPEAT: repeat(lgc,d,lobject); break;
			case GMLkeys.IF: ifthen(lgc,d,lobject); break;

			// Unmatched keys are left to the panel, which lets a panel handle element types of its
			// own.
			default: Panel.do_scan(lgc,d,lobject); return; // расширения
		}
	}

	private void add(Component c) {
		if (Room != null)
			Room.add(c);
	}

	/**
	 * Axis used for glue and struts: the box's own layout when Room is a GMLbox, otherwise
	 * horizontal.
	 */
	private int typeLayout() {
		if (Room instanceof GMLbox)
			return(((GMLbox)Room).getTypeLayout());
		return(BoxLayout.X_AXIS);
	}

	///////////////////////////////////////
    // lua() - вызов скрипта
	//////////////////////////////////////
	private void lua(GMLgc lgc,Graphics2D d,GMLobject lobject) {
		new GMLscript(lgc,d,lobject,this);
	}

	///////////////////////////////////////
    // font() - флаг применения стиля, размера и имени шрифта
	//////////////////////////////////////
	private void font(GMLgc lgc,Graphics2D d,GMLobject lobject) {
		String fn=GMLview.strValue(lobject,"font-name",null); // имя шрифта
		int fs=GMLview.intValue(lobject,"font-size",0); // размер шрифта
		String fs0=GMLview.strValue(lobject,"font-style","plain"); // стиль шрифта
		// A missing size (0) keeps the current size; without a name the current font is derived so
		// its family stays; an unrecognised style falls back to plain. The chosen font is in force
		// only for the nested scan, then the saved one is put back, so siblings after this section
		// use the outer font.
		Font f=d.getFont(),ftmp=null;

		if (fs == 0)
			fs=f.getSize();
		if (fs0.equals("bold")) {
			if (fn == null)
				ftmp=f.deriveFont(Font.BOLD,(float)fs);
			else
				ftmp=new Font(fn,Font.BOLD,fs);
		} else if (fs0.equals("italic")) {
			if (fn == null)
				ftmp=f.deriveFont(Font.ITALIC,(float)fs);
			else
				ftmp=new Font(fn,Font.ITALIC,fs);
		} else if (fs0.equals("bold-italic")) {
			if (fn == null)
				ftmp=f.deriveFont(Font.BOLD|Font.ITALIC,(float)fs);
			else
				ftmp=new Font(fn,Font.BOLD|Font.ITALIC,fs);
		} else {
			if (fn == null) 
				ftmp=f.deriveFont(Font.PLAIN,(float)fs);
			else
				ftmp=new Font(fn,Font.PLAIN,fs);
		}
		d.setFont(ftmp);
		trace(+1,"SCAN font");
		scan(lgc,d,lobject);
		trace(-1,"... SCAN font");
		d.setFont(f);
	}

	///////////////////////////////////////
    // frame() - создание фрейма
	//////////////////////////////////////
	private void frame(GMLgc lgc,Graphics2D d,GMLobject lobject) {
		// A window becomes a separate GMLwindow kept in GMLview.Windows; otherwise an internal
		// frame is built, modal unless modal=false.
		boolean win=GMLview.boolValue(lobject,"window",false);
		boolean modal=GMLview.boolValue(lobject,"modal",true);

		if (win)
			GMLview.Windows.add(new GMLwindow(lgc,d,lobject,Panel));
		else {
			GMLframe frame=new GMLframe(lgc,d,lobject,Panel,modal);
			// Diagnostic only: logs the title and action-map keys of every desktop frame and of
			// internal frames found on the glass pane; ActionMap.keys() yields null when nothing
			// is bound, hence the checks. The new frame is shown only after this.
			JInternalFrame frames[]=GMLview.Desktop.getAllFrames();
			for (int i=0;i < frames.length;i++) {
				GMLview.debug("GMLscan.frame: frame [" + i + "]=" + frames[i].getTitle() + "");
				Object keys[]=frames[i].getActionMap().keys();
				if (keys != null)
					for (int j=0;j < keys.length;j++)
						GMLview.debug("GMLscan.frame: key [" + j + "]=" + keys[j] + "");
			}
			Component components[]=GMLview.Glass.getComponents();
			for (int i=0;i < components.length;i++) {
				if (!(components[i] instanceof JInternalFrame))
					continue;
				JInternalFrame modalFrame=(JInternalFrame)components[i];
				GMLview.debug("GMLscan.frame: modal_frame [" + i + "]=" + modalFrame.getTitle() + "");
				Object keys[]=modalFrame.getActionMap().keys();
				if (keys != null)
					for (int j=0;j < keys.length;j++) 
						GMLview.debug("GMLscan.frame: key [" + j + "]=" + keys[j] + "");

			}
			frame.setVisible(true);
		}
	}

	///////////////////////////////////////
    // message() - вызов сообщения
	//////////////////////////////////////
	private void message(Graphics2D d,GMLobject lobject) {
		new GMLmessage(d,lobject,Focus);
	}

	///////////////////////////////////////
    // box() - создание бокса для компонент
	///////////////////////////////////////
	private void box(GMLgc lgc,Graphics2D d,GMLobject lobject) {
		// The box gets Focus as well, so key bindings and menus inside it still reach the
		// enclosing frame or window.
		add(new GMLbox(lgc,d,lobject,Panel,Focus));
	}

	///////////////////////////////////////
    // space() - создание разделителя компонент
	///////////////////////////////////////
	private void space(Graphics2D d,GMLobject lobject) {
		// glue stretches along the layout axis. rigid with both sizes positive adds a fixed area;
		// with just one positive it adds a strut along the axis of length w+h, e.g. w=0, h=15
		// gives a strut of 15; with neither positive nothing is added. Any other type adds
		// nothing.
		String s=GMLview.strValue(lobject,"type","glue");
		int w=GMLview.intValue(lobject,"w",0);
		int h=GMLview.intValue(lobject,"h",0);
		if (s.equals("glue")) {
			if (typeLayout() == BoxLayout.X_AXIS)
				add(Box.createHorizontalGlue());
			else
				add(Box.createVerticalGlue());
		} else if (s.equals("rigid")) {
			if (w <= 0 && h <= 0)
				return;
			else if (w > 0 && h > 0)
				add(Box.createRigidArea(new Dimension(w,h)));
			else if (typeLayout() == BoxLayout.X_AXIS)
				add(Box.createHorizontalStrut(w + h));
			else
				add(Box.createVerticalStrut(w + h));
		}
	}

	///////////////////////////////////////
    // field() - создание текстового поля
	//////////////////////////////////////
	private void field(GMLgc lgc,Graphics2D d,GMLobject lobject) {
		add(new GMLfield(lgc,d,lobject,Panel,Room,Focus));
	}

	///////////////////////////////////////
    // viewer() - создание текстового просмотрщика
	//////////////////////////////////////
	private void viewer(GMLgc lgc,Graphics2D d,GMLobject lobject) {
		String s=GMLview.strValue(lobject,"type",null);
		int w=GMLview.intValue(lobject,"w",0);
		int h=GMLview.intValue(lobject,"h",0);
		JScrollPane jp=null;

		// With no type the scroll pane starts empty and is handed to a GMLtextArea run on its own
		// thread; the pane is added below without waiting for that thread. Any type uses a
		// GMLviewer as the pane's view.
		if (s == null) {
			jp=new JScrollPane();
			new Thread(new GMLtextArea(lgc,d,lobject,jp,Panel,Room,Focus)).start();
		} else 
			jp=new JScrollPane(new GMLviewer(lgc,d,lobject,Panel,Room,Focus));
		// Size is fixed only when both w and h are positive; otherwise the pane keeps its default
		// sizing.
		if (w > 0 && h > 0) {
			jp.setPreferredSize(new Dimension(w,h));
			jp.setMinimumSize(new Dimension(w,h));
		}
		add(jp);
	}

	///////////////////////////////////////
    // progress() - создание информационной шкалы
	//////////////////////////////////////
	private void progress(Graphics2D d,GMLobject lobject) {
		add(new GMLprogress(d,lobject));
	}

	///////////////////////////////////////
    // button() - создание кнопки
	//////////////////////////////////////
	private void button(GMLgc lgc,Graphics2D d,GMLobject lobject) {
		add(new GMLbutton(lgc,d,lobject,Focus));
	}

	///////////////////////////////////////
    // combo() - создание комбинированного списка
	//////////////////////////////////////
	private void combo(Graphics2D d,GMLobject lobject) {
		add(new GMLcombo(d,lobject,Focus));
	}

	///////////////////////////////////////
    // label() - создание вывода текстовой строки
	//////////////////////////////////////
	private void label(Graphics2D d,GMLobject lobject) {
		add(new GMLlabel(d,lobject));
	}

	///////////////////////////////////////
    // check() - создание блока check-кнопок
	//////////////////////////////////////
	private void check(Graphics2D d,GMLobject lobject) {
		add(new GMLcheck(d,lobject));
	}

	///////////////////////////////////////
    // radio() - создание блока радио-кнопок
	//////////////////////////////////////
	private void radio(Graphics2D d,GMLobject lobject) {
		add(new GMLradio(d,lobject));
	}

	///////////////////////////////////////
    // menubar() - создание меню для фрейма или окна
	//////////////////////////////////////
	private void menubar(GMLgc lgc,Graphics2D d,GMLobject lobject) {
		// Without a target container the menu bar is not even built.
		if (Room == null)
			return;
		GMLmenubar gm=new GMLmenubar(lgc,d,lobject);

		// When Room is the content pane of the focus frame or window the bar becomes that
		// container's menu bar; anywhere else it is placed inline like any other component.
		if (Focus instanceof GMLframe && Room == ((GMLframe)Focus).getContentPane()) {
			((GMLframe)Focus).setJMenuBar(gm);
		} else if (Focus instanceof GMLwindow && Room == ((GMLwindow)Focus).getContentPane()) {
			((GMLwindow)Focus).setJMenuBar(gm);
		} else
			add(gm);
	}

	///////////////////////////////////////
    // list() - создание списка отмеченных и неотмеченных кнопок
	//////////////////////////////////////
	private void list(GMLgc lgc,Graphics2D d,GMLobject lobject) {
		// Nothing is added here; GMLlist is given Room and Focus itself.
		new GMLlist(lgc,d,lobject,Panel,Room,Focus);
	}

	///////////////////////////////////////
    // key() - создание обработчика клавиши
	//////////////////////////////////////
	private void key(GMLgc lgc,Graphics2D d,GMLobject lobject) {
		String s=GMLview.strValue(lobject,"name",null);
		// getKeyStroke parses names like "control S" or "F5" and returns null both for a missing
		// name and for text it cannot parse, so the warning covers both cases.
		KeyStroke ks=KeyStroke.getKeyStroke(s); // A-Z,a-z,0-9,функц/спец-клавиши
		if (ks == null) {
			GMLview.warning("Unknown key format <" + s + ">");
			return;
		}
		// The key name doubles as the action-map key, so binding the same name again replaces the
		// earlier action. If Focus is neither a frame nor a window, the action is never bound. The
		// key fires while any component inside the frame or window holds the focus.
		EventAction action=new EventAction(lgc,d,lobject,Panel,Room,Focus);

		if (Focus instanceof GMLframe) {
			((GMLframe)Focus).getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ks,s);
			((GMLframe)Focus).getActionMap().put(s,action);
		} else if (Focus instanceof GMLwindow) {
			((GMLwindow)Focus).getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ks,s);
			((GMLwindow)Focus).getRootPane().getActionMap().put(s,action);
		}
	}

	////////////////////////////////////////////////
	// event() - создание обработчика событий
	////////////////////////////////////////////////
	private void event(GMLgc lgc,Graphics2D d,GMLobject lobject) {
		new GMLevent(lgc,d,lobject,Panel,Focus);
	}

	////////////////////////////////////////////////
	// include() - подключение секции
	////////////////////////////////////////////////
	private void include(GMLgc lgc,Graphics2D d,GMLobject lobject) {
		// include, repeat and if pass this scanner on, so whatever they expand to is scanned into
		// the same Room and Focus.
		new GMLinclude(lgc,d,lobject,this);
	}

	////////////////////////////////////////////////
	// emit() - запуск события
	////////////////////////////////////////////////
	private void emit(GMLobject lobject) {
		// Without a signal nothing fires; otherwise the name is passed to GMLview.events.
		String s=GMLview.strValue(lobject,"signal",null);
		if (s == null)
			return;
		GMLview.debug("GMLscan.emit: signal = <" + s + ">");
		GMLview.events(s);
	}

	////////////////////////////////////////////////
	// repeat() - цикл для повторяемой таблицы значений
	////////////////////////////////////////////////
	private void repeat(GMLgc lgc,Graphics2D d,GMLobject lobject) {
		new GMLrepeat(lgc,d,lobject,this);
	}

	////////////////////////////////////////////////
	// ifthen() - выполнение блока
	////////////////////////////////////////////////
	private void ifthen(GMLgc lgc,Graphics2D d,GMLobject lobject) {
		new GMLif(lgc,d,lobject,this);
	}
}
