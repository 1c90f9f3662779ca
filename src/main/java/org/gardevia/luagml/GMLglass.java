package org.gardevia.luagml;

import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

/** Класс, реализующий прозрачную доску поверх окна.
 */
class GMLglass extends JPanel {

	/** Текущее активное окно. */
	GMLframe frame = null;

	/** Создаёт доску и регистрирует пустой слушатель мыши, перехватывающий события. */
	GMLglass() {
		setLayout(null);
		setOpaque(false);
		// An empty listener still makes the glass receive mouse events, so clicks and moves do not
		// reach the components below it.
		MouseInputAdapter adapter = new MouseInputAdapter() { };
		addMouseListener(adapter);
		addMouseMotionListener(adapter);
	}

	/** Добавляет новое активное окно, при этом ранее
	 * активное окно переводится на неактивный режим.
	 */
	public void add(GMLframe frame) {
		// The previous frame is moved back to the desktop and made inactive before the new one
		// takes its place.
		if (this.frame != null) {
			this.frame.setVisible(false);
			GMLview.Desktop.add(this.frame);
			this.frame.setVisible(false, true);
		}
		this.frame = frame;
		super.add(frame);
	}

	/** Удаляет активное окно. */
	public void remove(GMLframe frame) {
		// The active frame is cleared whichever frame is passed.
		this.frame = null;
		super.remove(frame);
	}

	/** Возвращает текущее активное окно. */
	public GMLframe getFrame() {
		return frame;
	}
}
