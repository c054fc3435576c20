/*
 * Maps the density that Gdx reports to a bucket. WebGL apps get GWT; every other app gets the
 * first bucket whose upper bound the density does not exceed, and anything above 3 gets DENSITY_4.
 */
package app.render.overlay;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

/**
 * Buckets of screen density, derived from the density reported by Gdx.
 */
public enum ScreenDensity {
	DENSITY_0_75,
	DENSITY_1,
	DENSITY_1_5,
	DENSITY_2,
	DENSITY_3,
	DENSITY_4,
	/**
	 * HTML Version
	 */
	GWT,

	/**
	 * error
	 */
	DENSITY_ERROR;

	public static ScreenDensity getDensityScreen() {
		if (Gdx.app.getType() == Application.ApplicationType.WebGL) return GWT;
		final float density = Gdx.graphics.getDensity();
		// Each check is inclusive, so exactly 1.5 lands in DENSITY_1_5 while 1.6 lands in
		// DENSITY_2.
		if (density <= 0.75f) return DENSITY_0_75;
		if (density <= 1f) return DENSITY_1;
		if (density <= 1.5f) return DENSITY_1_5;
		if (density <= 2f) return DENSITY_2;
		if (density <= 3f) return DENSITY_3;
		return DENSITY_4;
	}

	public static float getDensityValue() {
		return Gdx.graphics.getDensity();
	}
}
