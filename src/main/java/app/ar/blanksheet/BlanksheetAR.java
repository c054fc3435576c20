/*
 * Wraps a sheet corner detector and a pose estimator into one shared object that turns a camera
 * image into a camera pose relative to a flat rectangular sheet. Callers first set up the camera
 * (sensor size, focal length, resolution, gravity or orientation). They then call detectCorners,
 * which fills the shared detectedCorners array, and pass those corners to estimatePose, which
 * pairs them with the model corners in targetCorners. The detectedCorners array is reused, so its
 * contents change on every detection. dispatch hands named events to the listeners held in the
 * registry.
 */
package app.ar.blanksheet;

import app.util.AppUtils;

import app.ar.geometry.Point3;
import app.ar.holder.Holder;
import app.ar.blanksheet.events.Listener;
import app.ar.blanksheet.events.ListenerRegistry;
import calib.pose.PoseEstimator;
import paper.corners.SheetCornerDetector;

public class BlanksheetAR
{
	// - Public
	public boolean debug = true;
	/** The listener for the event of this class. */
	public final ListenerRegistry listeners = new ListenerRegistry();
	
	public final PoseEstimator tracker = new PoseEstimator();
	public final SheetCornerDetector detector = new SheetCornerDetector();

	public Point3[] targetCorners;
	
	// - Data source
	/** The current source of input data for the processing loop. */
	public Holder source = null;
	
	public Point3[] detectedCorners;
	public boolean ambiguous = false;
	public boolean ready = false;
	
	/**
	 * The current instance. Only one instance will be returned.
	 */
	public static BlanksheetAR instance;
	
	/**
	 * Singleton access.
	 * 
	 * @return the current unique instance
	 */
	public static BlanksheetAR getInstance()
	{
		// Creates the instance on the first call while holding the class lock, so concurrent first
		// calls see one object; later calls return the stored one.
		synchronized (BlanksheetAR.class)
		{
			if (BlanksheetAR.instance == null)
			{
				synchronized (BlanksheetAR.class)
				{
					BlanksheetAR.instance = new BlanksheetAR();
				}
			}
		}
		return BlanksheetAR.instance;
	}
	
	public BlanksheetAR()
	{
		if(this.debug)
			System.out.println("#--- [ BlanksheetAR : init() ]");
		
		this.listeners.init();
		this.detector.init();
		this.tracker.init();
		
		// targetCorners must hold four points before setCornerSize runs, because it sets each
		// existing point in place and throws when the array is null.
		this.targetCorners = new Point3[4];
		for(int i = 0; i < this.targetCorners.length; i++)
		{
			this.targetCorners[i] = new Point3((float)0.0, (float)0.0);
		}
		this.detectedCorners = new Point3[4];
		for(int i = 0; i < this.detectedCorners.length; i++)
		{
			this.detectedCorners[i] = new Point3((float)0.0, (float)0.0);
		}
		
		// A4 sheet dimensions
		final float pWidth = (float) 210.0;
		final float pHeight = (float) 297.0;
		this.setCornerSize(pWidth, pHeight);
		this.tracker.useGravity = false;
		this.debug = true;
	}

	/**
	 * A null argument clears the estimator's gravity; otherwise a normalized copy is stored.
	 */
	public void setGravity(final Point3 pGravity)
	{
		Point3 vGravity = null;
		if(pGravity != null)
		{
			// The y component is negated on the caller's own point before it is copied, so the
			// argument object itself is changed.
			pGravity.y = -pGravity.y;
			if(this.debug)
			{
				System.out.println(String.format("#--- Setting gravity vector to (%f,%f,%f)",pGravity.x,pGravity.y,pGravity.z));
			}
			vGravity = new Point3(pGravity.x,pGravity.y,pGravity.z);
			vGravity.normalize();
			if(this.debug)
			{
				System.out.println("#--- | Normalized to "+vGravity.toString());
			}
		}
		this.tracker.gravity = vGravity;
	}
	
