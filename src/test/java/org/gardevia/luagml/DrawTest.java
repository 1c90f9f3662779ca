/*
 * Draws GML documents that use every drawing element and checks the results by sampling pixels.
 * Each test passes a source string to Doc.start, then compares single pixels from Doc.rgb with
 * expected RGB values or counts dark pixels in a box of the panel's image. The class setup writes
 * a 10 by 10 orange PNG named img.png, which the image, brush pixmap and gml pixmap cases load by
 * name, so it must run before any test. The helpers dark and near let text and blended colours
 * pass where an exact match would depend on font or blending details.
 */
package org.gardevia.luagml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

public class DrawTest {

	/**
	 * Runs once before all tests. The first five characters of Doc.base are cut off to form the
	 * directory the PNG is written to.
	 */
	@BeforeClass
	public static void image() throws Exception {
		// Color.orange gives pixels of 0xffc800, which later tests expect wherever img.png is
		// drawn or tiled.
		BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.orange);
		g.fillRect(0, 0, 10, 10);
		ImageIO.write(image, "png", new File(Doc.base().substring(5), "img.png"));
	}

	/** Dark pixels in the box from x0, y0 to x1, y1. */
	private static int dark(BufferedImage image, int x0, int y0, int x1, int y1) {
		int n = 0;
		// The box is half-open, so x1 and y1 are left out: a box from 340 to 400 covers columns
		// 340 through 399. Only the lowest byte (blue) is tested against 128, so black text counts
		// as dark, and so do pure red or green pixels.
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				if ((image.getRGB(x, y) & 0xff) < 128) n++;
		return n;
	}

	private static void near(int expected, int rgb) {
		// Each of the three 8-bit channels must lie within 7 of the matching channel of expected;
		// the alpha byte is not checked. With expected 0x7f7fff, 0x807fff passes but 0x887fff
		// fails, because 0x88 - 0x7f = 9.
		for (int shift = 0; shift < 24; shift += 8)
			assertTrue(Integer.toHexString(rgb), Math.abs((expected >> shift & 0xff) - (rgb >> shift & 0xff)) < 8);
	}

	/**
	 * Lays one of each drawing element side by side along the top edge and samples one pixel
	 * inside each.
	 */
	@Test
	public void eachShapeIsDrawn() throws Exception {
		Doc.start("gml = {\n"
			+ " line = { x1 = 5, y1 = 10, x2 = 45, y2 = 10, color = red, width = 4 },\n"
			+ " rect = { x = 50, y = 0, w = 40, h = 20, fill = blue },\n"
			+ " ellipse = { cx = 110, cy = 10, rx = 15, ry = 8, fill = green },\n"
			+ " circle = { cx = 150, cy = 10, r = 8, fill = '#ff00ff' },\n"
			+ " arc = { x = 170, y = 0, w = 40, h = 40, start = 0, extent = 90, fill = '#00ffff' },\n"
			+ " path = { d = 'M 220 0 L 260 0 L 260 30 Z', fill = '#808000' },\n"
			+ " polyline = { points = '270,0 310,0 310,30', fill = '#800080' },\n"
			+ " polygon = { points = '320,0 360,0 360,30', fill = '#008080' },\n"
			+ " image = { x = 5, y = 40, name = 'img.png' },\n"
			+ " grid = { x = 100, y = 40, w = 40, h = 40, step = 20, color = red },\n"
			+ " translate = { x = 200, y = 60, axis = { len = 50, color = blue } },\n"
			+ " text = { x = 5, y = 100, str = 'MMMM', font-size = 20 }\n"
			+ "}");
		// Each triple is x, y and colour. 180,10 stays white because it lies left of the arc's
		// centre at 190,20, outside the quarter from 0 to 90 degrees. The grid starts at y=40 with
		// step 20, so 110,40 is on a red line and 110,50 falls between lines. The axis starts at
		// the translated origin 200,60, so 220,60 lies on it.
		int[][] expected = { { 25, 10, 0xff0000 }, { 70, 10, 0x0000ff }, { 110, 10, 0x00ff00 }, { 150, 10, 0xff00ff },
			{ 200, 10, 0x00ffff }, { 180, 10, 0xffffff }, { 255, 5, 0x808000 }, { 305, 5, 0x800080 }, { 355, 5, 0x008080 },
			{ 10, 45, 0xffc800 }, { 110, 40, 0xff0000 }, { 110, 50, 0xffffff }, { 220, 60, 0x0000ff } };
		// The message names the point, and the colours are compared as hex strings so that a
		// failure shows both values readably.
		for (int[] e : expected) assertEquals(e[0] + "," + e[1], Integer.toHexString(e[2]), Integer.toHexString(Doc.rgb(e[0], e[1])));
		// Text drawn with its baseline at y=100 sits mostly above that line. The box from 80 to
		// 105 leaves room for descent, and more than 50 dark pixels is enough without depending on
		// glyph shapes.
		assertTrue(dark(GMLview.Panel.getBimg(), 0, 80, 100, 105) > 50);
	}

	@Test
	public void svgAttributesAreRead() throws Exception {
		Doc.start("gml = {\n"
			+ " rect = { x = 0, y = 120, w = 30, h = 30, fill = blue, fill-opacity = 0.5 },\n"
			+ " rect = { x = 40, y = 120, w = 30, h = 30, fill = none, stroke = red, stroke-width = 6 },\n"
			+ " rect = { x = 80, y = 120, w = 30, h = 30, fill = none, stroke = blue, stroke-width = 6, stroke-opacity = 0.5 },\n"
			+ " rect = { x = 120, y = 120, w = 30, h = 30, style = 'fill = green' },\n"
			+ " rect = { x = 0, y = 0, w = 20, h = 20, fill = red, transform = 'translate(160,120)' },\n"
			+ " line = { x1 = 200, y1 = 135, x2 = 240, y2 = 135, color = black, stroke-width = 10, stroke-linecap = butt },\n"
			+ " text = { x = 340, y = 150, str = 'MMM', font-size = 20, text-anchor = right },\n"
			+ " rect = { x = 10, y = 170, w = 60, h = 40, fill = none, style = 'stroke = red, stroke-width = 12' },\n"
			+ " rect = { x = 100, y = 170, w = 60, h = 40, fill = none, stroke = blue },\n"
			+ " text = { x = 390, y = 250, str = 'MMM', style = 'fill = black', font-size = 30, text-anchor = right }\n"
			+ "}");
		// Blue at fill-opacity 0.5 over white comes out at about 0x7f7fff.
		near(0x7f7fff, Doc.rgb(15, 135));
		// A stroke of width 6 is centred on the edge, so column 40 is red, while the unfilled
		// centre at 55 stays white.
		assertEquals(0xff0000, Doc.rgb(40, 135));
		assertEquals(0xffffff, Doc.rgb(55, 135));
		near(0x7f7fff, Doc.rgb(80, 135));
		assertEquals(0x00ff00, Doc.rgb(135, 135));
		// The rect at 0,0 translated by 160,120 covers 160 to 180 by 120 to 140, so 170,130 is
		// inside it.
		assertEquals(0xff0000, Doc.rgb(170, 130));
		assertEquals(0x000000, Doc.rgb(220, 135));
		// A butt cap ends the 10-wide line exactly at x=240, so 242 is white. A square or round
		// cap would reach 5 pixels past the end.
		assertEquals(0xffffff, Doc.rgb(242, 135));
		BufferedImage image = GMLview.Panel.getBimg();
		// With text-anchor right, the text ends at x=340: there are dark pixels to its left and
		// none from 340 on.
		assertTrue(dark(image, 300, 130, 340, 152) > 30);
		assertEquals(0, dark(image, 340, 130, 400, 152));
		// a stroke given in style ends with its node
		assertEquals(0xff0000, Doc.rgb(14, 190));
		// This rect has a stroke but no width. Its edge at 100 is blue, yet 103 is white, so the
		// 12-wide stroke from the previous node's style has not carried over. A 12-wide stroke
		// would reach 106. At 14,190 the earlier stroke, centred on x=10 with width 12, spans 4 to
		// 15.
		assertEquals(0x0000ff, Doc.rgb(100, 190));
		assertEquals(0xffffff, Doc.rgb(103, 190));
		// text with a style is anchored by its width in its own font
		assertTrue(dark(image, 330, 220, 390, 255) > 50);
		assertEquals(0, dark(image, 390, 220, 400, 255));
	}

	@Test
	public void stateGroupsEndWithTheirSubtree() throws Exception {
		// Each group node (pen, brush, clip, font, g, translate, rotate, scale, shear, blend)
		// wraps a child. Where a sibling follows, it checks that the group's setting did not leak
		// past the group.
		Doc.start("gml = {\n"
			+ " pen = { w = 6, color = red, rect = { x = 0, y = 170, w = 30, h = 30, fill = none } },\n"
			+ " rect = { x = 40, y = 170, w = 30, h = 30, fill = none },\n"
			+ " brush = { color = green, rect = { x = 80, y = 170, w = 20, h = 20 } },\n"
			+ " rect = { x = 105, y = 170, w = 20, h = 20 },\n"
			+ " brush = { color1 = red, color2 = blue, x1 = 130, y1 = 0, x2 = 170, y2 = 0, cyclic = false,\n"
			+ "   rect = { x = 130, y = 170, w = 40, h = 20 } },\n"
			+ " brush = { pixmap = 'img.png', rect = { x = 175, y = 170, w = 20, h = 20 } },\n"
			+ " clip = { x = 200, y = 170, w = 10, h = 10, rect = { x = 200, y = 170, w = 30, h = 30, fill = red },\n"
			+ "   rect = { x = 205, y = 170, w = 30, h = 30, fill = blue } },\n"
			+ " font = { font-size = 40, text = { x = 240, y = 210, str = 'M' } },\n"
			+ " g = { fill = red, rect = { x = 290, y = 170, w = 20, h = 20 } },\n"
			+ " rect = { x = 315, y = 170, w = 20, h = 20 },\n"
			+ " translate = { x = 340, y = 170, rect = { x = 0, y = 0, w = 20, h = 20, fill = blue } },\n"
			+ " rotate = { a = 90, x = 20, y = 230, rect = { x = 20, y = 230, w = 30, h = 5, fill = red } },\n"
			+ " scale = { sx = 2, sy = 2, rect = { x = 30, y = 115, w = 10, h = 10, fill = blue } },\n"
			+ " translate = { x = 100, y = 230, shear = { sx = 0.5, rect = { x = 0, y = 0, w = 10, h = 20, fill = green } } },\n"
			+ " blend = { alpha = 0.5, rect = { x = 140, y = 230, w = 20, h = 20, fill = blue } }\n"
			+ "}");
		// The clip box spans 200 to 210, so 220,185 stays white although both rects reach it. A
		// quarter turn about the corner 20,230 moves the 30 by 5 rect into a column just left of
		// x=20, making 17,250 red while its unturned place at 40,232 stays white. Scaling by 2
		// puts the rect at 60 to 80 by 230 to 250. Shear adds half of y to x, so at y=18 the
		// translated rect spans 109 to 119: 114,248 is green and 102,248 is white.
		int[][] expected = { { 0, 185, 0xff0000 }, { 40, 185, 0xffffff }, { 90, 180, 0x00ff00 }, { 115, 180, 0x000000 },
			{ 180, 175, 0xffc800 }, { 202, 175, 0xff0000 }, { 207, 175, 0x0000ff }, { 220, 185, 0xffffff }, { 300, 180, 0xff0000 },
			{ 325, 180, 0x000000 }, { 350, 180, 0x0000ff }, { 17, 250, 0xff0000 }, { 40, 232, 0xffffff },
			{ 75, 245, 0x0000ff }, { 114, 248, 0x00ff00 }, { 102, 248, 0xffffff } };
		for (int[] e : expected) assertEquals(e[0] + "," + e[1], Integer.toHexString(e[2]), Integer.toHexString(Doc.rgb(e[0], e[1])));
		// The red-to-blue gradient runs from x=130 to 170 and is not cyclic, so red dominates at
		// the left end and blue at the right.
		assertTrue(Doc.rgb(131, 180) >> 16 > 0xe0);
		assertTrue((Doc.rgb(169, 180) & 0xff) > 0xe0);
		assertTrue(dark(GMLview.Panel.getBimg(), 240, 175, 290, 195) > 50);
		near(0x7f7fff, Doc.rgb(150, 240));
	}

	@Test
	public void theGmlElementSetsBackgroundScalingAndStart() throws Exception {
		Doc.start("gml = { color = yellow, w = 100, h = 50, maximizable = true,"
			+ " rect = { x = 0, y = 0, w = 50, h = 50, fill = red } }");
		// The panel height is read back because the drawing is scaled to fit the panel.
		int h = GMLview.Panel.getHeight();
		// The 100 by 50 document's middle, x=50, lands at x=200, so 190 falls in the red half and
		// 210 in the yellow background.
		assertEquals(0xff0000, Doc.rgb(190, h - 5));
		assertEquals(0xffff00, Doc.rgb(210, h - 5));
		Doc.start("gml = { color = yellow, w = 100, h = 100, start = function() x0 = 50 return '' end,"
			+ " rect = { x = function() return x0 end, y = 0, w = 50, h = 100, fill = red } }", "-lua", "on");
		// Taking 400 as the panel width, a square document scaled to height h is h wide and leaves
		// (400 - h) / 2 of background on each side.
		int side = (400 - h) / 2;
		assertEquals(0xffff00, Doc.rgb(side - 5, h / 2));
		// The start function sets x0 = 50 before the rect reads it, so the red rect begins at the
		// document's middle, x=200 on screen.
		assertEquals(0xffff00, Doc.rgb(200 - 5, h / 2));
		assertEquals(0xff0000, Doc.rgb(200 + 5, h / 2));
		// With a pixmap instead of a colour, the background shows img.png's orange.
		Doc.start("gml = { pixmap = 'img.png' }");
		assertEquals(0xffc800, Doc.rgb(200, 150));
	}

	@Test
	public void gradientsFiltersAndNestedPanels() throws Exception {
		// Each fill function builds its own GMLgradient through luajava; the chunk appended to
		// this prefix sets the gradient up and returns g:get().
		String gradient = "local g = luajava.newInstance('org.gardevia.luagml.GMLgradient') ";
		Doc.start("gml = {\n"
			+ " rect = { x = 0, y = 0, w = 100, h = 20, fill = function() " + gradient
			+ "   g:setUnits('user') g:linear(2, 0, 0, 100, 0) g:append(0, 'red') g:append(1, 'blue') return g:get() end },\n"
			+ " rect = { x = 200, y = 0, w = 100, h = 100, style = [[fill = function() " + gradient
			+ "   g:radial(2, 0.5, 0.5, 0.5) g:append(0, 'red') g:append(1, 'blue') return g:get() end]] },\n"
			+ " rect = { x = 300, y = 0, w = 100, h = 100, style = [[fill = function() " + gradient
			+ "   g:radial(2, 0.5, 0.5, 0.5) g:radial(2, 0.5, 0.5, 0.5) g:append(0, 'red') g:append(1, 'blue') return g:get() end]] },\n"
			+ " rect = { x = 0, y = 40, w = 50, h = 50, fill = red, filter-name = 'img',\n"
			+ "   filter = [[ for y = 40, 59 do for x = 0, 19 do img:setRGB(x, y, -16711936) end end ]] },\n"
			+ " panel = { x = 100, y = 40, w = 50, h = 50, alpha = 0.5, name = 'p', rect = { x = 0, y = 0, w = 50, h = 50, fill = blue } },\n"
			+ " panel = { x = 200, y = 120, w = 100, h = 100, name = 'p5', color = green, panel = { x = 50, y = 50, w = 20, h = 20, name = 'p6', color = magenta } }\n"
			+ "}", "-lua", "on");
		// The linear gradient in user units runs from red at x=0 to blue at x=100.
		assertTrue(Doc.rgb(2, 10) >> 16 > 0xf0);
		assertTrue((Doc.rgb(98, 10) & 0xff) > 0xf0);
		// The radial gradient is red at the box centre 250,50 and blue toward the corner 202,2.
		assertTrue(Doc.rgb(250, 50) >> 16 > 0xf0);
		assertTrue((Doc.rgb(202, 2) & 0xff) > 0xf0);
		// a gradient made again keeps to its node's box
		assertTrue(Doc.rgb(350, 50) >> 16 > 0xf0);
		// The filter script recolours only the 20 by 20 corner, so 10,50 is green while 40,80
		// keeps the rect's red.
		assertEquals(0x00ff00, Doc.rgb(10, 50));
		assertEquals(0xff0000, Doc.rgb(40, 80));
		// Panels are sampled from Doc.screen's image rather than through Doc.rgb.
		BufferedImage screen = Doc.screen();
		// Panel p at 100,40 with alpha 0.5 shows its blue rect half over white at 125,65.
		near(0x7f7fff, screen.getRGB(125, 65) & 0xffffff);
		// a panel in a panel is placed from its parent's origin
		assertEquals(0xff00ff, screen.getRGB(260, 180) & 0xffffff);
		// p6 sits at 50,50 inside p5 at 200,120 and so covers 250 to 270 by 170 to 190. 240,160 is
		// inside p5 but outside p6, so it shows p5's green.
		assertEquals(0x00ff00, screen.getRGB(240, 160) & 0xffffff);
	}
}
