package com.obviro.polling;

import java.util.Collection;
import java.util.List;

/**
 * An optional interface for providing batch polling services.  Providing this interface expands upon the
 * services provided by IPollingBatchWorker, allowing implementations to assemble the batches of
 * IPollingTarget objects handed to workers.
 */
public interface IPollingBatchProvider extends IPollingBatchWorker
{
  /**
   * Lets an implementation provide the batch interface but still switch batch polling off.
   */
  public boolean isBatchPollingEnabled();

  /**
   * Splits the targets into lists, each of which is handed to a worker as one batch.
   */
  public List<List<IPollingTarget>> getBatches(Collection<IPollingTarget> targets);
}