	public void setSensorSize(final float pWidth, final float pHeight)
	{
		if(this.debug)
		{
			System.out.println(String.format("#--- Sensor size: (%f, %f)",pWidth,pHeight));
		}
		// Only x and y change; the existing z component of the sensor size is written back
		// unchanged.
		this.tracker.cameraParams.sensorSize.set(pWidth, pHeight, this.tracker.cameraParams.sensorSize.z);
	}
	
	/**
	 * Sets the distances between the corner points when viewed from top.
	 * @param pWidth distance between points 1 & 2.
	 * @param pHeight distance between points 0 & 1.
	 */
	public void setCornerSize(final float pWidth, final float pHeight)
	{
		// x spans the height and z the width, with the sheet centred on the origin; e.g. 210 by
		// 297 puts corner 0 at (-148.5, 0, -105) and corner 2 at (148.5, 0, 105).
		if(this.targetCorners != null)
		{
			/* Corners 0 to 3 going around the sheet in the y = 0 plane */
			this.targetCorners[0].set((float)(-pHeight/2.0), (float)0.0, (float)(-pWidth/2.0));
			this.targetCorners[1].set((float)(pHeight/2.0), (float)0.0, (float)(-pWidth/2.0));
			this.targetCorners[2].set((float)(pHeight/2.0), (float)0.0, (float)(pWidth/2.0));
			this.targetCorners[3].set((float)(-pHeight/2.0), (float)0.0, (float)(pWidth/2.0));
		}
		else
		{
			throw new NullPointerException("BlanksheetARSystem _cornersW is null : should not happen !");
		}
	}
	
	public Point3[] detectCorners(final int pWidth, final int pHeight)
	{
		// The detector fills the shared array, which this method may then reorder and returns.
		this.detector.detectCorners(pWidth,pHeight,this.detectedCorners);
		if(this.tracker.gravity != null)
		{
			// only the x and y components of the gravity are used
			final Point3 wg = new Point3(this.tracker.gravity.x,this.tracker.gravity.y);
			// The 1e-8 term keeps the division finite when gravity has no x or y component; dot is
			// then 0 and no reordering happens.
			final float wgnorm = (float) Math.sqrt(Math.pow(wg.x, 2) + Math.pow(wg.y, 2) + Math.pow(wg.z, 2)) + (float) 1e-8;
			final Point3 vDepth = new Point3(this.detectedCorners[3]);
			vDepth.subtract(this.detectedCorners[0]);
			vDepth.normalize();
			// dot is the cosine between the in-plane gravity direction and the edge from corner 0
			// to corner 3; a negative value means that edge points against gravity.
			final float dot = wg.x / wgnorm * vDepth.x + wg.y / wgnorm * vDepth.y + wg.z / wgnorm * vDepth.z;
			if(dot < 0)
			{
				if(this.debug)
				{
					System.out.println("#--- Switching z axis direction");
				}
				// Rotating the array right twice moves each corner two places, so [a, b, c, d]
				// becomes [d, a, b, c] and then [c, d, a, b], which reverses the direction of the
				// 0-to-3 edge; only references move, the points are not copied.
				for(int cpt0 = 0; cpt0 < 2; cpt0++)
				{
					final Point3 temp = this.detectedCorners[this.detectedCorners.length-1];
					for(int cpt1 = this.detectedCorners.length-1; cpt1 > 0; cpt1--)
					{
						this.detectedCorners[cpt1] = this.detectedCorners[cpt1 - 1];
					}
					this.detectedCorners[0] = temp;
				}
			}
		}
		// The ambiguity flag read by isAmbiguous is computed on the corners after any reordering,
		// with a 0.2 threshold.
		this.ambiguous = AppUtils.isLongSideAmbiguous(this.detectedCorners, 0.2);
		if(this.debug)
		{
			System.out.println("#--- Detected corners");
			for (final Point3 detectedCorner : this.detectedCorners)
			{
				System.out.println("#--- | "+detectedCorner.toString());
			}
		}
		this.ambiguous = AppUtils.isLongSideAmbiguous(this.detectedCorners, 0.2);
		if(this.debug)
		{
			if(this.ambiguous)
				System.out.println("#--- Perspective seems ambiguous !");
			// Logs each edge length, with the modulo wrapping the last corner back to corner 0 so
			// all four sides are printed.
			for(int cpt = 0; cpt <  this.detectedCorners.length; cpt++)
			{
				final Point3 vCP1 = this.detectedCorners[cpt];
				final Point3 vCP2 = this.detectedCorners[(cpt+1) % this.detectedCorners.length];
				final float dist = vCP1.distanceTo(vCP2);
				System.out.println("#--- D["+cpt+"] "+dist);
			}
			System.out.println("#--- ");
		}
		return this.detectedCorners;
	}

