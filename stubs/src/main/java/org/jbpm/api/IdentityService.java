/* Stand-in for the jBPM 4 API (not served by any registry here): only the types and members this project calls. */
package org.jbpm.api;

import java.util.List;

import org.jbpm.api.identity.Group;
import org.jbpm.api.identity.User;

public interface IdentityService {
	void createUser(String userId, String givenName, String familyName, String businessEmail);
	User findUserById(String userId);
	List<User> findUsers();
	String createGroup(String groupName);
	Group findGroupById(String groupId);
	void deleteGroup(String groupId);
	void createMembership(String userId, String groupId, String role);
	void deleteMembership(String userId, String groupId, String role);
	List<Group> findGroupsByUser(String userId);
}
