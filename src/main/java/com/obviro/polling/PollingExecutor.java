package com.obviro.polling;

import com.obviro.runtime.OWBaseBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

import oware.polling.PollingSubscription;

/**
 * <br>PollingExecutor Description: PollingExecutor
 *
 */
public class PollingExecutor {
	public enum Problem {
		WORK_OVERLOAD, INSUFFICIENT_MEMORY, HUNG_THREAD
	};

	private static Logger log = Logger.getLogger(PollingExecutor.class);

	/**
	 * Timeout in milliseconds for a whole asynchronous series: 300000 is 5 minutes.
	 */
	private static final long EXEC_SERIES_TASK_TIMEOUT = 300000;
	/**
	 * Default per-session timeout in milliseconds, 120000 or 2 minutes. getExecTaskTimeout lets a
	 * system property override it.
	 */
	private static final long EXEC_TASK_TIMEOUT = 120000;

	private static final long MIN_INTERVAL_MILLIS = 5000;

	private IPollingEngine engine;
	private PollingSubscription subscription;
	private Map<String, IPollingTarget> targets;
	private IPollingWorker referenceWorker;
	private IPollingHandler resultHandler;
	private Map<String, IPollingAttributeDef> attributeDefs;
	private List<Task> tasks;
	private String subscriptionOID;
	private IPollingEngine.PoolType poolType = IPollingEngine.PoolType.General;
	/**
	 * Plain HashMaps, written from Task.run and read through the accessors below with no locking.
	 */
	private Map<Problem, Date> mostRecentSkippedExecution;
	private Map<Problem, Integer> skippedExecutionCount;

	/**
	 * Constructor for PollingExecutor
	 * 
	 * @param pPollingEngine
	 * @param pSubscription
	 * @throws Exception
	 */
	public PollingExecutor(IPollingEngine pPollingEngine, PollingSubscription pSubscription) throws Exception {
		engine = pPollingEngine;
		subscription = pSubscription;
		subscriptionOID = subscription.getOID();
		targets = new ConcurrentHashMap<>();
		referenceWorker = createPollingWorker();
		resultHandler = createPollingHandler();
		attributeDefs = referenceWorker.createAttributeDefs();
		tasks = new ArrayList<>();
		poolType = IPollingEngine.PoolType.getPoolType(subscription.getPoolTypeID());
		// Only a General pool can be switched to Heartbeat. The switch needs the property to be
		// non-zero and the interval at or under it. With a threshold of 60, an interval of 30
		// switches and 90 does not.
		if (poolType.equals(IPollingEngine.PoolType.General)) {
			int intervalThreshold = Integer.getInteger("polling.heartbeat.pool.threshold", 0);
			if ((intervalThreshold != 0) && (subscription.getInterval() <= intervalThreshold)) {
				poolType = IPollingEngine.PoolType.Heartbeat;
			}
		}

		mostRecentSkippedExecution = new HashMap<>();
		skippedExecutionCount = new HashMap<>();
		// Counters are seeded with 0 because every read unboxes the result of get(), and a missing
		// key would throw NullPointerException.
		skippedExecutionCount.put(Problem.WORK_OVERLOAD, 0);
		skippedExecutionCount.put(Problem.INSUFFICIENT_MEMORY, 0);
		skippedExecutionCount.put(Problem.HUNG_THREAD, 0);
	}

	/**
	 * updateSubscription
	 * 
	 * @param pSubscription
	 */
	public void updateSubscription(PollingSubscription pSubscription) {
		// The OID is the executor's identity, so a subscription with another OID is ignored. The
		// subscription is assigned first because createPollingWorker reads it. If creation fails,
		// the new subscription stays but the previous worker and attribute definitions are kept.
		if (subscriptionOID.equals(pSubscription.getOID())) {
			try {
				subscription = pSubscription;
				referenceWorker = createPollingWorker();
				attributeDefs = referenceWorker.createAttributeDefs();
			} catch (Exception e) {
				log.error("Exception updating subscription", e);
			}
		} else if (log.isDebugEnabled()) {
			log.debug("updateSubscription ignoring new subscription, attempting to change subscription oid from "
					+ subscriptionOID + " to " + pSubscription.getOID());
		}
	}

