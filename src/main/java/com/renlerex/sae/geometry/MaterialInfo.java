/*
 * Holds one immutable appearance value: red, green and blue in [0,1], transparency and emission,
 * set once by constructors that convert text, packed ARGB, 0-255 channels or other colors.
 * Equality and hashing use all five fields, toString(String) and parse form a text round trip, and
 * getPalette builds a set of distinct colors that share one transparency.
 */
package com.renlerex.sae.geometry;

import java.awt.Color;
import java.io.Serializable;
import java.util.StringTokenizer;

import javax.vecmath.Color3f;

/**
 * Class to represent color and other appearance settings of an object.
 */
public class MaterialInfo implements Serializable
{
	private static final long serialVersionUID = 4050481231285991478L;

	/**
	 * Mid gray, opaque and not emissive. It is built with the float constructor because the String
	 * constructor reads this constant, which is still null while it is being initialized.
	 */
	public static final MaterialInfo DEFAULT_MATERIAL = new MaterialInfo(0.5882353f, 0.5882353f, 0.5882353f, 0.0f, 0.0f);

	/**
	 * Cyan, opaque, with full emission.
	 */
	public static final MaterialInfo HIGHLIGHT_MATERIAL = new MaterialInfo(0f, 1f, 1f, 0.0f, 1.0f);

	public static final MaterialInfo INVISIBLE_MATERIAL = new MaterialInfo(0.0f, 0.0f, 0.0f, 1.0f, 0.0f);

	public static float DEFAULT_TRANSPARENCY = 0.85f;

	/** Red component of the color. This is a value in range [0,1]. */
	public final float red;

	/** Green component of the color. This is a value in range [0,1]. */
	public final float green;

	/** Blue component of the color. This is a value in range [0,1]. */
	public final float blue;

	/** Transparency of the object. This is a value in range [0,1]. */
	public final float transparency;

	/**
	 * Ambient emmission of the object. This is a value in range [0,1]. Ambient emission gives an object a glowing color
	 * independent of light sources and independent from other objects. (->Has opposite effect of transparency)
	 */
	public final float emission;

	/**
	 *  Creates a material from a description of the form "r,g,b;transparency".
	 *  Falls back to the default material values if the description cannot be parsed.
	 */
	public MaterialInfo(String description)
	{
		// Defaults are taken first and each parsed value overwrites one, so values parsed before a
		// failure are kept.
		float r = DEFAULT_MATERIAL.red;
		float g = DEFAULT_MATERIAL.green;
		float b = DEFAULT_MATERIAL.blue;
		float t = DEFAULT_MATERIAL.transparency;

		// Needs a ';' after the first character; otherwise the defaults stand.
		if (description != null && description.indexOf(';') > 0)
		{
			try
			{
				// Splits on both ',' and ';': '255,128,0;0.5' gives red 1.0, green about 0.502,
				// blue 0 and transparency 0.5.
				StringTokenizer tokens = new StringTokenizer(description, ",;");
				r = Integer.parseInt(tokens.nextToken())/255f;
				g = Integer.parseInt(tokens.nextToken())/255f;
				b = Integer.parseInt(tokens.nextToken())/255f;
				t = Float.parseFloat(tokens.nextToken());
			}
			catch (Exception e)
			{
				// Reported to stderr without a newline, and the constructor still completes.
				System.err.print("Error in converting color to material: " + description);
			}
		}

		this.red = r;
		this.green = g;
		this.blue = b;
		this.transparency = t;
		this.emission = 0f;
	}

	/**
	 * Keeps the color and emission of a non-null material and replaces only the transparency.
	 */
	public MaterialInfo(MaterialInfo material, float transparency)
	{
		this.red = material.red;
		this.green = material.green;
		this.blue = material.blue;

		this.transparency = transparency;
		this.emission = material.emission;
	}

	public MaterialInfo(Color3f color, float transparency)
	{
		this.red = color.x;
		this.green = color.y;
		this.blue = color.z;

		this.transparency = transparency;
		this.emission = 0f;
	}

	/**
	 * Masking after each shift discards the sign extension of a negative argb. Alpha is inverted:
	 * 0x80FF0000 gives red 1, alpha 128 and transparency 127/255, about 0.498.
	 */
	public MaterialInfo(int argb)
	{
		this.red = ((argb >> 16) & 0xff) / 255f;
		this.green = ((argb >> 8) & 0xff) / 255f;
		this.blue = ((argb >> 0) & 0xff) / 255f;

		int alpha = (argb >> 24) & 0xff;
		this.transparency = (255 - alpha)/255f;

		this.emission = 0f;

	}

	/**
	 * Transparency here is a percentage: (255, 153, 0, 50) gives red 1, green 0.6, blue 0 and
	 * transparency 0.5.
	 */
	public MaterialInfo(int red, int green, int blue, int transparency)
	{
		this.red = red / 255f;
		this.green = green / 255f;
		this.blue = blue / 255f;
		this.transparency = transparency / 100f;

		this.emission = 0f;
	}

	/**
	 *  Creates new material with requested properties.
	 */
	public MaterialInfo(float red, float green, float blue, float transparency, float emission)
	{
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.transparency = transparency;
		this.emission = emission;
	}

	/**
	 * java.awt.Color throws IllegalArgumentException if a channel lies outside [0,1].
	 */
	public Color getColor()
	{
		return new Color(red, green, blue);
	}

