package app.ar.holder;

import imaging.struct.ChannelImage;
import imaging.struct.MultiChannelImage;

public class MatHolder implements Holder<MultiChannelImage<ChannelImage>>
{
	// - Public
	/**
	 * The matrix of pixels.
	 */
	public MultiChannelImage<ChannelImage> matrix;
	
	// - Constructor
	public MatHolder(final int height, final int width, final int channel)
	{
		super();
		// Pixel matrix sized height by width by channel count.
		this.matrix = new MultiChannelImage<ChannelImage>(ChannelImage.class, height,width,channel);
	}
}