	/**
	 * getAttributeDefs
	 * 
	 * @return
	 */
	public Map<String, IPollingAttributeDef> getAttributeDefs() {
		return attributeDefs;
	}

	/**
	 * getSubscription
	 * 
	 * @return
	 */
	public PollingSubscription getSubscription() {
		return subscription;
	}

	/**
	 * getSubscriptionOID
	 * 
	 * @return
	 */
	public String getSubscriptionOID() {
		return subscriptionOID;
	}

	public long getExecTaskTimeout() {
		// Read on every call, so a changed property applies from the next submission.
		return Long.getLong("com.obviro.polling.exec.timeout.millis", EXEC_TASK_TIMEOUT);
	}

	/**
	 * execute
	 * 
	 * @param pTargets
	 * @return
	 */
	public List<IPollingResult> execute(Collection<IPollingTarget> pTargets) {
		// Runs on the calling thread. Sessions run one after another, and results come back in
		// batch order.
		SessionSeries _series = createSessionSeries(pTargets);
		_series.run();
		return _series.getResults();
	}

	/**
	 * getTargetCount
	 * 
	 * @return
	 */
	public int getTargetCount() {
		if (targets != null)
			return targets.size();
		else
			return 0;
	}

	/**
	 * executeAsync
	 * 
	 * @param pTargets
	 */
	public void executeAsync(Collection<IPollingTarget> pTargets, String pResponseRuleName) {
		SessionSeries _series = createSessionSeries(pTargets);
		try {
			// Failures are logged, not propagated to the caller.
			engine.run(subscriptionOID, _series, EXEC_SERIES_TASK_TIMEOUT);
		} catch (Exception _e) {
			log.error(_e, _e);
		}
	}

	/**
	 * setTargets sets target list and schedules batches, return a list of tasks,
	 * caller can decide if the tasks should be started
	 * 
	 * @param pTargets
	 */
	public List<Task> setTargets(Collection<IPollingTarget> pTargets) {
		// Every existing task is cancelled and the target map rebuilt. A duplicate key keeps the
		// last target given. The live tasks list is returned, not a copy, so callers must hold its
		// monitor while iterating. An empty or null target set with size batching still yields one
		// task with an empty batch.
		synchronized (tasks) {
			cancelTasks();
			targets.clear();
			if (pTargets != null) {
				for (IPollingTarget _target : pTargets) {
					targets.put(_target.getTargetKey(), _target);
				}
			}
			List<List<IPollingTarget>> _batches = createTargetBatches(targets.values());
			Iterator<List<IPollingTarget>> _iter = _batches.iterator();
			while (_iter.hasNext()) {
				tasks.add(new Task(_iter.next()));
			}
		}
		return tasks;
	}

	/**
	 * removeTargets removes the targets from the executor and from existing tasks
	 * 
	 * @param pTargetKeys
	 */
	public void removeTargets(Collection<String> pTargetKeys) {
		int _removeCount = 0;
		synchronized (tasks) {
			for (String _key : pTargetKeys) {
				// Only keys actually present are counted and passed to the tasks. A task flags a
				// rebuild only if it held the key.
				if (targets.remove(_key) != null) {
					_removeCount++;
					if (log.isTraceEnabled()) {
						log.trace("removed target: " + _key);
					}
					Iterator<Task> _iter = tasks.iterator();
					while (_iter.hasNext()) {
						_iter.next().removeTarget(_key);
					}
				}
			}
			if (log.isDebugEnabled()) {
				log.debug("removed " + _removeCount + " from subscription: " + subscription.getOID());
			}
		}
	}

