/*
 * Solves a camera pose from matching image and world points with BoofCV's LMedS PnP, optionally
 * re-aligns the rotation to an up vector, and exposes the result in two forms: camera position,
 * direction and up in axes, and a world-to-pixel projector. estimatePose fills the three point
 * lists, runs the matcher, then derives axes and worldToPixel; project depends on that having run.
 * allocate creates the lists, axes and estimator, and must run again after clear, which nulls the
 * lists.
 */
package calib.pose.model;

import app.ar.blanksheet.BlanksheetAR;
import app.ar.core.camera.tracking.pose.ransac.RansacEstimator;
import app.ar.error.CalibrationException;
import app.ar.geometry.Point3;
import boofcv.alg.distort.LensDistortionOps;
import boofcv.alg.geo.PerspectiveOps;
import boofcv.alg.geo.WorldToCameraToPixel;
import boofcv.factory.geo.ConfigLMedS;
import boofcv.factory.geo.ConfigPnP;
import boofcv.factory.geo.FactoryMultiViewRobust;
import boofcv.struct.calib.CameraPinholeRadial;
import boofcv.struct.distort.Point2Transform2_F64;
import boofcv.struct.geo.Point2D3D;
import georegression.struct.point.Point2D_F64;
import georegression.struct.point.Point3D_F64;
import georegression.struct.point.Vector3D_F64;
import georegression.struct.se.Se3_F64;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.ddogleg.fitting.modelset.ModelMatcher;
import org.ejml.data.DenseMatrix64F;
import org.ejml.data.RowD1Matrix64F;
import org.ejml.simple.SimpleMatrix;

import org.ejml.ops.CommonOps;

public class PnpCameraPose extends CameraPose
{
	public CameraPinholeRadial 				intrinsics;
	
	public WorldToCameraToPixel							worldToPixel;
	
	public List<Point2D_F64>		normalizedPoints;
	public List<Point3D_F64>			worldPoints;
	public List<Point2D3D>	correspondences;

	/**
	 * World-to-camera transform from the last solve; rotation starts as its R and translation is
	 * its T.
	 */
	public Se3_F64				pose;
	public RansacEstimator				estimator;
	/**
	 * Either the same matrix object as pose.R or, when an up constraint is set, a new corrected
	 * matrix.
	 */
	public DenseMatrix64F rotation;
	public Vector3D_F64 translation;

	/**
	 * Camera-frame up vector from setConstraint; while non-null, estimatePose applies the rotation
	 * correction.
	 */
	public Point3 upConstraint;
	/**
	 * Mutated in place by estimatePose, so a reference obtained from getAxes sees later solves
	 * until allocate replaces it.
	 */
	public app.ar.blanksheet.CameraPose axes;
	

	public PnpCameraPose ()
	{
		this.allocate ();
	}
	
