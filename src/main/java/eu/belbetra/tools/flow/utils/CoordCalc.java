/*
 * Shared singleton that converts between real coordinates, whose y grows downward, and virtual
 * ones taken from an origin with y growing upward. setUp must run before any conversion.
 */
package eu.belbetra.tools.flow.utils;

import java.awt.Point;

public class CoordCalc {
	
	public static final CoordCalc instance = new CoordCalc();
	
	private Point op;
	
	private CoordCalc(){}
	
	public void setUp(Point originProjection) {
		op = originProjection;
	}
	
	public Point getOriginProjection() {
		return op;
	}
	
	/**
	 * With origin (100,200), virtual (10,30) becomes real (110,170), and real2virt maps it back.
	 * The one-point forms overwrite their argument.
	 */
	public void virt2real(Point v) {
		v.x = op.x + v.x;
		v.y = op.y - v.y;		
	}
	
	public void real2virt(Point r) {
		r.x = r.x - op.x;
		r.y = op.y - r.y;
	}
	
	public void virt2real(Point v, Point to) {
		to.x = op.x + v.x;
		to.y = op.y - v.y;
	}
	
	public void real2virt(Point r, Point to) {
		to.x = r.x - op.x;
		to.y = op.y - r.y;
	}
	
	public void virt2real(int vx, int vy, Point to) {
		to.x = op.x + vx;
		to.y = op.y - vy;
	}
	
	public void real2virt(int rx, int ry, Point to) {
		to.x = rx - op.x;
		to.y = op.y - ry;
	}

}
