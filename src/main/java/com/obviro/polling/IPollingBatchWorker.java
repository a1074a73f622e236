package com.obviro.polling;

public abstract interface IPollingBatchWorker extends IPollingWorker
{
  /**
   * Largest number of targets the worker takes in one executeWork call.
   */
  public abstract int getBatchSize();
}