	public void updateHandlerConfig(OWBaseBean pConfig) {
		subscription.setHandlerConfig(pConfig);
		try {
			resultHandler = createPollingHandler();
		} catch (Exception _e) {
			log.warn("Failed to create new handler for updated configuration", _e);
		}
	}

	/**
	 * updateTargets replaces existing configuration, if a new target is added to
	 * the subscription, it is added without disturbing existing scheduling, if a
	 * target is updated, the data in the associated task(s) is refreshed, if a
	 * target is removed, it is not handled here, it is handled by removeTargets
	 * 
	 * @param pTargets
	 */
	public List<Task> updateTargets(Collection<IPollingTarget> pTargets) {
		List<Task> _newTasks = null;
		synchronized (tasks) {
			if (log.isDebugEnabled()) {
				log.debug("update " + pTargets.size() + " targets for subscription: " + subscription.getOID());
			}
			List<String> _updateKeys = new ArrayList<>(pTargets.size());
			List<IPollingTarget> _newTargets = new ArrayList<>(pTargets.size());
			for (IPollingTarget _target : pTargets) {
				// Presence is checked before put, which separates updates from additions. The put
				// replaces the stored object, and tasks look targets up by key when they rebuild.
				if (targets.containsKey(_target.getTargetKey())) {
					if (log.isTraceEnabled()) {
						log.trace("updated target: " + _target.getTargetKey());
					}
					_updateKeys.add(_target.getTargetKey());
				} else {
					if (log.isTraceEnabled()) {
						log.trace("added target: " + _target.getTargetKey());
					}
					_newTargets.add(_target);
				}
				targets.put(_target.getTargetKey(), _target);
			}
			// need to refresh target data in existing tasks for updated targets
			// need
			// to add new targets to existing tasks or create new tasks to schedule
			// for the new targets
			if (_updateKeys.size() > 0) {
				if (log.isTraceEnabled()) {
					log.trace("updating " + tasks.size() + " tasks to refresh target data for assigned keys");
				}
				Iterator<Task> _iter = tasks.iterator();
				while (_iter.hasNext()) {
					_iter.next().updateTargets();
				}
			}
			if (_newTargets.size() > 0) {
				if (log.isTraceEnabled()) {
					log.trace("updating task set for " + _newTargets.size() + " new targets");
				}
				// update tasks to include new targets if growth is allowed
				int _batchSize = 1;
				if (referenceWorker instanceof IPollingBatchWorker) {
					IPollingBatchWorker _batchWorker = (IPollingBatchWorker) referenceWorker;
					_batchSize = _batchWorker.getBatchSize();
				}
				// New targets first fill spare capacity in existing tasks, in list order. With
				// batch size 10, a task holding 7 keys takes 3 more.
				if ((_batchSize > 1) && !tasks.isEmpty()) {
					if (log.isTraceEnabled()) {
						log.trace("checking " + tasks.size() + " for capacity remaining (batchSize=" + _batchSize + ")");
					}
					List<Task> tasksNotFull = new ArrayList<>();
					for (Task task : tasks) {
						if (task.getTargetCount() < _batchSize) {
							if (log.isTraceEnabled()) {
								log.trace("found task with capacity for " + (_batchSize - task.getTargetCount())
										+ " more targets");
							}
							tasksNotFull.add(task);
						}
					}
					if (log.isDebugEnabled()) {
						log.debug("updating " + tasksNotFull.size() + " tasks to refresh target data for assigned keys");
					}
					for (Task task : tasksNotFull) {
						while (!_newTargets.isEmpty() && (task.getTargetCount() < _batchSize)) {
							// Removing from the front keeps the caller's order for both filling
							// and later batching.
							String _key = _newTargets.remove(0).getTargetKey();
							if (log.isTraceEnabled()) {
								log.trace("assign to task: " + _key);
							}
							task.addTarget(_key);
						}
						if (log.isTraceEnabled()) {
							log.trace("remaining targets to assign: " + _newTargets.size());
						}
						if (_newTargets.isEmpty()) {
							break;
						}
					}
				}

				// Leftovers get new tasks, which are added to tasks and returned for the caller to
				// schedule. Null is returned when no new task was needed.
				if (_newTargets.size() > 0) {
					// still have orphan targets, create tasks
					List<List<IPollingTarget>> _batches = createTargetBatches(_newTargets);
					if (log.isDebugEnabled()) {
						log.debug("creating " + _batches.size() + " new tasks to to schedule " + _newTargets.size()
								+ " new keys");
					}
					_newTasks = new ArrayList<>(_batches.size());
					Iterator<List<IPollingTarget>> _iter = _batches.iterator();
					while (_iter.hasNext()) {
						_newTasks.add(new Task(_iter.next()));
					}
					tasks.addAll(_newTasks);
				}
			}
		}
		return _newTasks;
	}

