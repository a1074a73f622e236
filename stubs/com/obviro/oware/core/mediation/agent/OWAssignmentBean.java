// Stand-in for the application server's assignment of a mediation agent to a partition.
package com.obviro.oware.core.mediation.agent;

public class OWAssignmentBean {

    private final String partitionName;

    public OWAssignmentBean(String pPartitionName) {
        partitionName = pPartitionName;
    }

    public String getPartitionName() {
        return partitionName;
    }
}
