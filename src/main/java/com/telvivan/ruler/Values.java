/*
 * Bundles four float coordinates and a date string into one Serializable object, filled by its
 * package-private constructor.
 */
package com.telvivan.ruler;

import java.io.Serializable;

public class Values implements Serializable {
	/**
	 * Fixed version ID, so stored objects still deserialize while the class fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	float x0, x1, y0, y1; // x and y coordinates
	String date; // save date

	Values(float _x0, float _x1, float _y0, float _y1, String _date) {
		x0 = _x0; x1 = _x1; y0 = _y0; y1 = _y1; date = _date;
	}
}
