/*
 * Shared Graphics2D helpers: fixed strokes, fonts with their metrics, arrowed and plain lines, and
 * classpath image loading. Fonts, metrics and the normal stroke are static state filled by the
 * first touch call, so touch must run with a live context before those getters, which otherwise
 * return null. The line methods set color and stroke on the given context and then reset the
 * stroke to the normal one.
 */
package eu.belbetra.tools.flow.utils;

import eu.belbetra.tools.flow.Flow;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

public class GraphUtils{
	
	// Linee e stroke...
	
	private static final Stroke DASHED_STROKE = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] {10.0f}, 0.0f);
	private static final Stroke LARGE_STROKE = new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);

	// Flag di avvenuta inizializzazione...
	private static boolean init = false;
	
	private static Font normalFont;
    private static Font boldFont;
	private static Font bigFont;
	private static Font monospacedFont;
	private static Font monospacedBoldFont;
	
	private static FontMetrics normalFontMetrics;
	private static FontMetrics boldFontMetrics;
	private static FontMetrics bigFontMetrics;
	private static FontMetrics monospacedFontMetrics;
	private static FontMetrics monospacedBoldFontMetrics;
	
	// Stroke predefinito per i bordi...
	private static Stroke normalStroke;
	
	// COSTRUTTORE E METODI
	
	private GraphUtils(){}
	
	/**
	 * Only the first call has effect. The normal stroke is whatever that context holds at that
	 * moment, metrics are measured on it, and only that context is switched to the big font.
	 */
	public static void touch(Graphics2D g2) {
		if(!init) {// Inizializza i valori predefiniti...
			normalStroke = g2.getStroke();
			normalFont = new Font("sansserif", Font.PLAIN, 12);
			normalFontMetrics = g2.getFontMetrics(normalFont);
			boldFont = new Font("sansserif", Font.BOLD, 12);
			boldFontMetrics = g2.getFontMetrics(boldFont);
			bigFont = new Font("sansserif", Font.BOLD | Font.ITALIC, 16);
			bigFontMetrics = g2.getFontMetrics(bigFont);
			monospacedFont = new Font("monospaced", Font.PLAIN, 13);
			monospacedFontMetrics = g2.getFontMetrics(monospacedFont);
			monospacedBoldFont = new Font("monospaced", Font.BOLD, 13);
			monospacedBoldFontMetrics = g2.getFontMetrics(monospacedBoldFont);
			g2.setFont(bigFont);
			init = true;
		}
	}

	// GETTER
	
	public static final Stroke getDashedStroke() {
		return DASHED_STROKE;
	}

	public static final Font getNormalFont() {
		return normalFont;
	}
	
	public static final FontMetrics getNormalFontMetrics() {
		return normalFontMetrics;
	}

	public static final Font getBigFont() {
		return bigFont;
	}

	public static final FontMetrics getBigFontMetrics() {
		return bigFontMetrics;
	}

	public static Font getBoldFont() {
		return boldFont;
	}

	public static FontMetrics getBoldFontMetrics() {
		return boldFontMetrics;
	}

	public static Font getMonospacedFont() {
		return monospacedFont;
	}

	public static FontMetrics getMonospacedFontMetrics() {
		return monospacedFontMetrics;
	}

	public static Font getMonospacedBoldFont() {
		return monospacedBoldFont;
	}

	public static FontMetrics getMonospacedBoldFontMetrics() {
		return monospacedBoldFontMetrics;
	}

	public static final Stroke getNormalStroke() {
		return normalStroke;
	}

	public static final Stroke getLargeStroke() {
		return LARGE_STROKE;
	}

	// STATIC UTILITIES
	
	public static void antialiasOn(Graphics2D g2) {
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	}

	public static void antialiasOff(Graphics2D g2) {
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	/**
	 * One triangle reused for every arrowhead; drawArrowedLine overwrites all three vertices
	 * before each draw.
	 */
	private static final Polygon tmpPoly = new Polygon(new int[3], new int[3], 3);

	/**
	 * aDir is the angle of the vector from pTo back to pFrom, so xCor/yCor give offsets 14 px
	 * toward pFrom turned by ±0.4 rad, and the tip at (xc,yc) points toward pTo. For example,
	 * pFrom (0,0) and pTo (22,0) without tilt give tip (10,0), aDir -π/2 and corners (-2,5) and
	 * (-2,-5). The color is left as arrowColor.
	 */
	public static void drawArrowedLine(Graphics2D g2, Point pFrom, Point pTo, Stroke stroke, Color lineColor, Color arrowColor, boolean tilt) {
		double aDir;
		// Disegna la linea...
		g2.setColor(lineColor);
		g2.setStroke(stroke);
		g2.drawLine(pFrom.x, pFrom.y, pTo.x, pTo.y);
		// Calcola la direzione...
		aDir = Math.atan2(pFrom.x - pTo.x, pFrom.y - pTo.y);// Calcola la direzione della linea...
		// Disegna anche una punta...
		int xc, yc;
		// tilt puts the head at the midpoint; otherwise it goes at a 6:5 weighted point slightly
		// nearer pFrom.
		if(tilt){
			xc = (pFrom.x + pTo.x) / 2;
			yc = (pFrom.y + pTo.y) / 2;
		} else {
			xc = (pFrom.x * 6 + pTo.x * 5) / 11;
			yc = (pFrom.y * 6 + pTo.y * 5) / 11;
		}
		tmpPoly.xpoints[0] = xc;
		tmpPoly.ypoints[0] = yc;
		tmpPoly.xpoints[1] = xc + xCor(14, aDir + 0.4);
		tmpPoly.ypoints[1] = yc + yCor(14, aDir + 0.4);
		tmpPoly.xpoints[2] = xc + xCor(14, aDir - 0.4);
		tmpPoly.ypoints[2] = yc + yCor(14, aDir - 0.4);
		// The outline uses the normal stroke, so a dashed or large line stroke does not alter the
		// head.
		g2.setStroke(getNormalStroke());
		g2.drawPolygon(tmpPoly);
		g2.setColor(arrowColor);
		g2.fillPolygon(tmpPoly);
	}

	public static void drawLine(Graphics2D g2, Point pFrom, Point pTo, Stroke stroke, Color lineColor) {
		g2.setColor(lineColor);
		g2.setStroke(stroke);
		g2.drawLine(pFrom.x, pFrom.y, pTo.x, pTo.y);
		g2.setStroke(getNormalStroke());
	}

	/**
	 * The cast truncates toward zero, so 12.9 becomes 12 and -12.9 becomes -12.
	 */
	private static int yCor(int len, double dir) {
		return (int) (len * Math.cos(dir));
	}

	private static int xCor(int len, double dir) {
		return (int) (len * Math.sin(dir));
	}

    /**
     * A missing image is fatal: the process exits with status -1, so the return after exit is
     * never reached.
     */
    public static BufferedImage loadImg(String path) {
        BufferedImage ret = tryLoadImg(path);
        if(ret != null) {
            return ret;
        } else {
            System.err.println("Image " + path + " not found! Exiting...");
            System.exit(-1);
            return null;// Non dovrebbe mai arrivare a questo punto...
        }
    }

    /**
     * The path resolves on the classpath through Flow's class, with a leading '/' meaning the
     * root. Any exception, including a missing resource, yields null, and ImageIO may also return
     * null for an unreadable format.
     */
    public static BufferedImage tryLoadImg(String path) {
        try {
            return ImageIO.read(Flow.class.getResource(path));
        } catch(Exception e) {
            return null;
        }
    }
	
}