	/**
	 * cancelTasks
	 */
	public void cancelTasks() {
		synchronized (tasks) {
			Iterator<Task> _iter = tasks.iterator();
			while (_iter.hasNext()) {
				_iter.next().cancel();
			}
			tasks.clear();
		}
	}

	/**
	 * createPollingWorker creates the configured worker for the subscription. The
	 * executor worker is used to create attribute definitions for result handling
	 * and create batches of targets to schedule based on the worker's support of
	 * batch polling.
	 * 
	 * @return
	 * @throws Exception
	 */
	protected IPollingWorker createPollingWorker() throws Exception {
		String _workerType = subscription.getWorkerType();
		IPollingWorker _worker = null;
		try {
			// The worker type must name a class implementing IPollingWorker with an accessible
			// no-argument constructor. Any failure is logged and rethrown, which also fails the
			// executor's constructor.
			_worker = (IPollingWorker) Class.forName(_workerType).newInstance();
			_worker.configure(subscription.getWorkerConfig());
			return _worker;
		} catch (Exception _e) {
			log.error("Error creating polling worker: " + _workerType, _e);
			throw _e;
		}
	}

	protected IPollingHandler createPollingHandler() throws Exception {
		String _handlerType = subscription.getHandlerType();
		IPollingHandler _handler = null;
		try {
			_handler = (IPollingHandler) Class.forName(_handlerType).newInstance();
			_handler.configure(subscription.getHandlerConfig());
			return _handler;
		} catch (Exception _e) {
			log.error("Error creating polling handler: " + _handlerType, _e);
			throw _e;
		}
	}

	/**
	 * createSession
	 * 
	 * @param pTargets
	 * @return
	 */
	protected PollingSession createSession(List<IPollingTarget> pTargets) {
		return new PollingSession(this, pTargets);
	}

	/**
	 * createTargetBatches uses the subscription config and creates a list of batch
	 * target lists. This is available regardless of the worker and execution
	 * type. Single target calls or tasks simply have a list with a single target.
	 * 
	 * @param pTargets
	 * @return
	 */
	private List<List<IPollingTarget>> createTargetBatches(Collection<IPollingTarget> pTargets) {
		List<List<IPollingTarget>> _batches = new ArrayList<>();

		// First try custom batch partitions, before fall back to batch size method
		if (referenceWorker instanceof IPollingBatchProvider) {
			IPollingBatchProvider batchProvider = (IPollingBatchProvider) referenceWorker;
			if (batchProvider.isBatchPollingEnabled()) {
				_batches.addAll(batchProvider.getBatches(pTargets));
				if (CollectionUtils.isNotEmpty(_batches)) {
					return _batches;
				}
			}
		}

		int _batchSize = 1;
		if (referenceWorker instanceof IPollingBatchWorker) {
			IPollingBatchWorker _batchWorker = (IPollingBatchWorker) referenceWorker;
			_batchSize = _batchWorker.getBatchSize();
		}
		if (pTargets != null) {
			ArrayList<IPollingTarget> _targets = new ArrayList<>(pTargets);
			// Zero or one target gives a single batch holding that list, even when it is empty.
			if (pTargets.size() < 2) {
				_batches.add(_targets);
			} else {
				int _size = _targets.size();
				// 25 targets with batch size 10 give batches of 10, 10 and 5. getBatchSize must
				// return at least 1 or the index never advances.
				for (int _fromIdx = 0; _fromIdx < _size; _fromIdx += _batchSize) {
					int _toIdx = _fromIdx + _batchSize;
					// Copied, so each batch is independent of the temporary list.
					_batches.add(new ArrayList<IPollingTarget>(_targets.subList(_fromIdx, (_toIdx > _size) ? _size
							: _toIdx)));
				}
			}
		}
		return _batches;
	}

