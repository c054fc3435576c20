package com.talrerel.osmose.core.model.objects.runtime.environments.drafts;

import app.geometry.FloatPoint;

import java.io.Serializable;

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

	public FloatPoint[] points;
}
