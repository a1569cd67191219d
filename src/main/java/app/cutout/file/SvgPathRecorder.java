/*
 * A drawable Path that also records its drawing calls as SVG path data. Each overridden method
 * first forwards to Path, then appends one command letter, uppercase for absolute and lowercase
 * for relative, followed by its coordinates joined by commas, with no separator between commands.
 * For example, moveTo(1,2), lineTo(3,4), close() record "M1.0,2.0L3.0,4.0Z". Only calls to the
 * overridden methods add text. reset clears the text together with the geometry, so toString
 * reflects what was recorded since the last reset.
 */
package app.cutout.file;

import android.graphics.Path;

public class SvgPathRecorder extends Path {

	/**
	 * Accumulated commands, which grow with every recorded call until reset.
	 */
	private final StringBuilder pathData = new StringBuilder();

	/**
	 * Starts with empty geometry and empty recorded data.
	 */
	public SvgPathRecorder(String parseSVGPath) {
		super();
	}

	@Override
	public void close() {
		super.close();
		this.pathData.append('Z');
	}

	@Override
	public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
		super.cubicTo(x1, y1, x2, y2, x3, y3);
		// Coordinates are appended as Java floats, so whole numbers appear with a trailing .0.
		this.pathData.append('C');
		this.pathData.append(x1);
		this.pathData.append(',');
		this.pathData.append(y1);
		this.pathData.append(',');
		this.pathData.append(x2);
		this.pathData.append(',');
		this.pathData.append(y2);
		this.pathData.append(',');
		this.pathData.append(x3);
		this.pathData.append(',');
		this.pathData.append(y3);
	}

	@Override
	public void lineTo(float x, float y) {
		super.lineTo(x, y);
		this.pathData.append('L');
		this.pathData.append(x);
		this.pathData.append(',');
		this.pathData.append(y);
	}

	@Override
	public void moveTo(float x, float y) {
		super.moveTo(x, y);
		this.pathData.append('M');
		this.pathData.append(x);
		this.pathData.append(',');
		this.pathData.append(y);
	}

	@Override
	public void quadTo(float x1, float y1, float x2, float y2) {
		super.quadTo(x1, y1, x2, y2);
		this.pathData.append('Q');
		this.pathData.append(x1);
		this.pathData.append(',');
		this.pathData.append(y1);
		this.pathData.append(',');
		this.pathData.append(x2);
		this.pathData.append(',');
		this.pathData.append(y2);
	}

	@Override
	public void rCubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
		super.rCubicTo(x1, y1, x2, y2, x3, y3);
		this.pathData.append('c');
		this.pathData.append(x1);
		this.pathData.append(',');
		this.pathData.append(y1);
		this.pathData.append(',');
		this.pathData.append(x2);
		this.pathData.append(',');
		this.pathData.append(y2);
		this.pathData.append(',');
		this.pathData.append(x3);
		this.pathData.append(',');
		this.pathData.append(y3);
	}

	@Override
	public void rLineTo(float x, float y) {
		super.rLineTo(x, y);
		this.pathData.append('l');
		this.pathData.append(x);
		this.pathData.append(',');
		this.pathData.append(y);
	}

	@Override
	public void rMoveTo(float x, float y) {
		super.rMoveTo(x, y);
		this.pathData.append('m');
		this.pathData.append(x);
		this.pathData.append(',');
		this.pathData.append(y);
	}

	@Override
	public void rQuadTo(float x1, float y1, float x2, float y2) {
		super.rQuadTo(x1, y1, x2, y2);
		this.pathData.append('q');
		this.pathData.append(x1);
		this.pathData.append(',');
		this.pathData.append(y1);
		this.pathData.append(',');
		this.pathData.append(x2);
		this.pathData.append(',');
		this.pathData.append(y2);
	}

	@Override
	public void reset() {
		super.reset();
		int pathDataLength = this.pathData.length();
		// Emptying the buffer keeps toString consistent with the now empty Path.
		if (pathDataLength > 0) {
			this.pathData.delete(0, pathDataLength);
		}
	}

	/**
	 * Returns the recorded SVG path data.
	 */
	@Override
	public String toString() {
		return this.pathData.toString();
	}

}
