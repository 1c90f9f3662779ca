package org.gardevia.luagml;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import org.gardevia.luagml.filter.GMLfilter;
import org.gardevia.luagml.parser.AWTColorProducer;
import org.apache.batik.parser.AWTTransformProducer;
import org.gardevia.luagml.parser.GMLlexer;
import org.apache.batik.parser.ParseException;

/** Класс, реализующий графический контекст GL. Под контекстом здесь понимается следующее:
 * трансформация, перо, кисть, отсечений, фонт, композитность, цвет.
 * При входе в новый узел текущие настройки контекста родительского узла запоминаются,
 * а при выходе из узла восстанавливаются. Для дочернего узла учитывается заданный фильтр.
 */
public class GMLgc {
	static final int TEXT_LEFT   = 0; /* значения атрибута text-anchor */
	static final int TEXT_MIDDLE = 1;
	static final int TEXT_RIGHT  = 2;

	/** Все отображения происходят на эту графическую область GL-области. */
	public Graphics2D g2d;
	/** Панель связанная с GL */
	public GMLpanel panel = null;
	/** Значение свойства заполнения. Фигура относимая к этому GL будет заполняться цветом либо
	 * не заполняться.
	 */
	public boolean f_fill;
	/** Значение свойства прорисовывания контура. Фигура относимая к этому GL будет прорисовываться
	 *либо не прорисовывать.
	 */
	public boolean f_stroke;

	private Object figure = null;
	private Rectangle2D boundsNode = null;
	private GMLfilter filter = null;
	/** Старое значение паравильника отсечений. */
	private Shape s_clip = null;
	/** This context set or saved a clip, so restore puts s_clip back. */
	private boolean f_clip = false;
	/** Старое значение доступной трансформации. */
	private AffineTransform s_transform = null;
	/** Старое значение кисти. */
	private Paint s_paint = null;
	/** Старое значение пера. */
	private BasicStroke s_stroke = null;
	/** Старое значение композитности. */
	private Composite s_composite = null;
	/** Старое значение фонта. */
	private Font s_font = null;

	/** Активный цвет рисования контура. */
	public Paint paintStroke = Color.black;
	/** Активный цвет заполнения. */
	public Paint paintFill = Color.black;
	/** Прозрачность контура. */
	public int opacityStroke = 0xff;
	/** Прозрачность заполнения. */
	public int opacityFill = 0xff;

	/** Тип выравнивания текста относительно его опорной точки. */
	private int textAnchor = TEXT_LEFT;

	/** Создаёт графический контекст GL для панели по атрибутам узла.
	*/
	GMLgc(Graphics2D g2d, GMLobject node, GMLpanel panel) {
		this.g2d = g2d;
		this.panel = panel;
		// A shape is filled and not outlined until a fill or stroke attribute or a pen call says
		// otherwise.
		f_fill = true;	 /* Let the fill attribute be assigned */
		f_stroke = false;
		// The style attribute is applied first, so plain attributes read afterwards override the
		// same settings given in style.
		style(node, null);
		s_transform = transform(node);

		stroke(node);
		font(node);
		text(node);
		color(node);
	}

	/** Создаёт графический контекст для дочернего узла. При этом поля и параметры контекста
	 * по-умолчанию наследуются родительскими. */
	GMLgc(GMLgc lgc, GMLobject node) {
		this(lgc, node, null);
	}

	/**
	 * figure is the object to draw, a Shape or GMLtext. It is kept for draw() and used by style()
	 * for bounds. Only the paint fields and flags are copied. Stroke, font and transform carry
	 * over because the parent's Graphics2D is reused. The text anchor starts at left again.
	 */
	GMLgc(GMLgc lgc, GMLobject node, Object figure) {
		this.figure = figure;
		g2d = lgc.g2d;
		panel = lgc.panel;
		filter = filter(node);
		// The filter is set up before any other setting, so every setting goes to the Graphics2D
		// it returns.
		if (filter != null) g2d = filter.createGraphics(g2d, panel);
		f_fill = lgc.f_fill;
		f_stroke = lgc.f_stroke;
		paintStroke = lgc.paintStroke;
		paintFill = lgc.paintFill;
		opacityStroke = lgc.opacityStroke;
		opacityFill = lgc.opacityFill;
		style(node, figure);
		s_transform = transform(node);
		stroke(node);
		font(node);
		text(node);
		color(node);
	}


