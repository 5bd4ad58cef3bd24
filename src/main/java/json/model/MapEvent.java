/*
 * Turns an event name and an optional attribute map into a JSONObject, copying the map entries
 * into a nested object.
 */
package json.model;

import app.codec.StringDecoder;

import java.util.Map;

import org.json.JSONObject;

public class MapEvent
extends Event
{
	String name;
	Map<String, Object> attributes = null;

	public MapEvent(String name, Map<String, Object> map)
	{
		this.name = name;
		this.attributes = map;
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject jsonObject = new JSONObject();

		try
		{
			jsonObject.put(StringDecoder.decode(new byte[]{}, ""), this.name);
			// A null map leaves out the nested object, so only the name is written.
			if (this.attributes != null)
			{
				JSONObject attributesJson = new JSONObject();
				for (Map.Entry<String, Object> entry : this.attributes.entrySet())
				{
					// Each entry has its own try, so one rejected value, such as a non-finite
					// Double, is printed and skipped while the rest are kept; a null value just
					// leaves that key out.
					try
					{
						attributesJson.put(entry.getKey(), entry.getValue());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				jsonObject.put(StringDecoder.decode(new byte[]{}, ""), attributesJson);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return jsonObject;
	}
}
