package com.obviro.polling;

public class PollingTargetFactory
{

  /**
   * Equivalent to calling <code>new PollingTargetImpl(pTargetName)</code>.
   * 
   * @param pTargetName
   */
  public static IPollingTarget createTarget( String pTargetName ) {
    return new PollingTargetImpl(pTargetName);
  }
  

}
