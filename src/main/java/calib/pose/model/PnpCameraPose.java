package calib.pose.model;

import app.ar.core.camera.tracking.ArContext;
import app.ar.core.camera.tracking.CameraAxes;
import app.ar.core.camera.tracking.pose.ransac.RansacEstimator;
import app.ar.error.CalibrationException;
import app.ar.geometry.Point3;
import e1.b.e.j;
import e1.b.e.m;
import e1.d.d.l;
import e1.f.l.f;
import g1.d.n.b;
import g1.d.n.e;
import g1.d.n.h;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import k1.c.d.g;
import k1.c.d.i;

import org.ejml.ops.CommonOps;

/**
 * Pose from image to world corner pairs via least-median-of-squares PnP, with an optional
 * up-vector correction of the rotation.
 */
public class PnpCameraPose extends CameraPose
{
	public e1.f.h.c 				intrinsics;
	
	public m							worldToPixel;
	
	public List<b>		normalizedPoints;
	public List<e>			worldPoints;
	public List<f>	correspondences;

	public g1.d.o.b				pose;
	public RansacEstimator				estimator;
	public i rotation;
	public h translation;

	public Point3 upConstraint;
	public CameraAxes axes;
	

	public PnpCameraPose ()
	{
		this.allocate ();
	}
	
	@Override
	public void estimatePose (Point3[] cornersImage, Point3[] cornerWorld)
	{
		// Both lists must have the same length and contain no null points.
		if(cornersImage.length != cornerWorld.length)
			throw new IllegalArgumentException ("calibrate : the lists of point must have the same size");

		for(Point3 point : cornersImage)
			if(point == null)
				throw new NullPointerException ("estimateCameraPose: cornersImage points must not be null !");

		for(Point3 point : cornerWorld)
			if(point == null)
				throw new NullPointerException ("estimateCameraPose: cornersWorld points must not be null !");
		
		// Intrinsics are rebuilt on every call from the current focal length, principal point and
		// image size with zero skew.
		intrinsics = new e1.f.h.c (this.focalLength.x, this.focalLength.y, 0, this.principalPoint.x, this.principalPoint.y, (int) this.imageSize.x, (int)this.imageSize.y);
		estimator.intrinsic = this.intrinsics;
		
		normalizedPoints.clear ();
		worldPoints.clear ();

		for(int i =0; i < cornersImage.length; i++)
		{
			Point3 imagePoint = cornersImage[i];
			e1.f.j.i undoRadTrans = e1.b.b.i.transformPoint (this.intrinsics).undistort_F64(true,false);
			b n = new b ();
			undoRadTrans.compute (imagePoint.x, imagePoint.y, n);
			normalizedPoints.add (new b ((float) n.x, (float) n.y));

			Point3 worldPoint = cornerWorld[i];
			worldPoints.add (new e (worldPoint.x, worldPoint.y, worldPoint.z));
		}

		
		correspondences.clear ();
		
		for(int i = 0 ; i < this.normalizedPoints.size (); i++)
		{
			b normCorner = this.normalizedPoints.get (i);
			e realCorner = this.worldPoints.get (i);
		
			correspondences.add (new f (normCorner, realCorner));
		}
		
		if(this.estimator.intrinsic == null)
			throw new Error ("PnpRansac: intrinsic is null, use setIntrinsic()");

		if(this.correspondences == null)
			throw new Error ("PnpRansac: observations must not be null !");

		boolean debug = ArContext.getInstance ().debug;

		// robust PnP (least median of squares) with a random seed
		e1.d.d.d_2 pnpConfig = new e1.d.d.d_2 (this.estimator.intrinsic);
		// A fresh random seed each call means repeated runs on the same input can return slightly
		// different poses.
		long seed = new Random ().nextLong ();
		k1.b.a.a.g.a matcher = l.pnpLMedS (pnpConfig, new e1.d.d.c (seed, 50));

		if(!matcher.a (this.correspondences))
			throw new RuntimeException ("Probably got bad input data with NaN inside of it");

		this.pose = (g1.d.o.b) matcher.i;
		this.rotation = this.pose.a_4;
		
		if(this.upConstraint != null)
		{
			if(ArContext.getInstance ().debug) System.out.println ("#--- Using up constraint: " + this.upConstraint);
			
			// Rotating by 180 degrees about z flips the x and y signs of the up vector before it
			// is moved into world coordinates.
			k1.c.g.b rotX180 = new k1.c.g.b (3, 3, true, new double[] {Math.cos(Math.PI), -Math.sin(Math.PI), 0, Math.sin(Math.PI), Math.cos(Math.PI), 0, 0, 0, 1 });
			k1.c.g.b ug = new k1.c.g.b (3, 1, true, new double [] {this.upConstraint.x, this.upConstraint.y, this.upConstraint.z});

			ug = rotX180.a (ug);
			
			k1.c.g.b rotationMatrix = new k1.c.g.b (this.pose.a ().a_4);

			// transpose of the rotation
			g rotationData = rotationMatrix.a;
			k1.c.g.b transposedRotation = new k1.c.g.b (rotationData.c, rotationData.b);
			CommonOps.transpose (rotationMatrix.a, transposedRotation.a);

			ug = transposedRotation.a (ug);
			
			Point3 up = new Point3 ((float) ug.a (0), (float) ug.a (1), (float) ug.a (2));
			
			if(ArContext.getInstance ().debug) System.out.println ("#--- Up constraint [ world ] = " + up);
			
			float n = (float) Math.sqrt (Math.pow (up.x, 2) + Math.pow (up.y, 2) + Math.pow (up.z, 2)) + 1e-8f;
			
			// Both tilt angles divide by up.y, so an up vector with zero y yields infinite ratios;
			// the norm cancels in each ratio.
			float thetaX = (float) Math.atan (up.x/n / (up.y/n));
			float thetaZ = - (float) Math.atan (up.z/n / (up.y/n));
			
		
			if(ArContext.getInstance ().debug) System.out.println ("#--- thetaX = " + thetaX);
			if(ArContext.getInstance ().debug) System.out.println ("#--- thetaZ = " + thetaZ);
			
			k1.c.g.b originalRotation = new k1.c.g.b (this.rotation);
			
			k1.c.g.b trotX =  new k1.c.g.b (3, 3, true, new double[]{Math.cos (thetaX), - Math.sin (thetaX), 0,
														 					  Math.sin (thetaX),   Math.cos (thetaX), 0,
														 					  0, 0, 1});
			
			// The x-tilt rotation is applied first, then the z-tilt, and the order changes the
			// result.
			originalRotation = trotX.a (originalRotation);
			
			k1.c.g.b trotZ = new k1.c.g.b (3, 3, true, new double[]{1, 0, 					0,
														 					  0,   Math.cos (thetaZ), -Math.sin (thetaZ),
														                      0,   Math.sin (thetaZ),  Math.cos (thetaZ)});
			
			originalRotation = trotZ.a (originalRotation);

			this.rotation = originalRotation.a;
		}
		
		double[][] possibleRotations = new double[][] 
		{
			{this.rotation.get (0,0), this.rotation.get (0,1), this.rotation.get (0,2)},
			{this.rotation.get (1,0), this.rotation.get (1,1), this.rotation.get (1,2)},
			{this.rotation.get (2,0), this.rotation.get (2,1), this.rotation.get (2,2)},
		};

		this.translation = this.pose.b;
		
		double[] translation = new double[] {this.translation.a_4, this.translation.b, this.translation.c};
		
		// camera position in world coordinates: -R^T * T
		i inverseRotation = this.rotation.copy ();
		CommonOps.transpose (inverseRotation);
		CommonOps.changeSign (inverseRotation);

		i translationVector = new i (3, 1);
		translationVector.a_4[0] = this.translation.a_4;
		translationVector.a_4[1] = this.translation.b;
		translationVector.a_4[2] = this.translation.c;

		i cameraPosition = new i (3, 1);
		CommonOps.mult (inverseRotation, translationVector, cameraPosition);
		
		axes.position.copyFrom (new Point3 ((float)cameraPosition.a_4[0], (float)cameraPosition.a_4[1], (float)cameraPosition.a_4[2]));
		// The third rotation row is the viewing direction and the negated second row is up, since
		// image y points down.
		axes.direction.copyFrom (new Point3 ((float)this.rotation.get (2,0), (float)this.rotation.get (2,1), (float)this.rotation.get (2,2)));
		axes.up.copyFrom ( new Point3 ((float)-this.rotation.get(1,0), (float)-this.rotation.get(1,1), (float)-this.rotation.get(1,2)));

		this.worldToPixel = j.createWorldToPixel(this.intrinsics, this.pose);
	}