	public void setDeviceOrientation(final Point3 pOrientation)
	{
		// A null orientation is passed on as null; a non-null one is copied before it reaches the
		// estimator.
		Point3 vOrientation = null;
		if(pOrientation != null)
		{
			vOrientation = new Point3(pOrientation.x, pOrientation.y, pOrientation.z);
			if(this.debug)
			{
				System.out.println("#--- Setting device orientation to "+vOrientation);
			}
		}
		this.tracker.setGravity(vOrientation);
	}

	public void setFocalLength(final float pFocalX, final  float pFocalY)
	{
		if(this.debug)
		{
			System.out.println(String.format("#--- Focal length: (%f, %f)",pFocalX,pFocalY));
		}
		this.tracker.cameraParams.focal.set(pFocalX, pFocalY, this.tracker.cameraParams.focal.z);
	}

	public void setCameraResolution(final int pWidth, final int pHeight)
	{
		if(this.debug)
		{
			System.out.println(String.format("#--- Camera max resolution: %d x %d)",pWidth,pHeight));
		}
		// setXY leaves the z component of the reference size untouched.
		this.tracker.cameraParams.referenceSize.setXY(pWidth,pHeight);
	}

	public boolean isAmbiguous()
	{
		return this.ambiguous;
	}

	/**
	 * A null array, or one whose length is not four, raises NullPointerException before the
	 * estimator is called. Otherwise the returned axes come from the estimator's active pose right
	 * after it receives the image and model corners.
	 */
	public CameraPose estimatePose(final Point3[] pCorners)
	{
		if(pCorners != null)
		{
			if(pCorners.length == 4)
			{
				this.tracker.estimatePose(pCorners, this.targetCorners);
				final CameraPose cam_pose = this.tracker.activePose.getAxes();
				if(this.debug)
				{
					System.out.println("#--- Camera:");
					System.out.println(String.format("#--- Up        : (%4.2f,%4.2f,%4.2f)",cam_pose.up.x,cam_pose.up.y,cam_pose.up.z));
					System.out.println(String.format("#--- Position  : (%4.2f,%4.2f,%4.2f)",cam_pose.position.x,cam_pose.position.y,cam_pose.position.z));
					System.out.println(String.format("#--- Direction : (%4.2f,%4.2f,%4.2f)",cam_pose.direction.x,cam_pose.direction.y,cam_pose.direction.z));
					System.out.println("#---");
				}
				return cam_pose;
			}
			else
			{
				throw new NullPointerException("the camera pose estimation require exactly 4 points to work)");
			}
		}
		else
		{
			throw new NullPointerException("the camera pose estimation require points (null given)");
		}
	}
	
	/**
	 * Fires a listener event.
	 * 
	 * @param eventName the name of the event defining the listener.
	 * @param arguments optional list of arguments to call the listener method with.
	 */
	public void dispatch(final String eventName, final Object... arguments)
	{
		/* Events without registered listeners are ignored. */
		if(this.listeners.listenersByName.containsKey(eventName))
		{
			// Every listener under the name receives the same arguments array, in the order the
			// registry's collection yields them.
			for(final Listener listener:this.listeners.listenersByName.get(eventName))
			{
				listener.onEvent(arguments);
			}
		}
	}
}
