package com.talrerel.osmose.core.model.objects.runtime.environments.drafts;

import app.geometry.FloatPoint;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Holds the page points as a plain array. Null means cleared.
 */
public class WhitePagePoints implements Serializable
{
	public final void clear()
	{
		points = null;
	}

	public final void copyIn( final WhitePagePoints another )
	{
		// Shares the array reference, so a change to an element is seen by both holders.
		another.points = points;
	}

	/**
	 * Holders are equal when their point arrays hold equal points, also when both are cleared.
	 */
	@Override
	public boolean equals( final Object obj )
	{
		return obj instanceof WhitePagePoints && Arrays.equals( points, ( (WhitePagePoints) obj ).points );
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode( points );
	}

	public FloatPoint[] points;
}
