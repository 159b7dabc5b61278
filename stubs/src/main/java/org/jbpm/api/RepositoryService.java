/* Stand-in for the jBPM 4 API (not served by any registry here): only the types and members this project calls. */
package org.jbpm.api;

import org.jbpm.api.model.ActivityCoordinates;

public interface RepositoryService {
	NewDeployment createDeployment();
	ProcessDefinitionQuery createProcessDefinitionQuery();
	void deleteDeploymentCascade(String deploymentId);
	ActivityCoordinates getActivityCoordinates(String processDefinitionId, String activityName);
}
