/*
 * Holds a name and a string value and writes them under two fixed keys of a new JSONObject.
 */
package json.model;

import app.codec.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelEvent
extends Event
{
	String name;
	String value;

	public LabelEvent(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject jsonObject = new JSONObject();

		try
		{
			jsonObject.put(StringDecoder.decode(new byte[]{}, ""), this.name);
			// In org.json, putting a null value removes the key rather than storing null, so a
			// null value yields an object holding only the name.
			jsonObject.put(StringDecoder.decode(new byte[]{}, ""), this.value);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return jsonObject;
	}
}
