/*
 * Chooses how a camera pose is computed from four image corners and their plane coordinates, then
 * runs that computation. One PnpCameraPose, created in init, serves as the base. On each
 * estimatePose call it is wrapped in a gravity decorator when gravity is set and useGravity is on,
 * otherwise in a vanishing-point decorator when a vanishing point is set; with neither, it is used
 * bare. Focal length and image size are derived from cameraParams and pushed into the chosen pose
 * before it solves, and the result is read afterwards through activePose. cornerBuffer is handed
 * to the vanishing-point decorator, which writes its corrected corners into it.
 */
package calib.pose;

import app.ar.core.camera.CameraParameters;
import app.ar.blanksheet.BlanksheetAR;
import calib.pose.model.CameraPose;
import calib.pose.model.GravityCameraPose;
import calib.pose.model.PnpCameraPose;
import calib.pose.model.VanishingPointCameraPose;
import app.ar.geometry.Point3;

public class PoseEstimator
{
	/**
	 * Holds the four corners used by the vanishing-point path. It is allocated on the first
	 * estimatePose and then reused, so after that path runs it contains the corrected corners.
	 */
	public Point3[]			cornerBuffer;
	
	public CameraParameters	cameraParams;
	/**
	 * Width of the integer pixel search grid around each corner in the vanishing-point path. It is
	 * halved with integer division, so 0 or 1 tests only the original corner.
	 */
	public int					searchWindow_sub;

	/**
	 * The undecorated PnP pose. Every decorator built in estimatePose wraps this same object, so
	 * its state, including any stored up constraint, carries over between calls.
	 */
	public CameraPose			basePose;
	public Point3				gravity;
	public Point3				vanishingPoint;
	public boolean				useGravity;
	/**
	 * Pose used by the last estimatePose call; read getAxes or call project on it afterwards.
	 */
	public CameraPose			activePose;

	
	public PoseEstimator ()
	{
		this.gravity = null;
		this.vanishingPoint = null;
		useGravity = true;
		init ();
	}
	
	/**
	 * Replaces the base pose with a fresh one, so wrappers from earlier calls no longer reach the
	 * new base.
	 */
	public void init ()
	{
		this.searchWindow_sub = 0;
		this.cameraParams = new CameraParameters ();
		this.basePose = this.activePose = new PnpCameraPose ();
		this.activePose.allocate ();
	}
	
	public void estimatePose (Point3[] cornersImage, Point3[] cornersPlan)
	{
		if(cornersImage.length != 4 || cornersPlan.length != 4)
			throw new Error ("Number of points must be 4");

		// Restarting from the base on every call keeps decorators from stacking on the previous
		// call's wrapper.
		this.activePose = this.basePose;
		
		if(BlanksheetAR.getInstance ().debug)
		{
			System.out.println ("#--- Force using gravity : " + (this.useGravity ? "YES" : "NO"));
			System.out.println ("#--- G = " + gravity);
		}
		

		if (cornerBuffer == null)
			cornerBuffer = new Point3[4];
		
		// Gravity takes priority over the vanishing point; with useGravity false, a set gravity is
		// ignored and the vanishing point is used if there is one.
		if(this.gravity != null && this.useGravity)
		{
			if(BlanksheetAR.getInstance ().debug)
				System.out.println ("#--- Using CameraPose_WithGravity: " + this.gravity);
			this.activePose = new GravityCameraPose (this.activePose, this.gravity);
		}
		else if (this.vanishingPoint != null)
		{
			if(BlanksheetAR.getInstance ().debug)
				System.out.println ("#--- Using CameraPose_WithVanishingPoint: " + this.vanishingPoint);
			
			this.activePose = new VanishingPointCameraPose (this.activePose, this.vanishingPoint, this.searchWindow_sub, cornerBuffer);
		}
		else
		{
			if(BlanksheetAR.getInstance ().debug)
				System.out.println ("#--- Using CameraPose_Base");
		}

		if(BlanksheetAR.getInstance ().debug)
			System.out.println ("#--- | " + this.activePose);
		
		int imageWidth = (int) this.cameraParams.imageSize.x;
		int imageHeight = (int) this.cameraParams.imageSize.y;
		
		// Scales the sensor-size value by the ratio of current to reference image size, e.g. 1000
		// * 640 / 1280 gives fx = 500.
		float fx = this.cameraParams.sensorSize.x * imageWidth / this.cameraParams.referenceSize.x;
		float fy = this.cameraParams.sensorSize.y * imageHeight / this.cameraParams.referenceSize.y;
		
		// On a decorator these calls forward to the base pose, which is where the PnP solver reads
		// them.
		this.activePose.setFocalLength (fx, fy);
		this.activePose.setImageSize ((int)this.cameraParams.imageSize.x, (int)this.cameraParams.imageSize.y);
		
		if(BlanksheetAR.getInstance ().debug)
			System.out.println ("#--- Camera Parameters " + this.cameraParams);
		
		// Exceptions from the chosen pose propagate; activePose is already set to the new wrapper
		// when that happens.
		this.activePose.estimatePose (cornersImage, cornersPlan);
	}
	
	public void setGravity (Point3 gravity)
	{
		
	}
	
}
