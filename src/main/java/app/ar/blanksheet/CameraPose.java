/*
 * Holds a camera pose as position, up and direction vectors, all of which start as zero vectors.
 */
package app.ar.blanksheet;

import app.ar.geometry.Point3;

public class CameraPose
{
	public Point3 position = new Point3((float)0.0,(float)0.0,(float)0.0);
	public Point3 up = new Point3((float)0.0,(float)0.0,(float)0.0);
	public Point3 direction = new Point3((float)0.0,(float)0.0,(float)0.0);

	public CameraPose()
	{
		final double[][] rotation = {{0.0,0.0,0.0},{0.0,0.0,0.0},{0.0,0.0,0.0}};
	}
}
