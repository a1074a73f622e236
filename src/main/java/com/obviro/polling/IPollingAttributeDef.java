package com.obviro.polling;

import java.util.List;
import java.util.Map;

public abstract interface IPollingAttributeDef extends Cloneable
{
  /**
   * Separator that joins a base name and a component into a composite attribute name.
   */
  public static final char COMPOSITE_DELIM_CHAR = '~';
  /**
   * Value type codes; the numbering has gaps, so compare against these constants and do not treat
   * them as a contiguous range.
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
   * How a metric's values are read, separate from the value type above.
   */
  public static final int METRIC_TYPE_UNDEFINED = 0;
  public static final int METRIC_TYPE_COUNTER = 1;
  public static final int METRIC_TYPE_GAUGE = 2;
  public static final int METRIC_TYPE_BOOL = 3;
  public static final int METRIC_TYPE_RAW_SYSUPTIME = 4;

  public abstract String getName();

  public abstract void setName(String name);

  public abstract String getDisplayName();

  public abstract void setDisplayName(String displayName);

  public abstract String getUnits();

  public abstract int getType();

  public abstract void setTransient(boolean transientAttribute);

  public abstract boolean isTransient();

  public abstract int getMetricType();

  public abstract boolean isTrendable();

  public abstract boolean isComposite();

  /**
   * Both bounds are set together in one call.
   */
  public abstract void setBounds(Number minValue, Number maxValue);

  public abstract Number getMinValue();

  public abstract Number getMaxValue();

  /**
   * Maps raw values to display strings.
   */
  public abstract Map<Object, String> getCodeTable();

  public abstract void setCodeTable(Map<Object, String> codeTable);

  public abstract void addRange(IPollingAttributeRange range);

  public abstract List<IPollingAttributeRange> getRanges();

  /**
   * Overrides Object.clone with a public, typed result.
   */
  public abstract IPollingAttributeDef clone();
}