	/* Создаёт фильтр по атрибутам filter-name и filter, если доступен Lua. */
	private GMLfilter filter(GMLobject node) {
		// A filter needs Lua and both filter-name and filter. If any is missing, the node draws
		// straight to the inherited graphics.
		if (GMLview.Lua == null) return null;
		String name = GMLview.strValue(node, "filter-name", null);
		if (name == null) return null;
		String source = GMLview.strValue(node, "filter", null);
		if (source == null) return null;
		return new GMLfilter(name, source);
	}

	/* Читает и устанавливает параметры шрифта. */
	private void font(GMLobject node) {
		String fontName = GMLview.strValue(node, "font-name", null);
		int fontSize = GMLview.intValue(node, "font-size", 0);
		String fontStyle = GMLview.strValue(node, "font-style", null);

		// When nothing is given, the font is left as is and s_font stays null, so restore keeps
		// it.
		if (fontName == null && fontSize <= 0 && fontStyle == null) return;
		font(fontName, fontStyle, fontSize);
	}

	/* Устанавливает цвета пера и кисти. */
	private void color(GMLobject node) {
		Object attr = GMLview.objValue(node, "fill", null);
		// -1 marks an absent opacity. A value in 0..1 becomes an alpha of 0..255, e.g. 0.5 gives
		// round(127.5) = 128. A value of 1 or more gives 255.
		float opacity = GMLview.floatValue(node, "fill-opacity", -1.0f);
		if (opacity >= 0.0f) {
			opacityFill = opacity >= 1.0f ? 255 : Math.round(opacity * 255.0f);
		}
		// A Paint object, such as a gradient, is used as is and keeps its own alpha.
		if (attr instanceof Paint) {
			f_fill = true;
			this.paintFill = (Paint)attr;
		} else if (attr instanceof java.lang.String) { /* цвет в формате #rrggbb */
			String str = (String)attr;
			if (str != null) {
				// "none" turns filling off. Any other string is parsed as a colour with the
				// current fill alpha. On a parse error the previous paint stays and filling stays
				// on.
				f_fill = !str.equals("none");
				if (f_fill) {
					try {
						this.paintFill = AWTColorProducer.createColor(str, opacityFill);
					} catch (ParseException e) {
						GMLview.warning("GMLgc.color: ParseError: " + e.getMessage() +
							" at line " + e.getLineNumber());
					}
				}
			}
		} else if (opacity >= 0.0f) { /* уже был fill="#cccccc" */
			// When only an opacity is given, the inherited Color gets the new alpha. Other Paint
			// types are left unchanged.
			if (this.paintFill instanceof Color) {
				Color color = (Color)this.paintFill;
				if (color.getAlpha() != opacityFill) {
					this.paintFill = new Color(color.getRed(), color.getGreen(), color.getBlue(), opacityFill);
				}
			}
		}

		attr = GMLview.objValue(node, "stroke", null);
		opacity = GMLview.floatValue(node, "stroke-opacity", -1.0f);
		if (opacity >= 0.0f) {
			opacityStroke = opacity >= 1.0f ? 255 : Math.round(opacity * 255.0f);
		}
		if (attr instanceof Paint) {
			f_stroke = true;
			this.paintStroke = (Paint)attr;
		} else if (attr instanceof java.lang.String) { /* цвет в формате #rrggbb */
			String str = (String)attr;
			if (str != null) {
				f_stroke = !str.equals("none");
				if (f_stroke) {
					try {
						this.paintStroke = AWTColorProducer.createColor(str, opacityStroke);
					} catch (ParseException e) {
						GMLview.warning("GMLgc.color: ParseError: " + e.getMessage() +
							" at line " + e.getLineNumber());
					}
				}
			}
		} else if (opacity >= 0.0f) {
			if (this.paintStroke instanceof Color) {
				Color color = (Color)this.paintStroke;
				if (color.getAlpha() != opacityStroke) {
					this.paintStroke = new Color(color.getRed(), color.getGreen(), color.getBlue(), opacityStroke);
				}
			}
		}
		// draw() replaces the graphics paint, so the current one is kept for restore.
		if (f_fill || f_stroke) s_paint = g2d.getPaint();
	}

