/*
 * Refines one of four image corners before solving, by comparing projected world-y directions with
 * directions from a vanishing point. For each corner it tries every integer pixel offset in a
 * square grid, solves the wrapped pose for each trial, and scores how well the projected world y
 * axis at each corner lines up with the direction from the vanishing point to that corner. The
 * corner whose best trial scores lowest is replaced by that trial and the others are kept. The
 * wrapped pose is then solved a final time on the result, which is also written into corners.
 */
package calib.pose.model;

import app.ar.blanksheet.BlanksheetAR;
import app.ar.geometry.Point3;

public class VanishingPointCameraPose extends CameraPoseDecorator
{
	public final int searchWindow_sub;
	/**
	 * Output buffer, shared with PoseEstimator.cornerBuffer when passed in and allocated here if
	 * null. Entries that are not replaced reference the caller's original Point3 objects.
	 */
	public 	  Point3[] corners;
	public final 		  Point3 vanishingPoint;
	
	public VanishingPointCameraPose (CameraPose pose, final Point3 vanishingPoint, final int searchWindow_sub, final Point3[] cornerBuffer_sub)
	{
		super (pose);
		
		this.vanishingPoint = vanishingPoint;
		this.searchWindow_sub = searchWindow_sub;
		this.corners = cornerBuffer_sub;
	}

