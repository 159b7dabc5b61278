/* Stand-in for the jBPM 4 API (not served by any registry here): only the types and members this project calls. */
package org.jbpm.api;

import java.util.List;

import org.jbpm.api.history.HistoryTask;

public interface HistoryTaskQuery {
	HistoryTaskQuery assignee(String userId);
	List<HistoryTask> list();
}