	/** Клонирует значения текущих параметров графического контекста.
	 */
	public void save() {
		s_paint = g2d.getPaint();
		// Assumes the current stroke is a BasicStroke. Any other Stroke throws ClassCastException.
		s_stroke = (BasicStroke)g2d.getStroke();
		s_clip = g2d.getClip();
		f_clip = true;
		s_font = g2d.getFont();
		s_transform = g2d.getTransform();
		s_composite = g2d.getComposite();
	}

	/** Возвращает прямоуголник, ограничивающий узел. */
	private Rectangle2D boundsNode(GMLobject node, Object obj) {
		// Any other object leaves boundsNode as it was, possibly null.
		if (obj instanceof Shape) { /* svg path, ellipse, rect, etc*/
			boundsNode = ((Shape)obj).getBounds2D();
		} else if (obj instanceof GMLtext) {
			String text = ((GMLtext)obj).getText();
			float x = ((GMLtext)obj).getX();
			float y = ((GMLtext)obj).getY();
			// Bounds are measured in the current font. For text at x=100 with a width of 40,
			// middle starts the box at 100+bx-20 and right at 100+bx-40, where bx is the bounds'
			// own x offset.
			Rectangle2D bound = g2d.getFont().getStringBounds(text, g2d.getFontRenderContext());
			switch(textAnchor) {
				case TEXT_LEFT:
				boundsNode = new Rectangle2D.Double(x + bound.getX(), y + bound.getY(),
					bound.getWidth(), bound.getHeight());
				break;

				case TEXT_MIDDLE:
				boundsNode = new Rectangle2D.Double(x + bound.getX() - bound.getWidth() / 2, y +
					bound.getY(), bound.getWidth(), bound.getHeight());
				break;

				case TEXT_RIGHT:
				boundsNode= new Rectangle2D.Double(x + bound.getX() - bound.getWidth(), y + bound.getY(),
					bound.getWidth(), bound.getHeight());
				break;

				default:;
			}
		}
		return boundsNode;
	}

	/** Запоминает значение выравнивания текста. */
	private void text(GMLobject node) {
		String value = GMLview.strValue(node, "text-anchor", null);
		if (value != null) {
			// Any other value than right, middle and left keeps the current anchor.
			if (value.equals("right")) textAnchor = TEXT_RIGHT;
			else if (value.equals("middle")) textAnchor = TEXT_MIDDLE;
			else if (value.equals("left")) textAnchor = TEXT_LEFT;
		}
	}

	/** Настараивает некоторые параметры графического контекста и цвета согласно значению параметров
	 * свойства style.
	 */
	private void style(GMLobject node, Object obj) {
		String value = GMLview.strValue(node, "style", null);
		if (value == null) return;
		// The style string is parsed as an attribute list, and its entries are applied like node
		// attributes.
		GMLlexer lex = new GMLlexer(value);
		try {
			GMLobject parent = new GMLobject(lex, null);
			if (parent == null) return;
			stroke(parent);
			font(parent);
			text(parent);
			// GMLview.bound is global and holds this node's bounds only while the style's colours
			// are resolved. GMLgradient reads it for object-bounding-box units, and it is cleared
			// right after.
			if (GMLview.bound != null) {
				GMLview.warning("GMLgc.style: bound isn't null");
			}
			// Bounds come after stroke, font and text so they reflect the style's font and anchor.
			// With a null obj, the earlier boundsNode, possibly null, is used.
			GMLview.bound = boundsNode(node, obj);
			color(parent);
			GMLview.bound = null;
		} catch (ParseException e) {
			GMLview.warning("GMLgc.style: " + e.getMessage() +
				" at line " + e.getLineNumber() +
				", at column " + e.getColumnNumber());
		}
	}

