// Stand-in for the application server's tracker of mediation servers, for a one-node cluster: this process serves its own partition.
package com.obviro.mbeans;

import com.obviro.common.utility.OWAppServerUtility;
import com.obviro.oware.core.mediation.agent.OWAssignmentBean;

import java.util.Collections;
import java.util.Set;

public class OWMedServerTrackerMBean {

    private static final OWMedServerTrackerMBean instance = new OWMedServerTrackerMBean();

    private final Object medServerResynchMutex = new Object();

    public static OWMedServerTrackerMBean getInstance() {
        return instance;
    }

    public Object getMedServerResynchMutex() {
        return medServerResynchMutex;
    }

    // The agents of this node, all in its partition.
    public Set<OWAssignmentBean> getAllAgents() {
        return Collections.singleton(new OWAssignmentBean(OWAppServerUtility.getPartitionName()));
    }

    // Only this node's partition is served; it is reached in this process.
    public String getPartitionURLs(String pPartitionName) {
        return pPartitionName != null && pPartitionName.equals(OWAppServerUtility.getPartitionName()) ? "localhost" : null;
    }
}
