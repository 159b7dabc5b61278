/* Stand-in for the jBPM 4 API (not served by any registry here): only the types and members this project calls. */
package org.jbpm.api.history;

import java.util.Date;

public interface HistoryTask {
	String getId();
	String getAssignee();
	Date getCreateTime();
	Date getEndTime();
	long getDuration();
	String getExecutionId();
	String getOutcome();
	String getState();
}
