/*
 * Holds an in-progress white page capture: a photo path, a camera resolution, a focal length, a
 * sensor size, optional gravity and gyroscope vectors, and a point set. overrideWithCaptureData
 * fills it from a WhitePageCapture, and clear resets each field. Equality and hashing cover the
 * photo, the camera values and the points but not gravity or gyroscope, so two drafts that differ
 * only in those vectors compare equal. prepareForCreation always throws, so a draft has to be
 * converted to a capture before it is saved.
 */
package com.talrerel.osmose.core.model.objects.runtime.environments.drafts;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.objects.runtime.environments.EnvironmentInterface;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture;

import app.util.CommonUtils;
import app.geometry.FloatPoint;
import app.geometry.IntPoint;
import app.geometry.Vector32;

public class WhitePageDraft implements EnvironmentInterface<WhitePageDraft>
{
	@Override
	public void clear()
	{
		capturePhoto = Optional.absent();
		// The three point fields are final and their getters hand out the same instances, so they
		// are zeroed in place rather than replaced.
		maxCameraResolution.x = 0;
		maxCameraResolution.y = 0;
		focalLength.x = 0f;
		focalLength.y = 0f;
		sensorSize.x = 0f;
		sensorSize.y = 0f;
		setSensorInfo( Optional.< Vector32 > absent(), Optional.< Vector32 > absent() );
		// Sets the point array to null, which WhitePagePoints treats as equal to any other cleared
		// holder.
		points.clear();
	}

	@Override
	public int environmentHashCode()
	{
		// Folds the same fields that environmentEquals compares, so equal drafts hash alike;
		// gravity and gyroscope are left out on both sides.
		int result = 0;
		result = CommonUtils.hashCombine( result, capturePhoto );
		result = CommonUtils.hashCombine( result, maxCameraResolution );
		result = CommonUtils.hashCombine( result, focalLength );
		result = CommonUtils.hashCombine( result, sensorSize );
		result = CommonUtils.hashCombine( result, points );
		return result;
	}

	@Override
	public boolean equals( final Object other )
	{
		if ( this == other )
		{
			return true;
		}
		else if ( other == null || other.getClass() != WhitePageDraft.class )
		{
			// Reached for null or for any class other than exactly WhitePageDraft, so a subclass
			// instance never equals a draft.
			return false;
		}
		else
		{
			return environmentEquals( ( WhitePageDraft ) other );
		}
	}

	public FloatPoint focalLength()
	{
		return focalLength;
	}

	public Optional< Vector32 > gravity()
	{
		return this.gravity;
	}

	public Optional< Vector32 > gyroscope()
	{
		return this.gyroscope;
	}

	@Override
	public int hashCode()
	{
		return environmentHashCode();
	}

	@Override
	public boolean isEmpty()
	{
		// Empty when the files lookup finds no existing file for the photo path, so a draft whose
		// photo is set but whose file is missing still counts as empty.
		return !Model.files().fileIfExist( capturePhoto ).isPresent();
	}

	@Override
	public Optional< String > mainPhoto()
	{
		return this.capturePhoto;
	}

	public IntPoint maxCameraResolution()
	{
		return this.maxCameraResolution;
	}

	public final void overrideWithCaptureData( final WhitePageCapture captureData )
	{
		// Guava's Optional.get throws IllegalStateException when the capture has no photo to
		// display; nothing is changed in that case because the photo is set first.
		setPhoto( captureData.photoToDisplay().get() );
		setCameraInfo( captureData.maxCameraResolution(), captureData.focalLength(), captureData.sensorSize() );
		setSensorInfo( captureData.gravity(), captureData.gyroscope() );
	}

	@Override
	public void prepareForCreation( final boolean isOnline )
	{
		throw new UnsupportedOperationException(
				"This is a white page draft and should not be used to create a project. Convert it to a white page capture before saving it."
		);
	}

	public FloatPoint sensorSize()
	{
		return this.sensorSize;
	}

	public final void setCameraInfo(
			final IntPoint maxCameraResolution,
			final FloatPoint focalLength,
			final FloatPoint sensorSize
	)
	{
		// The fields are final, so the values go into the existing instances that the getters hand
		// out.
		this.maxCameraResolution.copyFrom( maxCameraResolution );
		this.focalLength.copyFrom( focalLength );
		this.sensorSize.copyFrom( sensorSize );
	}

	public final void setPhoto( final String photoToDisplay )
	{
		// An absent photo can only be reached through clear; setting a photo requires a non-null
		// path.
		if ( photoToDisplay == null )
		{
			throw new NullPointerException();
		}
		this.capturePhoto = Optional.of( photoToDisplay );
	}

	public final void setSensorInfo( final Optional< Vector32 > gravity, final Optional< Vector32 > gyroscope )
	{
		this.gravity = gravity;
		this.gyroscope = gyroscope;
	}

	@Override
	public void removeAllIds()
	{
		// Nothing to remove
	}

	@Override
	public int compareTo( final WhitePageDraft another )
	{
		// Orders drafts by photo path only, so drafts with the same photo compare as 0 even when
		// equals is false.
		return CommonUtils.compareOptionals( capturePhoto, another.capturePhoto );
	}

	@Override
	public void copyIn( final WhitePageDraft where )
	{
		where.capturePhoto = capturePhoto;
		// WhitePagePoints.copyIn hands over the same array reference, so both drafts share one
		// point array until either is cleared.
		points.copyIn( where.points );
		where.setCameraInfo( maxCameraResolution, focalLength, sensorSize );
		where.setSensorInfo( gravity, gyroscope );
	}

	@Override
	public boolean environmentEquals( final WhitePageDraft other )
	{
		return CommonUtils.equalsNullSafe( ( Object ) capturePhoto, ( Object ) other.capturePhoto ) &&
				CommonUtils.equalsNullSafe( maxCameraResolution, other.maxCameraResolution ) &&
				CommonUtils.equalsNullSafe( focalLength, other.focalLength ) &&
				CommonUtils.equalsNullSafe( sensorSize, other.sensorSize ) &&
				CommonUtils.equalsNullSafe( points, other.points );
	}

	public Optional< String > capturePhoto = Optional.absent();
	public final IntPoint maxCameraResolution = new IntPoint( 0, 0 );
	public final FloatPoint focalLength = new FloatPoint();
	public final FloatPoint sensorSize = new FloatPoint();

	public Optional< Vector32 > gravity = Optional.absent();
	public Optional< Vector32 > gyroscope = Optional.absent();
	public final WhitePagePoints points = new WhitePagePoints();
}
