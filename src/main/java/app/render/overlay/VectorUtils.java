/*
 * Static helpers for float comparisons, for small Vector3 and Quaternion checks and transforms,
 * and for list lookups. snapToGrid, roundToPrecision and makeAbsolute write into the vector they
 * are given. projectOntoLine and clampToSegment build their results from copies, except when
 * clampToSegment hands back one of its input vectors unchanged. screenRect is sized from the
 * screen metrics when the class is first loaded.
 */
package app.render.overlay;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

import app.render.ScreenMetrics;
import render.shader.texture.util.Closeables;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class VectorUtils {

	public static final Vector3 scratch = new Vector3();
	/**
	 * Fixed at class load unless it is reassigned, and a later resize does not update it by
	 * itself.
	 */
	public static Rectangle screenRect = new Rectangle(0, 0, Closeables.getScreenMetrics().getWidth(),
			Closeables.getScreenMetrics().getHeight());

	public static int maxInt(final Set<Integer> set) {
		// Because max starts at 0, an empty set or a set of only negatives yields 0; for example,
		// {-3, -1} gives 0.
		int max = 0;
		for (final int integer : set) {
			if (integer > max) {
				max = integer;
			}
		}

		return max;
	}

	public static float minOf(final float... integers) {
		// With no arguments, minOf returns +Infinity and maxOf returns -Infinity. Math.min and
		// Math.max pass any NaN through to the result.
		float min = Float.POSITIVE_INFINITY;
		for (final float integer : integers) {
			min = Math.min(min, integer);
		}

		return min;
	}

	public static float maxOf(final float... integers) {
		float max = Float.NEGATIVE_INFINITY;
		for (final float integer : integers) {
			max = Math.max(max, integer);
		}

		return max;
	}

	public static boolean isEqualWithin(final float integer1, final float integer2, final float epsilon) {
		// The comparison is strict, so a difference exactly equal to epsilon does not count as
		// equal.
		return Math.abs(integer1 - integer2) < epsilon;
	}

	public static boolean isWithinUpperBound(final float num, final float maxBound, final float epsilon) {
		// The bound is inclusive and widened by epsilon: 1.05 is within an upper bound of 1 with
		// epsilon 0.1. Float.compare ranks NaN above everything, so NaN fails this check but
		// passes isWithinLowerBound.
		return Float.compare(num, maxBound + epsilon) <= 0;
	}

	public static boolean isWithinLowerBound(final float num, final float minBound, final float epsilon) {
		return Float.compare(num, minBound - epsilon) >= 0;
	}

	public static Vector3 projectOntoLine(final Vector3 point, final Vector3 origin, final Vector3 axisVector) {
		// Normalizes the direction from origin to point, takes the dot product of (axisVector -
		// origin) with it, and steps that far from origin along the direction. For example, origin
		// 0, point (2,0,0) and axisVector (3,4,0) give (3,0,0). If point equals origin, nor leaves
		// a zero vector and the result equals origin.
		final Vector3 directionVector = point.cpy().sub(origin).nor();
		final float dot = axisVector.cpy().sub(origin).dot(directionVector);
		return origin.cpy().add(directionVector.scl(dot));
	}

	public static Vector3 clampToSegment(final Vector3 point, final Vector3 start, final Vector3 end) {
		final Vector3 directionVector = point.cpy().sub(start).nor();
		final float dot = end.cpy().sub(start).dot(directionVector);
		// dot is end's projection onto the direction from start to point. If it is not positive,
		// the method returns start itself. If it is at least the distance to point, it returns
		// point itself. Otherwise it returns a new vector. For example, start 0, end (1,0,0) and
		// point (3,0,0) give dot 1 and the result (1,0,0).
		if (dot <= 0) {
			return start;
		} else if (dot >= point.cpy().sub(start).len()) {
			return point;
		} else {
			return start.cpy().add(directionVector.scl(dot));
		}
	}

	public static boolean isNearZero(final Vector3 vector, final float epsilon) {
		return isEqualWithin(vector.x, 0, epsilon) &&
				isEqualWithin(vector.y, 0, epsilon) &&
				isEqualWithin(vector.z, 0, epsilon);
	}

	public static boolean isFinite(final Vector3 vector) {
		return !(Float.isNaN(vector.x) || Float.isInfinite(vector.x)) &&
				!(Float.isNaN(vector.y) || Float.isInfinite(vector.y)) &&
				!(Float.isNaN(vector.z) || Float.isInfinite(vector.z));
	}

	public static Vector3 snapToGrid(final Vector3 vector, final int gridSize) {
		// Mutates and returns its argument, and Math.round on a float rounds half up. For example,
		// with grid 5, a value of 7 gives 1.4, then 1, then 5, while 7.5 gives 1.5, then 2, then
		// 10.
		return vector.set(
				Math.round(vector.x / gridSize) * (float) gridSize,
				Math.round(vector.y / gridSize) * (float) gridSize,
				Math.round(vector.z / gridSize) * (float) gridSize
		);
	}

	public static boolean hasZeroComponent(final Vector3 vector) {
		// A null vector yields false rather than throwing.
		return vector != null && (vector.x == 0 || vector.y == 0 || vector.z == 0);
	}

	public static boolean isValidRotation(final Quaternion rotation) {
		// Rejects the all-zero quaternion and any NaN or infinite component, but does not check
		// for unit length.
		return (rotation.x != 0 || rotation.y != 0 || rotation.z != 0 || rotation.w != 0)
				&& !Float.isInfinite(rotation.x) && !Float.isNaN(rotation.x)
				&& !Float.isInfinite(rotation.y) && !Float.isNaN(rotation.y)
				&& !Float.isInfinite(rotation.z) && !Float.isNaN(rotation.z)
				&& !Float.isInfinite(rotation.w) && !Float.isNaN(rotation.w);
	}

	public static Vector3 roundToPrecision(final Vector3 rawVector, final int precision) {
		// precision is a scale factor, not a digit count, so 100 keeps two decimals. For example,
		// 1.236 becomes 123.6, rounds to 124, and ends as 1.24. The method mutates and returns its
		// argument.
		return rawVector.set(
				Math.round(rawVector.x * precision) / (float) precision,
				Math.round(rawVector.y * precision) / (float) precision,
				Math.round(rawVector.z * precision) / (float) precision
		);
	}

	public static void makeAbsolute(final Vector3 vector) {
		vector.set(Math.abs(vector.x), Math.abs(vector.y), Math.abs(vector.z));
	}

	/**
	 * Checks if any strings are common among two string lists.
	 *
	 * @param formQuickStrings1 The first list of strings.
	 * @param formQuickStrings2 The second list of strings.
	 * @param matchSubstrings   Whether to match strings of the second list containing strings of the first list (true)
	 *                          or exact strings (false).
	 * @return True if any strings are common among two string lists, false otherwise.
	 */
	public static boolean containsAny(
			final ArrayList<String> formQuickStrings1,
			final List<String> formQuickStrings2,
			final boolean matchSubstrings
	) {
		if (formQuickStrings2.isEmpty()) return false;
		for (final String string2 : formQuickStrings2) {
			// Substring mode asks whether any string in the second list contains any string from
			// the first. For example, a first list of ["oak"] and a second of ["oak table"] give
			// true, while exact mode gives false.
			if (matchSubstrings) {
				for (final String string1 : formQuickStrings1) {
					if (string2.contains(string1)) return true;
				}
			} else {
				if (formQuickStrings1.contains(string2)) return true;
			}
		}
		return false;
	}


	public static boolean containsIdentical(final Object[] aArray, final Object a) {
		for (final Object o : aArray) {
			// Compares by reference, so an equal but distinct object does not match, and a null a
			// matches a null element.
			if (a == o) return true;
		}
		return false;
	}
}