	@Override
	public void estimatePose (Point3[] cornersImage, Point3[] cornerWorld)
	{
		if(cornersImage.length != cornerWorld.length)
			throw new IllegalArgumentException ("calibrate : the lists of point must have the same size");

		for(Point3 point : cornersImage)
			if(point == null)
				throw new NullPointerException ("estimateCameraPose: cornersImage points must not be null !");

		for(Point3 point : cornerWorld)
			if(point == null)
				throw new NullPointerException ("estimateCameraPose: cornersWorld points must not be null !");
		
		// Zero skew, the principal point from setImageSize, and no radial coefficients.
		intrinsics = new CameraPinholeRadial (this.focalLength.x, this.focalLength.y, 0, this.principalPoint.x, this.principalPoint.y, (int) this.imageSize.x, (int)this.imageSize.y);
		estimator.intrinsic = this.intrinsics;
		
		normalizedPoints.clear ();
		worldPoints.clear ();

		for(int i =0; i < cornersImage.length; i++)
		{
			Point3 imagePoint = cornersImage[i];
			// Pixel input and normalized output; without distortion this gives ((u - cx) / fx, (v
			// - cy) / fy), e.g. u = 820, cx = 320, fx = 500 gives 1.0.
			Point2Transform2_F64 undoRadTrans = LensDistortionOps.transformPoint (this.intrinsics).undistort_F64(true,false);
			Point2D_F64 n = new Point2D_F64 ();
			undoRadTrans.compute (imagePoint.x, imagePoint.y, n);
			normalizedPoints.add (new Point2D_F64 ((float) n.x, (float) n.y));

			Point3 worldPoint = cornerWorld[i];
			worldPoints.add (new Point3D_F64 (worldPoint.x, worldPoint.y, worldPoint.z));
		}

		
		// Pairs are built by index, so cornersImage[i] must describe the same point as
		// cornerWorld[i].
		correspondences.clear ();
		
		for(int i = 0 ; i < this.normalizedPoints.size (); i++)
		{
			Point2D_F64 normCorner = this.normalizedPoints.get (i);
			Point3D_F64 realCorner = this.worldPoints.get (i);
		
			correspondences.add (new Point2D3D (normCorner, realCorner));
		}
		
		if(this.estimator.intrinsic == null)
			throw new Error ("PnpRansac: intrinsic is null, use setIntrinsic()");

		if(this.correspondences == null)
			throw new Error ("PnpRansac: observations must not be null !");

		boolean debug = BlanksheetAR.getInstance ().debug;

		// robust PnP (least median of squares) with a random seed
		ConfigPnP pnpConfig = new ConfigPnP (this.estimator.intrinsic);
		// A fresh seed on each call means repeated solves on the same points need not give
		// identical poses; 50 is the LMedS cycle count.
		long seed = new Random ().nextLong ();
		ModelMatcher<Se3_F64, Point2D3D> matcher = FactoryMultiViewRobust.pnpLMedS (pnpConfig, new ConfigLMedS (seed, 50));

		// process returns false when no model is found; pose, axes and worldToPixel then keep the
		// values from the previous solve.
		if(!matcher.process (this.correspondences))
			throw new RuntimeException ("Probably got bad input data with NaN inside of it");

		this.pose = matcher.getModelParameters ();
		this.rotation = this.pose.R;
		
		if(this.upConstraint != null)
		{
			if(BlanksheetAR.getInstance ().debug) System.out.println ("#--- Using up constraint: " + this.upConstraint);
			
			// cos(π) = -1 and sin(π) is about 0, so this flips the signs of the first two
			// components and keeps the third: (0, 1, 0) becomes (0, -1, 0).
			SimpleMatrix rotX180 = new SimpleMatrix (3, 3, true, new double[] {Math.cos(Math.PI), -Math.sin(Math.PI), 0, Math.sin(Math.PI), Math.cos(Math.PI), 0, 0, 0, 1 });
			SimpleMatrix ug = new SimpleMatrix (3, 1, true, new double [] {this.upConstraint.x, this.upConstraint.y, this.upConstraint.z});

			ug = rotX180.mult (ug);
			
			SimpleMatrix rotationMatrix = new SimpleMatrix (this.pose.getR ());

			// transpose of the rotation
			RowD1Matrix64F rotationData = rotationMatrix.getMatrix ();
			SimpleMatrix transposedRotation = new SimpleMatrix (rotationData.numCols, rotationData.numRows);
			CommonOps.transpose (rotationMatrix.getMatrix (), transposedRotation.getMatrix ());

			// R maps world to camera, so its transpose carries the flipped up vector into world
			// coordinates.
			ug = transposedRotation.mult (ug);
			
			Point3 up = new Point3 ((float) ug.get (0), (float) ug.get (1), (float) ug.get (2));
			
			if(BlanksheetAR.getInstance ().debug) System.out.println ("#--- Up constraint [ world ] = " + up);
			
			// n cancels in the ratios below; the 1e-8 only keeps it non-zero.
			float n = (float) Math.sqrt (Math.pow (up.x, 2) + Math.pow (up.y, 2) + Math.pow (up.z, 2)) + 1e-8f;
			
			// Both angles are taken against the y component: up = (1, 1, 0) gives thetaX = π/4 and
			// thetaZ = 0. When up.y is 0 the ratio is infinite and atan gives ±π/2, or NaN if the
			// numerator is 0 too.
			float thetaX = (float) Math.atan (up.x/n / (up.y/n));
			float thetaZ = - (float) Math.atan (up.z/n / (up.y/n));
			
		
			if(BlanksheetAR.getInstance ().debug) System.out.println ("#--- thetaX = " + thetaX);
			if(BlanksheetAR.getInstance ().debug) System.out.println ("#--- thetaZ = " + thetaZ);
			
			SimpleMatrix originalRotation = new SimpleMatrix (this.rotation);
			
			// Rotation by thetaX in the plane of the first two axes, pre-multiplied so it acts
			// after R.
			SimpleMatrix trotX =  new SimpleMatrix (3, 3, true, new double[]{Math.cos (thetaX), - Math.sin (thetaX), 0,
														 					  Math.sin (thetaX),   Math.cos (thetaX), 0,
														 					  0, 0, 1});
			
			originalRotation = trotX.mult (originalRotation);
			
			// Rotation by thetaZ in the plane of the last two axes; the final matrix is trotZ *
			// trotX * R.
			SimpleMatrix trotZ = new SimpleMatrix (3, 3, true, new double[]{1, 0, 					0,
														 					  0,   Math.cos (thetaZ), -Math.sin (thetaZ),
														                      0,   Math.sin (thetaZ),  Math.cos (thetaZ)});
			
			originalRotation = trotZ.mult (originalRotation);

			// pose.R is left as solved, so worldToPixel and project do not see this correction;
			// only axes do.
			this.rotation = originalRotation.getMatrix ();
		}
		
		double[][] possibleRotations = new double[][] 
		{
			{this.rotation.get (0,0), this.rotation.get (0,1), this.rotation.get (0,2)},
			{this.rotation.get (1,0), this.rotation.get (1,1), this.rotation.get (1,2)},
			{this.rotation.get (2,0), this.rotation.get (2,1), this.rotation.get (2,2)},
		};

		this.translation = this.pose.T;
		
		double[] translation = new double[] {this.translation.x, this.translation.y, this.translation.z};
		
		// camera position in world coordinates: -R^T * T
		DenseMatrix64F inverseRotation = this.rotation.copy ();
		// The copy keeps rotation itself from being transposed and negated. The corrected rotation
		// is combined with the solver's T, e.g. R = identity and T = (0, 0, 5) give position (0,
		// 0, -5).
		CommonOps.transpose (inverseRotation);
		CommonOps.changeSign (inverseRotation);

		DenseMatrix64F translationVector = new DenseMatrix64F (3, 1);
		translationVector.data[0] = this.translation.x;
		translationVector.data[1] = this.translation.y;
		translationVector.data[2] = this.translation.z;

		DenseMatrix64F cameraPosition = new DenseMatrix64F (3, 1);
		CommonOps.mult (inverseRotation, translationVector, cameraPosition);
		
		axes.position.set (new Point3 ((float)cameraPosition.data[0], (float)cameraPosition.data[1], (float)cameraPosition.data[2]));
		// Direction is the third row of the rotation, the camera's viewing axis in world
		// coordinates, and up is the negated second row.
		axes.direction.set (new Point3 ((float)this.rotation.get (2,0), (float)this.rotation.get (2,1), (float)this.rotation.get (2,2)));
		axes.up.set ( new Point3 ((float)-this.rotation.get(1,0), (float)-this.rotation.get(1,1), (float)-this.rotation.get(1,2)));

		// Built from pose rather than rotation; project throws until a solve has set this.
		this.worldToPixel = PerspectiveOps.createWorldToPixel(this.intrinsics, this.pose);
	}

