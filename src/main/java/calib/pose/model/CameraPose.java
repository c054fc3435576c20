/*
 * Abstract camera pose that holds the intrinsic values a solver reads and declares the solve,
 * projection and reset operations that concrete poses and decorators implement. Callers set focal
 * length and image size before estimatePose, then call getAxes or project.
 */
package calib.pose.model;

import app.ar.geometry.Point3;

public abstract class CameraPose
{
	public final Point3 		focalLength = new Point3 (0,0,0);
	public final Point3 		imageSize = new Point3 (0,0,0);
	public final Point3 		principalPoint = new Point3 (0,0,0);

	abstract public app.ar.blanksheet.CameraPose getAxes ();
	
	abstract public void allocate ();

	public void setFocalLength (float fx, float fy)
	{
		// z is read and written back unchanged; only x and y come from the arguments.
		float fz = this.focalLength.z;
		this.focalLength.x = fx;
		this.focalLength.y = fy;
		this.focalLength.z = fz;
	}

	public void setImageSize (final int width, final int height)
	{
		this.imageSize.setXY (width, height);
		// The principal point is always the image centre, e.g. 640x480 gives (320, 240).
		this.principalPoint.setXY (width*0.5f, height*0.5f);
	}
	
	
	
	public abstract void setConstraint (Point3 g);
	
	public abstract void estimatePose (final Point3 [] cornersImage, final Point3[] cornersWorld);

	public abstract Point3 project (Point3 point);

	public abstract void clear ();
}
