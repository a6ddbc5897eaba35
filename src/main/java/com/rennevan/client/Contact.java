/*
 * Maps a contact record to and from org.json objects for the unybiz.contacts.contacts table.
 * toJson writes only the fields that are non-null. fromJson demands every key and throws
 * JSONException on the first one that is absent. Extra fields live in a nested JSON object that
 * travels as a string under "custom". setCustomField and getCustomField change and read that
 * object in place, so changes show up in the next toJson.
 */
package com.rennevan.client;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact {
	public static final String TABLE = "unybiz.contacts.contacts";
	public String id;
	public String name;
	public String salutation;
	public String jobtitle;
	public String owner;
	public String email, email2;
	public String mobile;
	public String phone, phone2;
	public String fax;
	public String skypename;
	public String note;
	public String webpage;
	public String street;
	public String zipcode;
	public String city;
	public String state;
	public String country;
	public String geo;
	public String groupid;
	public String regionid;
	public String companyid;
	/**
	 * Custom fields; stays null until setCustomField is called or fromJson parses a non-empty
	 * "custom" string.
	 */
	protected JSONObject mCustom;

		
	public JSONObject toJson() throws JSONException {
		JSONObject obj = new JSONObject();
		if(id!=null)
			obj.put("id", id);
		if(name!=null)
			obj.put("name", name);
		if(salutation!=null)
			obj.put("salutation", salutation);
		if(jobtitle!=null)
			obj.put("jobtitle", jobtitle);
		if(owner!=null)
			obj.put("owner", owner);
		if(email!=null)
			obj.put("email", email);
		if(email2!=null)
			obj.put("email2", email2);
		if(mobile!=null)
			obj.put("mobile", mobile);
		if(phone!=null)
			obj.put("phone", phone);
		if(phone2!=null)
			obj.put("phone2", phone2);
		if(fax!=null)
			obj.put("fax", fax);
		if(skypename!=null)
			obj.put("skypename", skypename);
		if(note!=null)
			obj.put("note", note);
		if(webpage!=null)
			obj.put("webpage", webpage);
		if(street!=null)
			obj.put("street", street);
		if(zipcode!=null)
			obj.put("zipcode", zipcode);
		if(city!=null)
			obj.put("city", city);
		if(state!=null)
			obj.put("state", state);
		if(country!=null)
			obj.put("country", country);
		// geo is sent under the key "mapurl", and fromJson reads that key back into geo, so a
		// round trip keeps the value.
		if(geo!=null)
			obj.put("mapurl", geo);
		if(groupid!=null)
			obj.put("groupid", groupid);
		if(regionid!=null)
			obj.put("regionid", regionid);
		if(companyid!=null)
			obj.put("companyid", companyid);		
		// The custom object is stored as its JSON text, not as a nested object: a custom object
		// holding a=1 is written as the string {"a":1}.
		if(mCustom!=null)
			obj.put("custom", mCustom.toString());
		
		return obj;
	}
	
	
	public static Contact fromJson(JSONObject obj) throws JSONException{
		Contact contact = new Contact();
		contact.id = obj.getString("id");
		contact.name = obj.getString("name");
		contact.salutation = obj.getString("salutation");		
		contact.jobtitle = obj.getString("jobtitle");
		contact.owner = obj.getString("owner");
		contact.email = obj.getString("email");
		contact.email2 = obj.getString("email2");
		contact.email = obj.getString("email");
		contact.mobile = obj.getString("mobile");
		contact.phone = obj.getString("phone");
		contact.phone2 = obj.getString("phone2");
		contact.fax = obj.getString("fax");
		contact.skypename = obj.getString("skypename");
		contact.note = obj.getString("note");
		contact.webpage = obj.getString("webpage");
		contact.street = obj.getString("street");
		contact.zipcode = obj.getString("zipcode");
		contact.city = obj.getString("city");
		contact.state = obj.getString("state");
		contact.country = obj.getString("country");
		contact.geo = obj.getString("mapurl");
		contact.groupid = obj.getString("groupid");
		contact.regionid = obj.getString("regionid");
		contact.companyid = obj.getString("companyid");
		// A "custom" string that is not valid JSON is ignored and leaves mCustom null rather than
		// failing the whole contact.
		String custom = obj.getString("custom");
		if(custom!=null && custom.length()>0)
			try {
				contact.mCustom = new JSONObject(custom);
			} catch(Exception e){}

		return contact;
	}
	
	public void setCustomField(String key, Object value) throws JSONException{
		if(mCustom==null)
			mCustom = new JSONObject();
		
		mCustom.put(key, value);
	}

	public Object getCustomField(String key) throws JSONException{
		if(mCustom==null)
			return null;
		
		// JSONObject.get throws JSONException for a key that was never set, so null comes back
		// only when no custom object exists.
		return mCustom.get(key);
	}	
}