	@Override
	public void setConstraint (Point3 g)
	{
		if(BlanksheetAR.getInstance ().debug) System.out.println ("#--- Setting up constraint : " + g.toString ());
		
		// Kept until allocate; estimatePose does not reset it, so it applies to every later solve.
		this.upConstraint = g;
	}
	
	@Override
	public void allocate ()
	{
		// New lists replace any earlier ones, which is what makes estimatePose usable again after
		// clear.
		normalizedPoints = new ArrayList<Point2D_F64>();
		worldPoints = new ArrayList<Point3D_F64>();
		correspondences = new ArrayList<Point2D3D>();
		this.axes = new app.ar.blanksheet.CameraPose ();

		this.estimator = new RansacEstimator ();
		// Drops any up constraint, so later solves return to plain PnP until setConstraint is
		// called.
		this.upConstraint = null;
	}

	@Override
	public app.ar.blanksheet.CameraPose getAxes()
	{
		return this.axes;
	}

	@Override
	public Point3 project (Point3 point3)
	{
		float x = point3.x;
		float y = point3.y;
		float z = point3.z;
		Point2D_F64 p = null;
		
		// Null before the first successful estimatePose and again after clear.
		if(this.worldToPixel == null)
			throw new CalibrationException ();
		
		p = this.worldToPixel.transform(new Point3D_F64(x, y, z));
		
		// A null from transform is returned as a NullPoint, so callers never receive null.
		if(p == null)
			return new Point3.NullPoint ();

		return new Point3 ((float) p.x, (float) p.y);
	}
	 
	@Override
	public void clear ()
	{
		// Leaves axes, rotation, estimator and upConstraint as they are; since the lists become
		// null, allocate must run before the next estimatePose.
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