	@Override
	public void estimatePose (Point3[] cornersImage, Point3[] cornersWorld)
	{
		Point3[] candidatePoints = new Point3[]{null, null, null, null};
		// Best trial and its penalty per corner; 999999 exceeds any real total, which is at most
		// 4.
		float[]  cornerVanishingPointDistance = new float[]{999999.0f,999999.0f,999999.0f,999999.0f};
		Point3   vanishing  = this.vanishingPoint;
		Point3[] verticals = new Point3[]{null, null, null, null};
		
		// unit directions from the vanishing point to each image corner
		verticals[0] = new Point3 (cornersImage[0]);
		verticals[0].subtract (vanishing);
		verticals[0].normalize ();

		verticals[1] = new Point3 (cornersImage[1]);
		verticals[1].subtract (vanishing);
		verticals[1].normalize ();

		verticals[2] = new Point3 (cornersImage[2]);
		verticals[2].subtract (vanishing);
		verticals[2].normalize ();

		verticals[3] = new Point3 (cornersImage[3]);
		verticals[3].subtract (vanishing);
		verticals[3].normalize ();

		if(BlanksheetAR.getInstance ().debug)
		{
			BlanksheetAR.getInstance ().dispatch ("verticals", new Object[] {verticals});
			System.out.println ("#--- " + VanishingPointCameraPose.class.getSimpleName () + ": VP = " + vanishing.toString () );
		}

		// Width of the penalty bell in units of cos² − 1; a value this small makes even slight
		// misalignment cost nearly the full 1.
		float floorPenalty = 0.01f;

		Point3[] gradientSum = new Point3[]
		{
			new Point3 (0,0,0), new Point3 (0,0,0),
			new Point3 (0,0,0), new Point3 (0,0,0)
		};

		// pointsMod is re-copied from cornersImage for each corner, so each search keeps the other
		// three corners at their original positions. Exactly four corners are assumed.
		for(int i =0; i < 4; i++)
		{
			Point3[] pointsMod = new Point3[4];
			System.arraycopy (cornersImage, 0, pointsMod, 0, 4);
			Point3 initial = new Point3 (pointsMod[i]);
			
			// we optimise each point one by one independently of the rest
			int searchSize = this.searchWindow_sub / 2;
			Point3 cornerCandidate = null;
			float cornerPenalty = 999999.0f;
			
			
			// loop on the surrounding cells
			for(int j =-searchSize; j <= searchSize; j++)
				for(int k =-searchSize; k <= searchSize; k++)
				{
					// j shifts x and k shifts y. With searchWindow_sub = 5, searchSize is 2,
					// giving 25 trials per corner, each a full solve.
					pointsMod[i] = new Point3 (initial.x + j, initial.y + k);					
					// Each trial overwrites the wrapped pose's state; only the last solve in this
					// method decides what it holds afterwards.
					super.estimatePose (pointsMod, cornersWorld);

					float totalPenalty = 0;
					
					// Compute total penalty for this corner correction candidate
					for(int m =0; m < 4; m++)
					{
						float corner_x = cornersWorld[m].x;
						float corner_y = cornersWorld[m].y;
						float corner_z = cornersWorld[m].z;

						// Projecting the corner and a point one unit further along world y gives
						// the image direction of the world y axis at that corner; it is normalized
						// in 2D with z kept at 0.
						Point3 c0 = super.project (cornersWorld[m]);
						Point3 c1 = super.project (new Point3 (corner_x, corner_y+1, corner_z));

						float k0_x = (c1.x-c0.x);
						float k0_y = (c1.y-c0.y);
						float k0_z = (0);
						
						float norm = (float) Math.sqrt (Math.pow (k0_x, 2) + Math.pow (k0_y, 2) + Math.pow (k0_z, 2)) + 1e-8f;
						
						k0_x = (k0_x) / norm;
						k0_y = (k0_y) / norm;
						k0_z = (k0_z) / norm;

						// The other corners use their precomputed directions from the vanishing
						// point; only corner i uses the trial position.
						Point3 v2 = verticals[m];
						Point3 pm;

						// direction from the vanishing point to the corner
						if(m == i)
						{
							// we use the corner candidate
							pm = new Point3 (pointsMod[i]);
							pm.subtract (vanishing);
							
							// The candidate gets its own direction, so the shared direction for
							// corner i keeps pointing at the original corner.
							v2 = pm;
							v2.normalize ();
						}
						

						if(v2 == null)
							throw new NullPointerException ("VerticalAlignementPenalty: v2 must not be null");
						
						// compute vertical alignement penalty
						float dot = (k0_x * v2.x + k0_y * v2.y + k0_z * v2.z);
						
						float penalty;
						
						// dot is the cosine between two unit directions; directions more than 90
						// degrees apart get the full penalty of 1.
						if(dot < 0.f) // angle greater than 90 degrees 
							penalty = 1.f;
						else
						{
							float cosAngle = dot;
							// cos² − 1 equals −sin², so the penalty rises from 0 when the
							// directions are aligned: cos = 0.99 gives −0.0199 and, with
							// floorPenalty 0.01, a penalty of about 0.86.
							float compensatedAngleDifference = cosAngle*cosAngle-1;
							
							// Gaussian function (which gives bell shaped penalty)
							penalty = (float) (1 - Math.exp (- (Math.pow (compensatedAngleDifference, 2) / (2 * (Math.pow (floorPenalty, 2)))))); 
						}
						
						// Each penalty is squared and summed over four corners, so a trial's total
						// lies between 0 and 4.
						totalPenalty += penalty * penalty;
						
						Point3 gradient = gradientSum[i];
						
						Point3 is = new Point3 (pointsMod[i]);
						float div = 1.f / (1e-8f + totalPenalty);
						
						if(div == 0.f) throw new IllegalArgumentException ("Point.div(): Division by zero");
						
						is.x /= div;
						is.y /= div;
						is.z /= div;
						gradient.x += is.x; 
						gradient.y += is.y; 
						gradient.y += is.z; 
					}

					// Strict less-than keeps the earliest trial on ties, scanning from the most
					// negative offsets.
					if (totalPenalty < cornerPenalty)
					{
						cornerPenalty = totalPenalty;
						cornerCandidate = pointsMod[i];
					}
				}

			candidatePoints[i] = cornerCandidate;
			cornerVanishingPointDistance[i] = cornerPenalty;
		}

		// Only the corner whose best trial has the lowest penalty is moved; ties go to the lowest
		// index.
		int leastViolatorIndex = 0;
		float cornerPenalty = 999999.0f;
		
		for(int i =0; i < 4; i++)
			if(cornerVanishingPointDistance[i] < cornerPenalty)
			{
				cornerPenalty = cornerVanishingPointDistance[i];
				leastViolatorIndex = i;
			}
		
		if(this.corners == null)
			this.corners = new Point3[4];
		
		// replace the corner with the lowest penalty by its corrected candidate
		for(int i =0; i < 4; i++)
		{
			Point3 corner_i = cornersImage[i];

			if(i == leastViolatorIndex)
			{
				if(BlanksheetAR.getInstance ().debug) System.out.println ("#--- CameraPoseEstimation: " + corner_i.toString ());
				corner_i = candidatePoints[i];
				if(BlanksheetAR.getInstance ().debug) System.out.println ("#--- CameraPoseEstimation: corrected to " + corner_i.toString ());
			}

			this.corners[i] = corner_i;
		}
		
		// This final solve leaves the wrapped pose holding the result for the corrected corners.
		super.estimatePose (this.corners, cornersWorld);		
	}
	
	@Override
	public void clear ()
	{
		// Drops the reference to the shared buffer without clearing it, so the next estimatePose
		// allocates a private array.
		super.clear ();
		this.corners = null;
	}
}
