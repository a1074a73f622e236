package com.obviro.polling;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Models a polling target.
 */
public class PollingTargetImpl
    implements IPollingTarget, Serializable, Comparable
{
	private String targetKey;
	/**
	 * Created lazily on the first setContext, so it is null until then and again after
	 * clearAllContexts.
	 */
	private Map<String, Properties> contextMap;

  
  public PollingTargetImpl(String pTargetKey) {
    super();
    targetKey = pTargetKey;
  }



  @Override
  public String getTargetKey() {
    return targetKey;
  }


  @Override
  public Properties getContext(String pContextKey) {
    if (contextMap != null) {
      return contextMap.get(pContextKey);
    }
    return null;
  }

  @Override
  public void setContext(String pContextKey, Properties pProperties) {
    if (contextMap == null) {
      contextMap = new HashMap<>(3);
    }
    contextMap.put(pContextKey, pProperties);
  }

  @Override
  public void clearContext(String pContextKey) {
    if (contextMap != null) {
      contextMap.remove(pContextKey);
    }  
  }

  /**
   * May return null when no context was ever set; this is the live map, not a copy.
   */
  @Override
  public Map getContextMap() {
    return contextMap;
  }
  @Override
  public void clearAllContexts() { contextMap = null; }


  /**
   * Ordering is by target key alone, so contexts never affect comparison, equality or the hash
   * code; a null key throws.
   */
  @Override
  public int compareTo(Object pThat)
  {
    IPollingTarget _that = (IPollingTarget) pThat;
    return getTargetKey().compareTo(_that.getTargetKey());
  }



  /**
   * Compares this object to the specified object. The result is <code>true</code>
   * if and only if the argument is not <code>null</code> and the two
   * objects return the same value for the {@link #compareTo(Object)} method.
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   * @see #compareTo(Object)
   */
  @Override
  public boolean equals(Object pThat)
  {
    // Any IPollingTarget with the same key is equal to this one, regardless of its class.
    if (!(pThat instanceof IPollingTarget)) {
      return false;
    }
    return compareTo(pThat) == 0;
  }



  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    // Uses the same key as equals, so equal targets always produce the same hash.
    return getTargetKey().hashCode();
  }

}
