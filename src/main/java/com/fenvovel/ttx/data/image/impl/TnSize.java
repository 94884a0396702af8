/*
 * Holds a width and height that setScale multiplies in place, truncating, so 83 at scale 1.5
 * becomes 124; equals compares both.
 */
package com.fenvovel.ttx.data.image.impl;

class TnSize {
	private int heigth;

	private int width;

	public TnSize(int w, int h) {
		super();
		this.width = w;
		this.heigth = h;
	}

	public void setScale(float scale) {
		width = (int) (width * scale);
		heigth = (int) (heigth * scale);

	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return heigth;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof TnSize) {
			TnSize s = (TnSize) o;
			return this.getWidth() == s.getWidth() && this.getHeight() == s.getHeight();
		}
		return false;
	}

}
