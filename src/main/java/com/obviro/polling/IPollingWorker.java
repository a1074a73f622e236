package com.obviro.polling;

import com.obviro.runtime.OWBaseBean;

import java.util.List;
import java.util.Map;

/**
 * Interface to a polling worker.  This is the essential worker API to implement in order to have 
 * a generic polling solution for a given polling domain.
 *
 */
public interface IPollingWorker
{
	public void configure(OWBaseBean config)
			throws IllegalArgumentException;

	/**
	 * Polls the given targets and posts results through the session.
	 */
	public void executeWork(IPollingSession session, List<IPollingTarget> targets)
			throws Exception;

	/**
	 * Called when an execution is skipped, so the worker can record it for these targets.
	 */
	public void registerExecutionSkip(IPollingEngine engine, String subscriptionOID, List<IPollingTarget> targets);

	/**
	 * Attribute definitions keyed by attribute name.
	 */
	public Map<String, IPollingAttributeDef> createAttributeDefs();
}
