package org.gardevia.luagml.filter;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import org.gardevia.luagml.GMLpanel;
import org.gardevia.luagml.GMLview;

/** Фильтр: узел рисуется во внеэкранное изображение, которое Lua-скрипт обрабатывает
 * перед выводом на графику родителя.
 */
public class GMLfilter {
	private String name;
	private String source;
	private Graphics2D g2d = null;
	private BufferedImage image = null;
	private Graphics2D ig2d = null;

	public GMLfilter(String name, String source) {
		this.name = name;
		this.source = source;
	}

	/** Gives the graphics of an image of the panel's size, carrying g's state. */
	public Graphics2D createGraphics(Graphics2D g, GMLpanel panel) {
		g2d = g;
		image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_ARGB);
		ig2d = image.createGraphics();
		ig2d.setRenderingHints(g.getRenderingHints());
		ig2d.setTransform(g.getTransform());
		ig2d.setClip(g.getClip());
		ig2d.setPaint(g.getPaint());
		ig2d.setStroke(g.getStroke());
		ig2d.setFont(g.getFont());
		ig2d.setComposite(g.getComposite());
		return ig2d;
	}

	/** Lets the Lua source work on the image registered under name, then paints it onto g. */
	public void draw() {
		ig2d.dispose();
		GMLview.Lua.register(name, image);
		GMLview.Lua.exec(source);
		AffineTransform transform = g2d.getTransform();
		g2d.setTransform(new AffineTransform());
		g2d.drawImage(image, 0, 0, null);
		g2d.setTransform(transform);
	}
}
