/*
 * Base type for event records; each subclass renders its own fields as a JSONObject in toJson.
 */
package json.model;

import org.json.JSONObject;

public abstract class Event
{
	public Event() {}

	public abstract JSONObject toJson();
}
