/* Stand-in for the jBPM 4 API (not served by any registry here): only the types and members this project calls. */
package org.jbpm.api.model;

public interface ActivityCoordinates {
	int getX();
	int getY();
	int getWidth();
	int getHeight();
}