	/**
	 * createSessionSeries - creates a series with one session per target batch
	 * 
	 * @param pTargets
	 * @return
	 */
	private SessionSeries createSessionSeries(Collection<IPollingTarget> pTargets) {
		SessionSeries _series = new SessionSeries();
		List<List<IPollingTarget>> _batches = createTargetBatches(pTargets);
		Iterator<List<IPollingTarget>> _iter = _batches.iterator();
		while (_iter.hasNext()) {
			List<IPollingTarget> _batch = _iter.next();
			PollingSession _session = new PollingSession(this, _batch);
			_series.addSession(_session);
		}
		return _series;
	}

	/**
	 * Collects results in memory instead of passing them to resultHandler. The list is
	 * unsynchronized, which holds because run() drives its sessions on one thread.
	 */
	private class SessionSeries
			implements IPollingHandler, Runnable {
		List<PollingSession> sessions;
		List<IPollingResult> results;
		String responseRuleName;

		/**
		 * Constructor for SessionSeries
		 */
		public SessionSeries() {
			sessions = new ArrayList<>();
			results = new ArrayList<>();
		}

		/**
		 * Constructor for SessionSeries
		 * 
		 * @param pResponseRuleName
		 */
		public SessionSeries(String pResponseRuleName) {
			this();
			responseRuleName = pResponseRuleName;
		}

		/**
		 * addSession
		 * 
		 * @param pSession
		 */
		public void addSession(PollingSession pSession) {
			sessions.add(pSession);
		}

		/**
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			Iterator<PollingSession> _iter = sessions.iterator();
			while (_iter.hasNext()) {
				PollingSession _session = _iter.next();
				// Replaces each session's handler so its results land in this series.
				_session.setHandler(this);
				_session.run();
			}
			if (responseRuleName != null) {
				// response rule handling is not implemented
			}
		}

		/**
		 * getResults
		 * 
		 * @return
		 */
		public List<IPollingResult> getResults() {
			return results;
		}

		/**
		 * @see com.obviro.polling.IPollingHandler#configure(com.obviro.runtime.OWBaseBean)
		 */
		public void configure(OWBaseBean pConfig)
				throws IllegalArgumentException {
			// do nothing
		}

		/**
		 * processResult adds the result to the series result list
		 * 
		 * @see com.obviro.polling.IPollingHandler#processResult(com.obviro.polling.IPollingSession,
		 *      com.obviro.polling.IPollingResult)
		 */
		public void processResult(IPollingSession pSession, IPollingResult pResult) {
			results.add(pResult);
		}
	}

