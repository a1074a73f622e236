/*
 * Maps attribute value types to fixed integer codes, which getMsgNum and value both return, and
 * turns codes back into constants through resolve.
 */
package com.obviro.polling;

import com.obviro.common.pattern.IValueEnum;

/**
 * <br>PollingAttributeType
 *
 * Description: PollingAttributeType: each constant carries a fixed message number
 *
 * */
public enum PollingAttributeType
	implements IValueEnum<Integer>
{
	TYPE_UNDEFINED(0),
	TYPE_STRING(1),
	TYPE_INT(2), 
	TYPE_BOOL(7),
	TYPE_FLOAT(8),
	TYPE_LONG(9),
	TYPE_DOUBLE(10),
	TYPE_IP(11),
	TYPE_VALUE(13);
	
	final int msgNum;
	
	PollingAttributeType(int pMsgNum)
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
	
	public static PollingAttributeType resolve(Integer pValue)
	{
		// Null, or a code below 0 or above 13, returns TYPE_UNDEFINED without a lookup. A code
		// inside that span that no constant carries, such as 3 or 12, is still handed to the
		// shared resolver.
		if((pValue == null) || (pValue < TYPE_UNDEFINED.getMsgNum())||
				(pValue > TYPE_VALUE.getMsgNum()))
		{
			return TYPE_UNDEFINED;						
		}
		return IValueEnum.Resolver.resolve(PollingAttributeType.class, pValue);
	}
}
