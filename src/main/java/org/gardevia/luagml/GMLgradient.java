/*
 * Builds a linear or radial gradient Paint in steps. A caller may first pick units with setUnits,
 * then calls one linear or radial overload, which records the geometry, cycle method and transform
 * and makes room for count stops. append then fills the stops in order, and get builds a new Batik
 * gradient paint from them. In bounding-box units, linear and radial read the static
 * GMLview.bound, which GMLgc.style sets only while it parses a node's colors.
 */
package org.gardevia.luagml;

import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import org.apache.batik.ext.awt.LinearGradientPaint;
import org.apache.batik.ext.awt.MultipleGradientPaint;
import org.apache.batik.ext.awt.RadialGradientPaint;
import org.gardevia.luagml.parser.AWTColorProducer;
import org.apache.batik.parser.AWTTransformProducer;
import org.apache.batik.parser.ParseException;

/** Градиент. Вспомогательный класс.
 */
public class GMLgradient {

	private final int USER_SPACE_ON_USE   = 1;

	private final int OBJECT_BOUNDING_BOX = 2;

	private boolean linear                = false;
	private boolean radial                = false;
	private int indx;
	private Point2D p1, p2;
	private float r = 0.5f;
	private Point2D center, focus;
	private float[] offsets;
	private Color[] colors;
	private MultipleGradientPaint.CycleMethodEnum cycle = MultipleGradientPaint.NO_CYCLE;
	/**
	 * Bounding-box units are the default, so setUnits must run before linear or radial for user
	 * units to take effect, since those methods read units when they are called.
	 */
	private int units = OBJECT_BOUNDING_BOX;

	/**
	 * Transform handed to the paint. In bounding-box units it is rebuilt from given and the bound,
	 * so it holds more than the parsed string.
	 */
	private AffineTransform transform = null;
	/** The transform string's own value, before the mapping to the bounding box. */
	private AffineTransform given = null;

	/** Установить систему координат */
	public void setUnits(String type) {
		// Any other string, including null, leaves the units as they were.
		if ("user".equals(type)) this.units = USER_SPACE_ON_USE;
		else if ("object".equals(type)) this.units = OBJECT_BOUNDING_BOX;
	}

	public void linear(int count, float x1, float y1, float x2, float y2) {
		linear(count, x1, y1, x2, y2, null, null);
	}

	public void linear(int count, float x1, float y1, float x2, float y2, String cycle) {
		linear(count, x1, y1, x2, y2, cycle, null);
	}

	/** Устанавливает линейный градиент
	 * @param count предельный размер offsets и colors
	 */
	public void linear(int count, float x1, float y1, float x2, float y2, String cycle, String transform) {
		GMLview.debug("GMLgradient.linear: x1=" + x1 + ", y1=" + y1
			+ ", x2=" + x2 + ", y2=" + y2
			+ ", cycle=" + cycle + ", transform=" + transform);

		linear = true;
		radial = false;

		// A null cycle keeps the method from an earlier call; any unknown word selects NO_CYCLE.
		if (cycle != null) {
			if (cycle.equals("reflect")) this.cycle = MultipleGradientPaint.REFLECT;
			else if (cycle.equals("repeat")) this.cycle = MultipleGradientPaint.REPEAT;
			else this.cycle = MultipleGradientPaint.NO_CYCLE;
		}
		// A transform that fails to parse is reported and skipped, and the gradient is still built
		// without it.
		if (transform != null) try {
				this.transform = given = AWTTransformProducer.createAffineTransform(transform);
			} catch (ParseException e) {
				GMLview.warning("GMLgradient.transform: ParseError: " + e.getMessage() +
				" at line " + e.getLineNumber());
			}

		switch (units) {
		case USER_SPACE_ON_USE:
			p1 = new Point2D.Float(x1, y1);
			p2 = new Point2D.Float(x2, y2);
			break;

		case OBJECT_BOUNDING_BOX:
			if (GMLview.bound == null) {
				GMLview.error("GMLgradient.linear: bound is null");
				return;
			}
			// Points stay as given and the bounding box is folded into the transform, so x1=0,
			// x2=1 spans the shape's width once the mapping is applied.
			this.transform = GMLutil.toObjectBBox(given, GMLview.bound);
			p1 = new Point2D.Float(x1, y1);
			p2 = new Point2D.Float(x2, y2);
			break;

		default:;
		}
		// Each linear or radial call starts a fresh list of stops, so stops from an earlier
		// gradient are dropped.
		indx = 0;
		offsets = new float[count];
		colors = new Color[count];
	}

	/** Радиальный градиент. cx=fx, cy=fy */
	public void radial(int count, float cx, float cy, float r) {
		// With no focus given, the focus is put on the center.
		radial(count, cx, cy, r, cx, cy, null, null);
	}

