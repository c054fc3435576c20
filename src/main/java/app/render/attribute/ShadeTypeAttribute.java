/*
 * Defines a libGDX material attribute that carries a shading model. It sorts first by registered
 * attribute type and then by enum order. It also turns a shading name from text into that model.
 */
package app.render.attribute;

import com.badlogic.gdx.graphics.g3d.Attribute;

public class ShadeTypeAttribute extends Attribute
{
	/**
	 * Registered once when the class loads; every instance shares this type id.
	 */
	public static final long SHADE_TYPE_ID = Attribute.register("shadeType");
	public ShadeType value;

	public ShadeTypeAttribute(ShadeType value)
	{
		super(SHADE_TYPE_ID);
		this.value = value;
	}

	public static ShadeTypeAttribute create(ShadeType shadingType)
	{
		return new ShadeTypeAttribute(shadingType);
	}

	@Override public int compareTo(Attribute attribute)
	{
		// Different types sort by the difference of their ids, cast to int; the same type sorts by
		// enum ordinal, so LAMBERT sorts before PHONG.
		return type != attribute.type ? (int)(type - attribute.type) :
			value.compareTo(((ShadeTypeAttribute)attribute).value);
	}

	@Override public Attribute copy()
	{
		return new ShadeTypeAttribute(value);
	}

	public enum ShadeType {DEFAULT, LAMBERT, PHONG, VELVET, PBR}

	public static ShadeType fromName(String name)
	{
		// A null name throws here. Any name other than the four listed, including any spelling of
		// PBR, falls back to DEFAULT.
		switch (name.toLowerCase())
		{
			case "default":
				return ShadeType.DEFAULT;
			case "lambert":
				return ShadeType.LAMBERT;
			case "phong":
				return ShadeType.PHONG;
			case "velvet":
				return ShadeType.VELVET;
			default:
				return ShadeType.DEFAULT;
		}
	}
}
