/*
 * A named, coloured value range with a threshold, two bounds and an inclusivity flag for each
 * bound.
 */
package com.obviro.polling;

public interface IPollingAttributeRange
{
  public String getName();

  public int getColorRGB();

  public Number getThreshold();

  public Number getLowerBound();

  public Number getUpperBound();

  public boolean isLowerInclusive();

  public boolean isUpperInclusive();
}