	/**
	 * <br>
	 * Task
	 *
	 * Description: scheduled polling of a batch of targets
	 *
	 */
	public class Task
			extends TimerTask {
		List<IPollingTarget> taskTargets;
		/**
		 * A concurrent set because addTarget and removeTarget run under the tasks lock, while
		 * run() reads under this task's own monitor.
		 */
		private Set<String> taskTargetKeys;
		/**
		 * lastPolled, lastExecStart and threadId are set through the update methods below. Zero
		 * means not yet reported.
		 */
		private long lastPolled = 0;
		volatile boolean updateTaskTargets;

		private long lastExecStart = 0;
		private long lastSubmitted = 0;
		private long threadId = 0;

		/**
		 * Constructor for Task
		 * 
		 * @param pTargets
		 */
		public Task(List<IPollingTarget> pTargets) {
			taskTargets = pTargets;
			taskTargetKeys = ConcurrentHashMap.newKeySet(pTargets.size());
			Iterator<IPollingTarget> _iter = pTargets.iterator();
			while (_iter.hasNext()) {
				taskTargetKeys.add(_iter.next().getTargetKey());
			}
		}

		/**
		 * updateTargets
		 */
		public void updateTargets() {
			updateTaskTargets = true;
		}

		/**
		 * getTargetCount
		 * 
		 * @return
		 */
		public int getTargetCount() {
			return taskTargetKeys.size();
		}

		/**
		 * removeTarget
		 * 
		 * @param pTargetKey
		 * @return true if a key was removed, updateTaskTargets is only flagged on
		 *         remove
		 */
		public boolean removeTarget(String pTargetKey) {
			if (taskTargetKeys.remove(pTargetKey)) {
				updateTaskTargets = true;
				return true;
			} else {
				return false;
			}
		}

		/**
		 * addTarget - adds a single target key and flags the task target list for
		 * rebuild
		 * 
		 * @param pTargetKey
		 */
		public void addTarget(String pTargetKey) {
			taskTargetKeys.add(pTargetKey);
			updateTaskTargets = true;
		}

		/**
		 * @see java.util.TimerTask#run()
		 */
		public synchronized void run() {
			try {
				// Rebuilds the target list from keys, taking the current objects from targets.
				// Keys no longer in targets are dropped.
				if (updateTaskTargets) {
					if (log.isTraceEnabled()) {
						log.trace("rebuild local task target list");
					}
					updateTaskTargets = false;
					taskTargets = new ArrayList<>();
					Iterator<String> _iter = taskTargetKeys.iterator();
					while (_iter.hasNext()) {
						String _key = _iter.next();
						IPollingTarget _target = targets.get(_key);
						if (_target != null) {
							taskTargets.add(_target);
							if (log.isTraceEnabled()) {
								log.trace("task target " + taskTargets.size() + ": " + _key);
							}
						} else if (log.isTraceEnabled()) {
							log.trace("task target not found: " + _key);
						}
					}
					// A task left with no targets cancels itself and leaves the task list.
					if (taskTargets.isEmpty()) {
						if (log.isTraceEnabled()) {
							log.trace("Dropping task with no remaining targets");
						}
						cancel();
						synchronized (tasks) {
							tasks.remove(this);
						}
						return;
					}
				}
				if (engine.isActive()) {
					if (!memoryBelowThreshold()) {
						// A new session is submitted only after the previous one has reported
						// polling at or after its submission time. Both start at 0, so the first
						// run always submits.
						if (lastSubmitted <= lastPolled)
						{
							PollingSession _session = createSession(taskTargets);
							_session.setHandler(resultHandler);
							_session.setPollingTask(this);
							// Stamped before engine.run so a quick poll records a lastPolled no
							// earlier than this.
							lastSubmitted = System.currentTimeMillis();
							engine.run(poolType, subscriptionOID, _session, getExecTaskTimeout());
						} else {
							log.debug(String.format("lastSubmitted <%d> lastExecStart <%d> lastPolled <%d>",
									lastSubmitted, lastExecStart, lastPolled));

							long currentMillis = System.currentTimeMillis();

							try {
								// If the current execution has been running longer than the
								// engine's interrupt threshold, the thread is treated as hung.
								if ((lastExecStart != 0) && (threadId != 0)
										&& ((currentMillis - lastExecStart) > engine.getThreadInterruptThreshold())) {
									// The array is sized from an estimate, and enumerate covers
									// only the current thread group. If the thread is not found,
									// nothing is reset or counted.
									Thread[] tArray = new Thread[Thread.activeCount()];
									Thread hungThread = null;
									int threadsInArray = Thread.enumerate(tArray);
									for (int i = 0; i < threadsInArray; i++) {
										if (tArray[i].getId() == threadId) {
											hungThread = tArray[i];
											break;
										}
									}
									if (hungThread != null) {
										log.warn("Interrupting a polling thread that has been running for more than "
												+ (engine.getThreadInterruptThreshold() / 1000 / 60)
												+ " minutes. Subscription OID: " + subscriptionOID + " Thread ID: "
												+ threadId);
										for (IPollingTarget target : taskTargets) {
											log.warn("Interrupting a target task with key = " + target.getTargetKey()
													+ " and context map = " + target.getContextMap());
										}
										hungThread.interrupt();
										// Update the tracked thread variables to start the process of tracking a new
										// task.
										lastSubmitted = 0;
										threadId = 0;

										// reset hung tracers
										lastPolled = 0;
										lastExecStart = 0;

										mostRecentSkippedExecution.put(Problem.HUNG_THREAD, new Date(currentMillis));
										int hungThreadInterruptCount = skippedExecutionCount.get(Problem.HUNG_THREAD);
										skippedExecutionCount.put(Problem.HUNG_THREAD, ++hungThreadInterruptCount);
									}
								} else {
									// A pending submission that is not hung counts as work
									// overload.
									mostRecentSkippedExecution.put(Problem.WORK_OVERLOAD, new Date(currentMillis));
									int skippedDueToWorkOverload = skippedExecutionCount.get(Problem.WORK_OVERLOAD);
									skippedExecutionCount.put(Problem.WORK_OVERLOAD, ++skippedDueToWorkOverload);
								}
							} catch (Throwable t) {
								log.error("Exception occurred trying to interrupt hung thread ", t);
							}
						}
					} else {
						mostRecentSkippedExecution.put(Problem.INSUFFICIENT_MEMORY, new Date(System.currentTimeMillis()));
						int skippedDueToMemory = skippedExecutionCount.get(Problem.INSUFFICIENT_MEMORY);
						skippedExecutionCount.put(Problem.INSUFFICIENT_MEMORY, ++skippedDueToMemory);
					}
				}
			} catch (Throwable t) {
				log.error("Exception occurred while polling", t);
			}
		}

		public void updateLastPolled(long lastPolled) {
			this.lastPolled = lastPolled;
		}

		public void updateLastExecStart(long lastExecStart) {
			this.lastExecStart = lastExecStart;
		}

		public void updateThreadId(long threadId) {
			this.threadId = threadId;
		}

	}