	public void radial(int count, float cx, float cy, float r, String cycle) {
		radial(count, cx, cy, r, cx, cy, cycle, null);
	}

	public void radial(int count, float cx, float cy, float r, String cycle, String transform) {
		radial(count, cx, cy, r, cx, cy, cycle, transform);
	}

	public void radial(int count, float cx, float cy, float r, float fx, float fy, String cycle) {
		radial(count, cx, cy, r, fx, fy, cycle, null);
	}

	/** Радиальный градиент
	* @param count предельный размер offsets и colors
	* @param cx x-coordinate of the center
	* @param cy y-coordinate of the center
	* @param r the radius
	* @param fx x-coordinate of the focus point
	* @param fy y-coordinate of the focus point
	*/
	public void radial(int count, float cx, float cy, float r, float fx, float fy, String cycle, String transform) {
		GMLview.debug("GMLgradient.radial: cx=" + cx + ", cy=" + cy
			+ ", r=" + r + ", fx=" + fx + ", fy=" + fy
			+ ", cycle=" + cycle + ", transform=" + transform);

		linear = false;
		radial = true;

		if (cycle != null) {
			if (cycle.equals("reflect")) this.cycle = MultipleGradientPaint.REFLECT;
			else if (cycle.equals("repeat")) this.cycle = MultipleGradientPaint.REPEAT;
			else this.cycle = MultipleGradientPaint.NO_CYCLE;
		}
		if (transform != null) try {
				this.transform = given = AWTTransformProducer.createAffineTransform(transform);
			} catch (ParseException e) {
				GMLview.warning("GMLgradient.transform: ParseError: " + e.getMessage() +
				" at line " + e.getLineNumber());
			}
		switch (units) {
		case USER_SPACE_ON_USE:
			center = new Point2D.Float(cx, cy);
			this.r = r;
			focus = new Point2D.Float(fx, fy);
			break;

		case OBJECT_BOUNDING_BOX:
			if (GMLview.bound == null) {
				GMLview.error("GMLgradient.radial: bound is null");
				return;
			}
			// Same mapping as the linear case: the center, radius and focus keep their relative
			// values and the transform carries the bound.
			this.transform = GMLutil.toObjectBBox(given, GMLview.bound);

			center = new Point2D.Float(cx, cy);
			this.r = r;
			focus = new Point2D.Float(fx, fy);
			break;

		default:;
		}
		indx = 0;
		offsets = new float[count];
		colors = new Color[count];
	}

	/**
	* Добавляет опорную точку в конец градиента.
	* При инициализации - offsets[count] и color[count], count пределы
	*/
	public void append(float offset, String color) {
		append(offset, color, 1.0f);
	}

	public void append(float offset, String color, float opacity) {
		GMLview.debug("GMLgradient.append: offset=" + offset
			+ ", color=" + color + ", opacity=" + opacity);
		// Offsets are clamped to 0..1, so 1.3 is stored as 1.0 and -0.2 as 0.0.
		if (indx < offsets.length) offsets[indx] =
			offset < 0.0f ? 0.0f : offset > 1.0f ? 1.0f : offset;
		// Opacity becomes an alpha of 0..255; for example 0.5 gives round(127.5) = 128.
		int alpha = opacity < 0.0f ? 0 : opacity >= 1.0f ? 255 :
			Math.round(opacity * 255.0f);
		if (indx < colors.length) try {
			colors[indx] = AWTColorProducer.createColor(color, alpha);
		} catch (ParseException e) {
			GMLview.warning("GMLgradient.append: ParseError: " + e.getMessage() +
				" at line " + e.getLineNumber());
		}
		// The index advances even when the stop did not fit or its color failed to parse, so stops
		// beyond count are ignored.
		indx++;
	}

	/* Returns a new Paint object built from the stored stops and gradient type.
	*/
	public Paint get() {
		// The paint constructors without a transform are used when no transform string was given
		// and the units are user units.
		if (transform == null) {
			if (linear) return new LinearGradientPaint(p1, p2, offsets, colors,
				cycle, MultipleGradientPaint.SRGB);
			else if (radial) return new RadialGradientPaint(center, r, focus, offsets, colors,
				cycle, MultipleGradientPaint.SRGB);
		} else {
			if (linear) return new LinearGradientPaint(p1, p2, offsets, colors,
				cycle, MultipleGradientPaint.SRGB, transform);
			else if (radial) return new RadialGradientPaint(center, r, focus, offsets, colors,
				cycle, MultipleGradientPaint.SRGB, transform);
		}
		// Reached only when neither linear nor radial has been called.
		return null;
	}
}
