package com.obviro.polling;

import com.obviro.polling.PollingTestPlugins.Config;
import com.obviro.polling.PollingTestPlugins.GroupingWorker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import oware.polling.PollingSubscription;

import static com.obviro.polling.PollingTestPlugins.subscription;
import static com.obviro.polling.PollingTestPlugins.targets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PollingExecutorTest {

    private static List<Integer> targetCounts(List<PollingExecutor.Task> pTasks) {
        List<Integer> _counts = new ArrayList<Integer>();
        for (PollingExecutor.Task _task : pTasks) {
            _counts.add(_task.getTargetCount());
        }
        return _counts;
    }

    private static PollingExecutor executor(int pBatchSize) throws Exception {
        Config _config = new Config();
        _config.setBatchSize(pBatchSize);
        return new PollingExecutor(null, subscription(_config));
    }

    @Test
    public void targetsAreBatchedByTheWorkersBatchSize() throws Exception {
        assertEquals(Arrays.asList(2, 2, 1), targetCounts(executor(2).setTargets(targets("a", "b", "c", "d", "e"))));
        assertEquals(Arrays.asList(1), targetCounts(executor(2).setTargets(targets("a"))));
    }

    @Test
    public void aBatchProviderMakesTheBatches() throws Exception {
        PollingSubscription _subscription = subscription(new Config());
        _subscription.setWorkerType(GroupingWorker.class.getName());
        List<PollingExecutor.Task> _tasks = new PollingExecutor(null, _subscription).setTargets(targets("x/1", "y/1", "x/2", "x/3"));
        List<Integer> _counts = targetCounts(_tasks);
        _counts.sort(null);
        assertEquals(Arrays.asList(1, 3), _counts);
    }

    @Test
    public void updatedTargetsFillUnfilledTasksBeforeNewOnes() throws Exception {
        PollingExecutor _executor = executor(3);
        List<PollingExecutor.Task> _tasks = new ArrayList<PollingExecutor.Task>(_executor.setTargets(targets("a", "b", "c", "d")));
        assertEquals(Arrays.asList(3, 1), targetCounts(_tasks));

        assertNull(_executor.updateTargets(targets("a", "e", "f")));
        assertEquals(Arrays.asList(3, 3), targetCounts(_tasks));

        List<PollingExecutor.Task> _new = _executor.updateTargets(targets("g", "h", "i", "j"));
        assertEquals(Arrays.asList(3, 1), targetCounts(_new));
        assertEquals(10, _executor.getTargetCount());

        _executor.removeTargets(Arrays.asList("a", "b", "zz"));
        assertEquals(Arrays.asList(1, 3), targetCounts(_tasks));
        assertEquals(8, _executor.getTargetCount());
    }
}
