/*
 * Checks how the executor splits a subscription's targets into tasks and keeps those tasks filled
 * as targets are added or removed. Most tests build the executor with a null engine and only
 * inspect task target counts. The last test starts a real engine, so a running poll can be seen to
 * keep its own batch while the task's target list changes under it.
 */
package com.obviro.polling;

import com.obviro.polling.PollingTestPlugins.Config;
import com.obviro.polling.PollingTestPlugins.GroupingWorker;
import com.obviro.polling.PollingTestPlugins.RecordingHandler;
import com.obviro.polling.PollingTestPlugins.RecordingWorker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import oware.polling.PollingSubscription;

import static com.obviro.polling.PollingTestPlugins.await;
import static com.obviro.polling.PollingTestPlugins.startEngine;
import static com.obviro.polling.PollingTestPlugins.stopEngine;
import static com.obviro.polling.PollingTestPlugins.subscription;
import static com.obviro.polling.PollingTestPlugins.targets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PollingExecutorTest {

    /**
     * Turns a task list into the per-task target counts, in list order, so expected batches can be
     * compared as plain lists.
     */
    private static List<Integer> targetCounts(List<PollingExecutor.Task> pTasks) {
        List<Integer> _counts = new ArrayList<Integer>();
        for (PollingExecutor.Task _task : pTasks) {
            _counts.add(_task.getTargetCount());
        }
        return _counts;
    }

    /**
     * The null engine is enough here because these tests only call the target methods and never
     * run a task.
     */
    private static PollingExecutor executor(int pBatchSize) throws Exception {
        Config _config = new Config();
        _config.setBatchSize(pBatchSize);
        return new PollingExecutor(null, subscription(_config));
    }

    @Test
    public void targetsAreBatchedByTheWorkersBatchSize() throws Exception {
        // Five targets with a batch size of 2 give tasks of 2, 2 and 1; a single target gives one
        // task of 1.
        assertEquals(Arrays.asList(2, 2, 1), targetCounts(executor(2).setTargets(targets("a", "b", "c", "d", "e"))));
        assertEquals(Arrays.asList(1), targetCounts(executor(2).setTargets(targets("a"))));
    }

    @Test
    public void aBatchProviderMakesTheBatches() throws Exception {
        PollingSubscription _subscription = subscription(new Config());
        // With the grouping worker, batches come from the key before '/', not from the batch size.
        _subscription.setWorkerType(GroupingWorker.class.getName());
        List<PollingExecutor.Task> _tasks = new PollingExecutor(null, _subscription).setTargets(targets("x/1", "y/1", "x/2", "x/3"));
        List<Integer> _counts = targetCounts(_tasks);
        // The grouping worker builds its groups in a HashMap, so task order is not fixed; sorting
        // the counts makes the check order-free.
        _counts.sort(null);
        // "x/1", "x/2" and "x/3" form one batch of 3 and "y/1" a batch of 1.
        assertEquals(Arrays.asList(1, 3), _counts);
    }

    @Test
    public void updatedTargetsFillUnfilledTasksBeforeNewOnes() throws Exception {
        PollingExecutor _executor = executor(3);
        // The returned tasks are copied to a list kept for later, so the checks below can see
        // later updates change these same task objects.
        List<PollingExecutor.Task> _tasks = new ArrayList<PollingExecutor.Task>(_executor.setTargets(targets("a", "b", "c", "d")));
        assertEquals(Arrays.asList(3, 1), targetCounts(_tasks));

        // With tasks of 3 and 1, adding "a" (already present), "e" and "f" fills the second task
        // to 3 and needs no new task, so null is returned.
        assertNull(_executor.updateTargets(targets("a", "e", "f")));
        assertEquals(Arrays.asList(3, 3), targetCounts(_tasks));

        // Both tasks are now full, so four more targets go into new tasks of 3 and 1, returned as
        // the new list.
        List<PollingExecutor.Task> _new = _executor.updateTargets(targets("g", "h", "i", "j"));
        assertEquals(Arrays.asList(3, 1), targetCounts(_new));
        // The total is 4 + 2 + 4 = 10, counting "a" once.
        assertEquals(10, _executor.getTargetCount());

        // "a" and "b" come out of the first task, leaving 1 there; the unknown "zz" is ignored,
        // and the total drops to 8.
        _executor.removeTargets(Arrays.asList("a", "b", "zz"));
        assertEquals(Arrays.asList(1, 3), targetCounts(_tasks));
        assertEquals(8, _executor.getTargetCount());
    }

    @Test
    public void aRunningPollKeepsItsBatchWhileTheTaskTakesNewTargets() throws Exception {
        OWPollingEngineMBean _engine = startEngine();
        try {
            Config _config = new Config();
            _config.setBatchSize(3);
            // The 300 ms block keeps the first poll running while the targets are updated and the
            // task is run again.
            _config.setBlockMillis(300);
            PollingSubscription _subscription = subscription(_config);
            PollingExecutor _executor = new PollingExecutor(_engine, _subscription);
            PollingExecutor.Task _task = _executor.setTargets(targets("a", "b")).get(0);
            _task.run();
            // The worker records its batch before it blocks, so a recorded batch shows the poll is
            // in progress.
            await("the poll started", () -> RecordingWorker.batches.containsKey(_subscription.getOID()));
            assertNull(_executor.updateTargets(targets("c")));
            _task.run(); // the poll still runs, so this run only rebuilds the task's targets
            List<IPollingResult> _results = RecordingHandler.results(_subscription.getOID());
            // The running poll posts one result per target in its batch of "a" and "b", so two
            // results mark its end.
            await("the poll ended", () -> _results.size() >= 2);
            // The short sleep leaves time for any extra poll to post, so the count of exactly 2
            // shows the second run did not start a poll for "c".
            Thread.sleep(100);
            assertEquals(2, _results.size());
        } finally {
            stopEngine(_engine);
        }
    }
}
