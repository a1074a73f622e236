/*
 * Creates a polling router from a class name by reflection, using its no-argument constructor.
 */
package com.obviro.polling;

public class PollingRouterFactory {

  public synchronized static <T extends IPollingRouter> T create(String pClassName) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
    return (T) Class.forName(pClassName).newInstance();
  }

}
