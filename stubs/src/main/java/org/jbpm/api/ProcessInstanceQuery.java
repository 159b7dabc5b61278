/* Stand-in for the jBPM 4 API (not served by any registry here): only the types and members this project calls. */
package org.jbpm.api;

import java.util.List;

public interface ProcessInstanceQuery {
	List<ProcessInstance> list();
}
