/*
 * Holds a named numeric range with a color value and two bounds. By default it leaves out its
 * lower bound and keeps its upper one, so bounds 10 and 20 describe 10 < v <= 20. Either end can
 * be switched afterwards through its setter.
 */
package com.obviro.polling;

import java.io.Serializable;

/**
 * <br>PollingAttributeRange
 *
 * Description: PollingAttributeRange
 *
 * */
public class PollingAttributeRange
	implements IPollingAttributeRange, Serializable
{
	private String name;
	private int colorRGB;
	private Number lowerBound;
	private Number upperBound;
	private boolean lowerBoundInclusive;
	private boolean upperBoundInclusive;

	public PollingAttributeRange(String pName, Number pLowerBound, Number pUpperBound, int pColorRGB)
	{
		name = pName;
		lowerBound = pLowerBound;
		upperBound = pUpperBound;
		colorRGB = pColorRGB;
		// The defaults give a half-open range with the upper end closed.
		lowerBoundInclusive = false;
		upperBoundInclusive = true;
	}
	public String getName()
	{
		return name;
	}
	public int getColorRGB()
	{
		return colorRGB;
	}
	/**
	 * Returns the same value as getLowerBound, so the lower bound doubles as the threshold.
	 */
	public Number getThreshold()
	{
		return lowerBound;
	}
	public Number getLowerBound()
	{
		return lowerBound;
	}
	public Number getUpperBound()
	{
		return upperBound;
	}
	public void setLowerBoundInclusive(boolean pInclusive)
	{
		lowerBoundInclusive = pInclusive;
	}
	public boolean isLowerInclusive()
	{
		return lowerBoundInclusive;
	}
	public void setUpperBoundInclusive(boolean pInclusive)
	{
		upperBoundInclusive = pInclusive;
	}
	public boolean isUpperInclusive()
	{
		return upperBoundInclusive;
	}
}
