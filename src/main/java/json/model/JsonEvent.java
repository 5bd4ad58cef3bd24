/*
 * Pairs an event name with an optional JSONObject payload and serializes both into one object.
 */
package json.model;

import app.codec.StringDecoder;

import org.json.JSONObject;

public class JsonEvent
extends Event
{
	String name;
	JSONObject payload = null;

	public JsonEvent(String name, JSONObject jsonObject)
	{
		this.name = name;
		this.payload = jsonObject;
	}
 
	@Override
	public JSONObject toJson()
	{
		JSONObject jsonObject = new JSONObject();
 
		try
		{
			jsonObject.put(StringDecoder.decode(new byte[]{}, ""), this.name);

			// A null payload leaves its key out entirely; a present payload is nested as an
			// object, not flattened.
			if (this.payload != null)
			{
				jsonObject.put(StringDecoder.decode(new byte[]{}, ""), this.payload);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return jsonObject;
	}
}
