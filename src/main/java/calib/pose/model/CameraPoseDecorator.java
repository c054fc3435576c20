/*
 * Forwards every CameraPose operation to a wrapped pose, so subclasses override only the steps
 * they change, such as estimatePose. Because setFocalLength and setImageSize forward too, the
 * decorator's own inherited focalLength, imageSize and principalPoint stay at zero; intrinsics
 * live on the wrapped pose.
 */
package calib.pose.model;

import app.ar.geometry.Point3;

public class CameraPoseDecorator extends CameraPose
{
	public CameraPose wrapped;
	
	public CameraPoseDecorator (CameraPose decorated)
	{
		this.wrapped = decorated;
	}
	
	@Override
	public void setFocalLength (float fx, float fy)
	{
		this.wrapped.setFocalLength (fx, fy);
	}

	@Override
	public app.ar.blanksheet.CameraPose getAxes ()
	{
		return this.wrapped.getAxes ();
	}
	
	@Override
	public void allocate ()
	{
		this.wrapped.allocate ();
	}

	@Override
	public void setImageSize (int width, int height)
	{
		this.wrapped.setImageSize (width, height);
	}
	
	@Override
	public void setConstraint (Point3 g)
	{
		this.wrapped.setConstraint (g);
	}
	
	@Override
	public Point3 project (Point3 point)
	{
		return this.wrapped.project (point);
	}
	
	@Override
	public void clear ()
	{
		this.wrapped.clear ();
	}
	
	@Override
	public void estimatePose (Point3[] cornersImage, Point3[] cornersWorld)
	{
		this.wrapped.estimatePose (cornersImage, cornersWorld);		
	}
}