	/** Устанавливает значения ширины пера, предел трансформации угла пера,
	 *стиль окончания линии, стиль соединения линий, и запоминает первое заменённое перо.
	 *Если данный узел не содержит ни одного из указанных свойств, то перо не меняется.
	 */
	private void stroke(GMLobject node) {
		// -1 marks an absent value, and unknown cap and join names count as absent.
		float linewidth = GMLview.floatValue(node, "stroke-width", -1.0f);
		float miterlimit = GMLview.floatValue(node, "stroke-miterlimit", -1.0f);
		int linecap = -1;
		int linejoin = -1;

		String value = GMLview.strValue(node, "stroke-linecap", null);
		if (value != null) {
			if (value.equals("butt")) linecap = BasicStroke.CAP_BUTT;
			else if (value.equals("round")) linecap = BasicStroke.CAP_ROUND;
			else if (value.equals("square")) linecap = BasicStroke.CAP_SQUARE;
		}

		value = GMLview.strValue(node, "stroke-linejoin", null);
		if (value != null) {
			if (value.equals("bevel")) linejoin = BasicStroke.JOIN_BEVEL;
			else if (value.equals("miter")) linejoin = BasicStroke.JOIN_MITER;
			else if (value.equals("round")) linejoin = BasicStroke.JOIN_ROUND;
		}

		// With no stroke attribute, the graphics keep their stroke. The first stroke replaced in
		// this context is kept for restore, as font() keeps s_font.
		if (linewidth < 0.0f && miterlimit < 0.0f && linecap < 0 && linejoin < 0) {
			return;
		}
		// Absent parts come from the current stroke. The four-argument constructor has no dash
		// array, so any dashing of the old stroke is dropped.
		BasicStroke old = (BasicStroke)g2d.getStroke();
		if (linewidth < 0.0f) linewidth = old.getLineWidth();
		if (miterlimit < 0.0f) miterlimit = old.getMiterLimit();
		if (linecap < 0) linecap = old.getEndCap();
		if (linejoin < 0) linejoin = old.getLineJoin();
		if (s_stroke == null) s_stroke = old;
		g2d.setStroke(new BasicStroke(linewidth, linecap, linejoin, miterlimit));
	}

	/** Устанавливает активную трансформацию согласно значению свойства transform.
	 * и возвращает заменённое трансформационное значение. Если узел не содержит
	 * соответствующий аргумент, то метод возвращает null.
	 */
	private AffineTransform transform(GMLobject node) {
		String value = GMLview.strValue(node, "transform", null);
		if (value == null) return null;
		// The parsed transform is appended to the current one, not put in its place. The old value
		// is returned even on a parse error, so restore still has a value to reset to.
		AffineTransform old = g2d.getTransform();
		try {
			g2d.transform(AWTTransformProducer.createAffineTransform(value));
		} catch (ParseException e) {
			GMLview.warning("GMLgc.transform: " + e.getMessage() +
				" at line " + e.getLineNumber() +
				", at column " + e.getColumnNumber());
		}
		return old;
	}

	/** Устанавливает параметр трансляции. */
	public void translate(double tx, double ty) {
		// Only the first change in this context saves the transform, so restore goes back to the
		// state before all of them. The same holds for the other setters below.
		if (s_transform == null) s_transform = g2d.getTransform();
		g2d.translate(tx, ty);
	}

	/** Устанавливает параметр вращения. */
	public void rotate(double theta, double x, double y) {
		if (s_transform == null) s_transform = g2d.getTransform();
		g2d.rotate(theta, x, y);
	}

	/** Устанавливает параметр масштабирования. */
	public void scale(double scaleX, double scaleY) {
		if (s_transform == null) s_transform = g2d.getTransform();
		g2d.scale(scaleX, scaleY);
	}

	/** Устанавливает параметр сдвига. */
	public void shear(double shearX, double shearY) {
		if (s_transform == null) s_transform = g2d.getTransform();
		g2d.shear(shearX, shearY);
	}

	/** Устанавливает активный цвет пера. */
	public void pen(Color color) {
		// A null colour changes nothing.
		if (color != null) {
			f_stroke = true;
			paintStroke = color;
			if (s_paint == null) s_paint = g2d.getPaint();
		}
	}

	/** Устанавливает активный цвет и ширину пера. */
	public void pen(float width, Color color) {
		// A negative width leaves the stroke alone. A new BasicStroke(width) has the default cap,
		// join and miter limit, so those set earlier are lost.
		if (width >= 0.0f) {
			if (s_stroke == null) s_stroke = (BasicStroke)g2d.getStroke();
			g2d.setStroke(new BasicStroke(width));
		}
		pen(color);
	}

	/** Устанавливает активную кисть для заполнения. */
	public void brush(Paint paint) {
		if (paint == null) return;
		if (s_paint == null) s_paint = g2d.getPaint();
		f_fill = true;
		paintFill = paint;
	}

