/*
 * Mutable float 3D vector whose setters and in-place operations return the same object for
 * chaining. NullPoint marks a placeholder point, and toString tags it with null.
 */
package app.ar.geometry;

public class Point3
{
	public float x;
	public float y;
	public float z;
	
	public Point3 setXY(final float pX, final float pY)
	{
		this.x = pX;
		this.y = pY;
		return this;
	}
	
	public Point3 set(final Point3 pPoint)
	{
		return this.set(pPoint.x,pPoint.y,pPoint.z);
	}
	
	public Point3 set(final float pX, final float pY, final float pZ)
	{
		this.x = pX;
		this.y = pY;
		this.z = pZ;
		return this;
	}
	
	public Point3(final float pX, final float pY, final float pZ)
	{
		super();
		this.set(pX,pY,pZ);
	}
	
	/**
	 * z is not set here, so it keeps the field default of 0.
	 */
	public Point3(final float pX, final float pY)
	{
		super();
		this.setXY(pX, pY);
	}
	
	public Point3()
	{
		this((float)0.0,(float)0.0,(float)0.0);
	}
	
	public Point3(final Point3 pPoint)
	{
		this.set(pPoint);
	}
	
	public boolean isNull()
	{
		return false;
	}
	
	public Point3 normalize()
	{
		final double sumsq = Math.pow(this.x, 2) + Math.pow(this.y, 2) + Math.pow(this.z, 2);
		// Adding 1e-8 keeps a zero vector at zero instead of dividing by zero; e.g. (3, 4, 0) has
		// norm 5 and becomes (0.6, 0.8, 0).
		final float norm = (float)Math.sqrt(sumsq) + (float) 1e-8;
		this.x /= norm;
		this.y /= norm;
		this.z /= norm;
		return this;
	}
	
	public float distanceTo(final Point3 pPoint)
	{
		return (float) Math.sqrt(Math.pow(pPoint.x-this.x, 2) + Math.pow(pPoint.y-this.y, 2) + Math.pow(pPoint.z-this.z, 2));
	}
	
	/**
	 * Changes this point in place rather than returning a new one.
	 */
	public Point3 subtract(final Point3 pPoint)
	{
		return this.set(this.x - pPoint.x,this.y - pPoint.y,this.z - pPoint.z);
	}
	
	@Override
	public String toString()
	{
		return String.format("[ Point ( %5f ; %5f ; %5f ) %s] ", this.x, this.y, this.z, (this.isNull() ? "null " : "")); 
	}
	
	public static class NullPoint extends Point3
	{
		public NullPoint()
		{
			super();
		}
		
		@Override
		public boolean isNull()
		{
			return true;
		}
	}
}
