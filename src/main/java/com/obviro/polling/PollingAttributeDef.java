/*
 * A mutable, serializable description of one polled attribute: name, display name, units, type and
 * metric type codes, composite and transient flags, optional numeric bounds, a code table and a
 * list of ranges. The constructors fill only the descriptive fields and default the rest. Bounds,
 * transience, code table and ranges are set afterwards through setters, and clone copies
 * everything into a new instance.
 */
package com.obviro.polling;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PollingAttributeDef
    implements IPollingAttributeDef
    , Serializable
{

    private int metricType;
    private String name;
    private String displayName;
    private String units;
    private int type;
    private boolean composite;
    private Number minValue;
    private Number maxValue;
    private boolean isTransient;
    /**
     * Stored by reference, so a caller changing the map it passed in changes this definition too.
     */
    private Map<Object,String> codeTable;
    /**
     * Stays null until the first addRange, so getRanges returns null rather than an empty list
     * when no range was added.
     */
    private List<IPollingAttributeRange> ranges;

    public PollingAttributeDef() {}

    /**
     * The name doubles as the display name, with no units and composite set to false.
     */
    public PollingAttributeDef (String pName, int pType, int pMetricType)
    {
        this (pName, pName, null, false, pType, pMetricType);
    }

    public PollingAttributeDef (String pName, String pDisplayName, int pType, int pMetricType)
    {
        this (pName, pDisplayName, null, false, pType, pMetricType);
    }

    public PollingAttributeDef (String pName, String pDisplayName, String pUnits, int pType, int pMetricType)
    {
        this (pName, pDisplayName, pUnits, false, pType, pMetricType);
    }

    public PollingAttributeDef (String pName, String pDisplayName, String pUnits, boolean pComposite, int pType, int pMetricType)
    {
        name = pName;
        displayName = pDisplayName;
        type = pType;
        metricType = pMetricType;
        units = pUnits;
        composite = pComposite;
    }

    public int getMetricType()
    {
        return metricType;
    }

    public void setMetricType(int pMetricType)
    {
        metricType = pMetricType;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String pName)
    {
        name = pName;
    }

    /**
     * Falls back to the name when no display name is set. For example, name cpuLoad with a null
     * display name gives cpuLoad.
     */
    public String getDisplayName()
    {
        if (displayName == null)  return name;
        else  return displayName;
    }

    public void setDisplayName(String pDisplayName)
    {
        displayName = pDisplayName;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int pType)
    {
        type = pType;
    }

    public String getUnits()
    {
        return units;
    }

    public void setUnits(String pUnits)
    {
        units = pUnits;
    }

    public boolean isTransient()
    {
        return isTransient;
    }

    public void setTransient(boolean pTransient)
    {
        isTransient = pTransient;
    }

    public boolean isTrendable()
    {
        // An undefined metric type is never trendable, and neither is a transient attribute whatever
        // its metric type.
        if (isTransient || metricType == METRIC_TYPE_UNDEFINED) return false;
        else  return true;
    }

    public boolean isComposite()
    {
        return composite;
    }

    public void setComposite(boolean pComposite)
    {
        composite = pComposite;
    }

    /**
     * Both bounds are replaced together, and nothing checks that min is below max or that either
     * is non-null.
     */
    public void setBounds(Number pMinValue, Number pMaxValue)
    {
        minValue = pMinValue;
        maxValue = pMaxValue;
    }

    public Number getMinValue()
    {
        return minValue;
    }

    public Number getMaxValue()
    {
        return maxValue;
    }

    public void setCodeTable(Map<Object,String> pCodeTable)
    {
        codeTable = pCodeTable;
    }

    public Map<Object,String> getCodeTable()
    {
        return codeTable;
    }

    public List<IPollingAttributeRange> getRanges()
    {
        return ranges;
    }

    public void addRange(IPollingAttributeRange pRange)
    {
        if (ranges == null)  ranges = new ArrayList<IPollingAttributeRange>();
        ranges.add(pRange);
    }

    /**
     * Copies through the getters, so a null display name becomes the name in the copy. The code
     * table map is shared with the original. The ranges go into a new list holding the same range
     * objects, so adding a range to the clone leaves the original's list unchanged.
     */
    public IPollingAttributeDef clone()
    {
        IPollingAttributeDef clone = new PollingAttributeDef(getName(), getDisplayName(), getUnits(), isComposite(), getType(), getMetricType());
        clone.setBounds(getMinValue(), getMaxValue());
        clone.setTransient(isTransient());
        clone.setCodeTable(getCodeTable());

        List<IPollingAttributeRange> _ranges = getRanges();
        if (_ranges != null)
        {
            for (IPollingAttributeRange range : _ranges)
            {
                clone.addRange(range);
            }
        }
        return clone;
    }
}
