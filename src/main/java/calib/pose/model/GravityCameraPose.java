/*
 * Solves the pose with the gravity vector passed as the wrapped pose's up constraint.
 */
package calib.pose.model;

import app.ar.geometry.Point3;

public class GravityCameraPose extends CameraPoseDecorator
{
	public final Point3 gravity;
	
	
	public GravityCameraPose (CameraPose pose, Point3 gravity)
	{
		super (pose);
		this.gravity = gravity;
	}

	@Override
	public void estimatePose (Point3[] cornersImage, Point3[] cornersWorld)
	{
		// A new Point3 copy is passed. The constraint stays stored on the wrapped pose after this
		// call and applies to its later solves.
		this.wrapped.setConstraint (new Point3 (gravity.x, gravity.y, gravity.z));
		this.wrapped.estimatePose (cornersImage, cornersWorld);
	}
	
}
