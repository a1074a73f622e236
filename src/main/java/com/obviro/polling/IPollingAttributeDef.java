/*
 * Describes one polled attribute: its names, units, value type code, metric type code, optional
 * numeric bounds, a code table mapping raw values to strings, and coloured ranges. It is Cloneable
 * and narrows clone to return this interface, so copies need no cast.
 */
package com.obviro.polling;

import java.util.List;
import java.util.Map;

public interface IPollingAttributeDef extends Cloneable
{
  /**
   * Separator character associated with composite attributes.
   */
  public static final char COMPOSITE_DELIM_CHAR = '~';
  /**
   * These are the value type codes returned by getType. The numbering has gaps, so compare against
   * the constants rather than ranges.
   */
  public static final int TYPE_UNDEFINED = 0;
  public static final int TYPE_STRING = 1;
  public static final int TYPE_INT = 2;
  public static final int TYPE_BOOL = 7;
  public static final int TYPE_FLOAT = 8;
  public static final int TYPE_LONG = 9;
  public static final int TYPE_DOUBLE = 10;
  public static final int TYPE_IP = 11;
  public static final int TYPE_VALUE = 13;
  /**
   * Metric type codes returned by getMetricType are separate from the value type codes, though
   * both use 0 for undefined.
   */
  public static final int METRIC_TYPE_UNDEFINED = 0;
  public static final int METRIC_TYPE_COUNTER = 1;
  public static final int METRIC_TYPE_GAUGE = 2;
  public static final int METRIC_TYPE_BOOL = 3;
  public static final int METRIC_TYPE_RAW_SYSUPTIME = 4;

  public String getName();

  public void setName(String name);

  public String getDisplayName();

  public void setDisplayName(String displayName);

  public String getUnits();

  public int getType();

  public void setTransient(boolean transientAttribute);

  public boolean isTransient();

  public int getMetricType();

  public boolean isTrendable();

  public boolean isComposite();

  /**
   * Both bounds are set together as a pair and read separately, and each may be any Number
   * subtype.
   */
  public void setBounds(Number minValue, Number maxValue);

  public Number getMinValue();

  public Number getMaxValue();

  public Map<Object, String> getCodeTable();

  public void setCodeTable(Map<Object, String> codeTable);

  public void addRange(IPollingAttributeRange range);

  public List<IPollingAttributeRange> getRanges();

  public IPollingAttributeDef clone();
}
