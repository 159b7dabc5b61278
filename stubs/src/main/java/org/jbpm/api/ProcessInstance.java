/* Stand-in for the jBPM 4 API (not served by any registry here): only the types and members this project calls. */
package org.jbpm.api;

import java.util.Set;

public interface ProcessInstance extends Execution {
	String getProcessDefinitionId();
	Set<String> findActiveActivityNames();
}