	@Override
	public void setConstraint (Point3 g)
	{
		if(ArContext.getInstance ().debug) System.out.println ("#--- Setting up constraint : " + g.toString ());
		
		this.upConstraint = g;
	}
	
	@Override
	public void allocate ()
	{
		normalizedPoints = new ArrayList<b>();
		worldPoints = new ArrayList<e>();
		correspondences = new ArrayList<f>();
		this.axes = new CameraAxes ();

		this.estimator = new RansacEstimator ();
		this.upConstraint = null;
	}

	@Override
	public CameraAxes getAxes()
	{
		return this.axes;
	}

	@Override
	public Point3 project (Point3 point3)
	{
		float x = point3.x;
		float y = point3.y;
		float z = point3.z;
		g1.d.b p = null;
		
		// project only works after a successful estimatePose; calling it earlier or after clear
		// throws.
		if(this.worldToPixel == null)
			throw new CalibrationException ();
		
		p = this.worldToPixel.transform(new e(x, y, z));
		
		if(p == null)
			return new Point3.NullPoint ();

		return new Point3 ((float) p.x, (float) p.y);
	}
	 
	@Override
	public void clear ()
	{
		this.pose = null;
		this.intrinsics = null;
		
		if(this.normalizedPoints != null)
			this.normalizedPoints.clear ();
		
		this.normalizedPoints = null;
		
		if(this.worldPoints != null)
			this.worldPoints.clear ();
		
		this.worldPoints = null;

		if(this.correspondences != null)
			this.correspondences.clear ();
		
		this.correspondences = null;
		this.worldToPixel = null;
		this.translation = null;
	}
}
