// Stand-in for the application server's rule, as the rule engine hands it to its actions.
package com.obviro.runtime;

import com.obviro.core.bom.IOWBOMClient;
import com.obviro.core.ejb.ruleengine.OWRuleEngineException;

public interface IOWRule {

    IOWBOMClient getBOM() throws OWRuleEngineException;
}
