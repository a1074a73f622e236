// Stand-in for the application server's listener of mediation partitions going up and down.
package com.obviro.mbeans;

public interface IMediationStateListener {

    void partitionUp(String pPartitionName);

    void partitionDown(String pPartitionName);
}
