/* Stand-in for the jBPM 4 API (not served by any registry here): only the types and members this project calls. */
package org.jbpm.api;

public interface ExecutionService {
	ProcessInstanceQuery createProcessInstanceQuery();
	ProcessInstance findProcessInstanceById(String processInstanceId);
	Execution findExecutionById(String executionId);
	void endProcessInstance(String processInstanceId, String state);
}
