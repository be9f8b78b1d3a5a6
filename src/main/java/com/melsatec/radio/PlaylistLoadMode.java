/*
 * A playlist load mode; AUTOMATIC is its one value.
 */
package com.melsatec.radio;

enum PlaylistLoadMode {
	AUTOMATIC
}