	public void getColor(Color3f color)
	{
		color.set(red, green, blue);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
		// same reference should be equal
		if (obj == this)
		{
			return true;
		}

		// nothing is equal to null
		if (obj == null)
		{
			return false;
		}

		if (obj instanceof MaterialInfo)
		{
			MaterialInfo mat = (MaterialInfo)obj;
			// Uses exact float equality, so values that differ only by rounding are unequal.
			return (red == mat.red) && (green == mat.green) && (blue == mat.blue) &&
					(transparency == mat.transparency) && (emission == mat.emission);
		}
		// Only reached for an object that is not a MaterialInfo and not this, so Object's identity
		// test gives false.
		return super.equals(obj);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		// Mixes the raw bits of all five fields, then xors in shifted copies so that high bits
		// reach the low bits; equal materials have equal fields and so equal hashes.
		int hash = Float.floatToIntBits(red) + 11 * Float.floatToIntBits(green) - 17 * Float.floatToIntBits(blue) +
				29 * Float.floatToIntBits(transparency) - 31 * Float.floatToIntBits(emission);

		return (hash >> 22) ^ (hash >> 12) ^ hash;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// Rounds each channel to the nearest 0-255 value, e.g. 0.6 to 153; transparency and
		// emission are omitted.
		return "[" + (int)(red * 255 + 0.5f) + "," + (int)(green * 255 + 0.5f) +
				"," + (int)(blue * 255 + 0.5f) + "]";
	}

	/**
	 * The field order matches parse; the separator must not occur in a float's text, such as '.',
	 * '-' or 'E'.
	 */
	public String toString(String separator)
	{
		return red + separator + green + separator + blue + separator + transparency + separator + emission;
	}

	/**
	 * Every character of separator acts as a delimiter; fewer than five tokens throw
	 * NoSuchElementException and a bad number throws NumberFormatException.
	 */
	public static MaterialInfo parse(String materialInfo, String separator)
	{
		StringTokenizer tokenizer = new StringTokenizer(materialInfo, separator);

		return new MaterialInfo(
				Float.parseFloat(tokenizer.nextToken()),
				Float.parseFloat(tokenizer.nextToken()),
				Float.parseFloat(tokenizer.nextToken()),
				Float.parseFloat(tokenizer.nextToken()),
				Float.parseFloat(tokenizer.nextToken()));
	}

	/**
	 * Builds a new array on each call, so callers may change it; transparency/100 becomes the
	 * transparency of every entry.
	 */
	public static MaterialInfo[] getPalette(int transparency)
	{
		return new MaterialInfo[] {
				new MaterialInfo(255, 255, 0, transparency),
				new MaterialInfo(0, 255, 255, transparency),
				new MaterialInfo(255, 0, 255, transparency),
				new MaterialInfo(0, 0, 255, transparency),
				new MaterialInfo(255, 153, 0, transparency),
				new MaterialInfo(255, 0, 102, transparency),
				new MaterialInfo(0, 153, 255, transparency),
				new MaterialInfo(153, 255, 0, transparency),
				new MaterialInfo(255, 102, 0, transparency),
				new MaterialInfo(153, 0, 255, transparency),
				new MaterialInfo(153, 0, 0, transparency),
				new MaterialInfo(153, 153, 0, transparency),
				new MaterialInfo(0, 153, 0, transparency),
				new MaterialInfo(0, 153, 153, transparency),
				new MaterialInfo(0, 0, 153, transparency),
				new MaterialInfo(153, 0, 153, transparency),
				new MaterialInfo(255, 153, 119, transparency),
				new MaterialInfo(255, 255, 102, transparency),
				new MaterialInfo(102, 255, 102, transparency),
				new MaterialInfo(102, 255, 255, transparency),
				new MaterialInfo(102, 102, 255, transparency),
				new MaterialInfo(255, 102, 255, transparency),
				new MaterialInfo(204, 204, 51, transparency),
				new MaterialInfo(51, 204, 51, transparency),
				new MaterialInfo(51, 204, 204, transparency),
				new MaterialInfo(51, 51, 204, transparency),
				new MaterialInfo(204, 51, 204, transparency),
				new MaterialInfo(204, 51, 51, transparency),
				new MaterialInfo(153, 153, 102, transparency),
				new MaterialInfo(51, 102, 0, transparency),
				new MaterialInfo(102, 153, 153, transparency),
				new MaterialInfo(51, 0, 102, transparency),
				new MaterialInfo(153, 102, 153, transparency),
				new MaterialInfo(204, 255, 153, transparency),
				new MaterialInfo(102, 102, 102, transparency),
				new MaterialInfo(153, 153, 153, transparency),
				new MaterialInfo(102, 153, 102, transparency),
				new MaterialInfo(0, 51, 51, transparency),
				new MaterialInfo(102, 102, 153, transparency),
				new MaterialInfo(51, 0, 0, transparency),
				new MaterialInfo(153, 102, 102, transparency),
				new MaterialInfo(204, 255, 255, transparency),
				new MaterialInfo(204, 153, 255, transparency),
				new MaterialInfo(255, 187, 187, transparency),
				new MaterialInfo(51, 51, 51, transparency),
				new MaterialInfo(204, 204, 204, transparency),
				new MaterialInfo(204, 153, 51, transparency),
				new MaterialInfo(204, 51, 153, transparency),
				new MaterialInfo(51, 102, 204, transparency),
				new MaterialInfo(51, 204, 153, transparency)
		};
	}
}
