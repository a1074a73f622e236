/*
 * Maps metric kinds to fixed integer codes, which getMsgNum and value both return, and turns codes
 * back into constants through resolve.
 */
package com.obviro.polling;

import com.obviro.common.pattern.IValueEnum;

/**
 * <br>PollingMetricType
 *
 * Description: PollingMetricType: each constant carries a fixed message number
 *
 * */
public enum PollingMetricType
	implements IValueEnum<Integer>
{
	METRIC_TYPE_UNDEFINED(0),
	METRIC_TYPE_COUNTER(1),
	METRIC_TYPE_GAUGE(2), 
	METRIC_TYPE_BOOL(3),
	METRIC_TYPE_RAW_SYSUPTIME(4);
	
	final int msgNum;
	
	PollingMetricType(int pMsgNum)
	{
		msgNum = pMsgNum;
	}
	
	public int getMsgNum()
	{
		return msgNum;
	}

	public Integer value() 
	{
		return msgNum;
	}
	
	public static PollingMetricType resolve(Integer pValue)
	{
		// Null, or a code below 0 or above 8, returns METRIC_TYPE_UNDEFINED at once. Codes 5 to 8,
		// which no constant carries, still go to the shared resolver.
		if((pValue == null) || (pValue < METRIC_TYPE_UNDEFINED.getMsgNum())||
				(pValue > 8))
		{
			return METRIC_TYPE_UNDEFINED;						
		}
		return IValueEnum.Resolver.resolve(PollingMetricType.class, pValue);
	}
}
