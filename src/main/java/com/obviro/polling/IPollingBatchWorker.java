/*
 * A polling worker that also exposes a batch size.
 */
package com.obviro.polling;

public interface IPollingBatchWorker extends IPollingWorker
{
  public int getBatchSize();
}
