/*
 * Holds a multi-band 8-bit grayscale image; the constructor takes height before width and hands
 * them to the image as width, then height.
 */
package app.ar.holder;

import boofcv.struct.image.GrayU8;
import boofcv.struct.image.Planar;

public class MatHolder implements Holder<Planar<GrayU8>>
{
	// - Public
	/**
	 * The matrix of pixels.
	 */
	public Planar<GrayU8> matrix;
	
	// - Constructor
	public MatHolder(final int height, final int width, final int channel)
	{
		super();
		this.matrix = new Planar<GrayU8>(GrayU8.class, width, height, channel);
	}
}
