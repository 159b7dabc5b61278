/* Stand-in for the jBPM 4 API (not served by any registry here): only the types and members this project calls. */
package org.jbpm.api.task;

import java.util.Date;

public interface Task {
	String getId();
	String getName();
	String getAssignee();
	Date getCreateTime();
	String getExecutionId();
	String getFormResourceName();
}
