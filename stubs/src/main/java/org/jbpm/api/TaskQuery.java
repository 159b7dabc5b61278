/* Stand-in for the jBPM 4 API (not served by any registry here): only the types and members this project calls. */
package org.jbpm.api;

import java.util.List;

import org.jbpm.api.task.Task;

public interface TaskQuery {
	TaskQuery assignee(String userId);
	TaskQuery orderDesc(String property);
	List<Task> list();
}