	boolean memoryBelowThreshold() {

		Runtime runtime = Runtime.getRuntime();
		long totalmem = runtime.totalMemory();
		long freemem = runtime.freeMemory();

		// A percentage of the current heap size, default 5. With totalMemory 1,000,000,000 bytes
		// the threshold is 50,000,000. totalMemory is the heap allocated so far, not the maximum.
		long lowerThresholdPerc = Integer.getInteger("lower.threshold.limit", 5); // minimum expected free
		// memory percentage i.e., 5% from
		// the total memory. It can be
		// overriden using the system
		// property.
		long lowerThreshold = totalmem * lowerThresholdPerc / 100;

		if (log.isTraceEnabled()) {
			log.trace("memoryBelowThreshold() Total Memory : " + totalmem + " Free Memory " + freemem
					+ " lowerThreshold " + lowerThreshold);
		}
		// True means free memory is low, and the task skips this run.
		if (freemem < lowerThreshold) {
			return true;
		}
		return false;
	}

	public Date getMostRecentSkippedExecution(Problem problem) {
		// Null until the first skip of that kind, and again after a reset.
		return mostRecentSkippedExecution.get(problem);
	}

	public int getSkippedExecutionCount(Problem problem) {
		return skippedExecutionCount.get(problem);
	}

	public void resetSkippedExecutionCounter(Problem problem) {
		// Counts are reset to 0 rather than removed, so later unboxing reads stay valid.
		skippedExecutionCount.put(problem, 0);
		mostRecentSkippedExecution.put(problem, null);
	}

}
