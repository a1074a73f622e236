package com.obviro.polling;

public abstract interface IPollingAttributeRange
{
  public abstract String getName();

  /**
   * The colour as a packed RGB int.
   */
  public abstract int getColorRGB();

  public abstract Number getThreshold();

  public abstract Number getLowerBound();

  public abstract Number getUpperBound();

  /**
   * The inclusive flags decide whether a value equal to a bound falls inside the range.
   */
  public abstract boolean isLowerInclusive();

  public abstract boolean isUpperInclusive();
}