	/** Устанавливает таблицу отсечения. */
	public void clip(Shape shape) {
		if (!f_clip) s_clip = g2d.getClip();
		f_clip = true;
		g2d.setClip(shape);
	}

	/** Устанавливает композицию. */
	public void composite(Composite composite) {
		if (s_composite == null) s_composite = g2d.getComposite();
		g2d.setComposite(composite);
	}

	/** Устанавливает текущий фонт.
	 * @param name имя фонта или null. Если значение null, т параметр
	 *	игнорируется.
	 * @param style стиль фонта. Здесь россматриваются только четыре стиля фонта: bold, italic,
	 *		bold-italic, normal (по-умолчанию).
	 * @param size размер фонта. Если значение не больше 0, то параметр игнорируется.
	 */
	public void font(String name, String style, int size) {
		Font oldFont = g2d.getFont();
		Font curFont = null;
		// A size of 0 or less keeps the old size. An unknown style name, normal included, keeps
		// the old style.
		if (size <= 0) size = oldFont.getSize();
		if (style != null) {
			if (style.equals("bold")) {
				if (name == null) curFont = oldFont.deriveFont(Font.BOLD, size);
				else curFont = new Font(name, Font.BOLD, size);
			} else if (style.equals("italic")) {
				if (name == null) curFont = oldFont.deriveFont(Font.ITALIC, size);
				else curFont = new Font(name, Font.ITALIC, size);
			} else if (style.equals("bold-italic")) {
				if (name == null) curFont = oldFont.deriveFont(Font.BOLD|Font.ITALIC, size);
				else curFont = new Font (name, Font.BOLD|Font.ITALIC, size);
			}
		}

		if (curFont == null) {
			if (name == null) curFont = oldFont.deriveFont(oldFont.getStyle(), size);
			else curFont = new Font(name, oldFont.getStyle(), size);
		}

		if (curFont != null) {
			if (s_font == null) this.s_font = oldFont;
			g2d.setFont(curFont);
		}
	}

	/** Производит прорисовывание контура и/или заполнеие согласно текущему графическому
	 * контексту.
	 */
	public void draw() {
		if (this.figure instanceof Shape) {
			Shape shape = (Shape)this.figure;
			// Fill comes before the outline, so the outline is drawn on top.
			if (f_fill) {
				g2d.setPaint(paintFill);
				g2d.fill(shape);
			}
			if (f_stroke) {
				g2d.setPaint(paintStroke);
				g2d.draw(shape);
			}
		} else if (this.figure instanceof GMLtext) {
			GMLtext gmlText = (GMLtext)this.figure;
			// Text is painted with the fill paint only. f_fill, f_stroke and the stroke paint are
			// not used.
			if (paintFill != null) g2d.setPaint(paintFill);
			// The bounds are measured again in the node's own font and anchor, which are set after
			// style() measured them.
			boundsNode(null, gmlText);
			switch(textAnchor) {
				case TEXT_LEFT:
				g2d.drawString(gmlText.getText(), gmlText.getX(), gmlText.getY());
				break;

				case TEXT_MIDDLE:
				// Only the width is used. Middle shifts left by half of it, e.g. x=100 with width
				// 40 draws from 80.
				g2d.drawString(gmlText.getText(), gmlText.getX() - (float)boundsNode.getWidth()/2,
					gmlText.getY());
				break;

				case TEXT_RIGHT:
				g2d.drawString(gmlText.getText(), gmlText.getX() - (float)boundsNode.getWidth(),
					gmlText.getY());
				break;

				default:;
			}
		} else {
			System.out.println("GMLgc.draw: Unknown node");
		}
	}

	/** Устанавливает старые значения графического контекста GL. */
	public void restore() {
		// With a filter, this context drew on the Graphics2D from filter.createGraphics. Only
		// filter.draw() runs, and no saved value is put back.
		if (filter != null) {
			filter.draw();
			return;
		}
		if (s_paint != null) g2d.setPaint(s_paint);
		if (s_stroke != null) g2d.setStroke(s_stroke);
		if (s_composite != null) g2d.setComposite(s_composite);
		if (s_font != null) g2d.setFont(s_font);
		if (s_transform != null) g2d.setTransform(s_transform);
		// setClip reads the shape in the current user space, so the clip is put back after the
		// transform, only where this context set or saved one; a null clip means no clipping.
		if (f_clip) g2d.setClip(s_clip);
	}
}
