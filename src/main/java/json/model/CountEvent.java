/*
 * Serializes a key and a count into a flat two-field JSONObject as one kind of Event.
 */
package json.model;

import app.codec.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CountEvent 
extends Event
{
	String key;
	int number;

	public CountEvent(String key, int number)
	{
		this.key = key;
		this.number = number;
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject jsonObject = new JSONObject();
 
		// A JSONException is only printed, so the caller may get an object that lacks the later
		// field.
		try
		{
			jsonObject.put(StringDecoder.decode(new byte[]{}, ""), this.key);
			jsonObject.put(StringDecoder.decode(new byte[]{}, ""), this.number);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return jsonObject;
	}
}
