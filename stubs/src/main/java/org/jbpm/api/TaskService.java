/* Stand-in for the jBPM 4 API (not served by any registry here): only the types and members this project calls. */
package org.jbpm.api;

import java.util.List;

import org.jbpm.api.task.Task;

public interface TaskService {
	TaskQuery createTaskQuery();
	List<Task> findGroupTasks(String userId);
	Object getVariable(String taskId, String variableName);
	void takeTask(String taskId, String userId);
}
