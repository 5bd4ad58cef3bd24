/*
 * Records an ad value event with vendor, type, id, name, label and CPM, plus optional bid and
 * network details, and serializes every field into one flat JSONObject. The six-argument
 * constructor leaves the four extra fields null, so they drop out of the output.
 */
package json.model;

import app.codec.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ValueEvent
extends Event
{
	String vendor;
	String type;
	String id;
	String name;
	String label;
	double cpm;
	String bidFloor;
	String bidId;
	String network;
	String tag;

	public ValueEvent(String vendor, String type, String id, String name, String label, double cpm)
	{
		this.vendor = vendor;
		this.type = type;
		this.id = id;
		this.name = name;
		this.label = label;
		this.cpm = cpm;
	}

	/**
	 * Use this form when bid details are known; its first six parameters match those of the
	 * shorter constructor.
	 */
	public ValueEvent(String vendor, String type, String id, String name, String label, double cpm, String bidFloor, String bidId, String network, String tag)
	{
		this.vendor = vendor;
		this.type = type;
		this.id = id;
		this.name = name;
		this.label = label;
		this.cpm = cpm;
		this.bidFloor = bidFloor;
		this.bidId = bidId;
		this.network = network;
		this.tag = tag;
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject jsonObject = new JSONObject();

		try
		{
			jsonObject.put(StringDecoder.decode(new byte[]{}, ""), this.vendor);
			jsonObject.put(StringDecoder.decode(new byte[]{}, ""), this.type);
			jsonObject.put(StringDecoder.decode(new byte[]{}, ""), this.id);
			jsonObject.put(StringDecoder.decode(new byte[]{}, ""), this.name);
			jsonObject.put(StringDecoder.decode(new byte[]{}, ""), this.label);
			// org.json rejects a NaN or infinite double, so such a cpm throws here and the catch
			// returns an object holding only the first five fields.
			jsonObject.put(StringDecoder.decode(new byte[]{}, ""), this.cpm);
			// Null strings, as left by the short constructor, remove the key rather than store
			// null, so for example a six-argument event serializes to six keys.
			jsonObject.put(StringDecoder.decode(new byte[]{}, ""), this.bidFloor);
			jsonObject.put(StringDecoder.decode(new byte[]{}, ""), this.bidId);
			jsonObject.put(StringDecoder.decode(new byte[]{}, ""), this.network);
			jsonObject.put(StringDecoder.decode(new byte[]{}, ""), this.tag);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return jsonObject;
	}
}
