/*
 * Maps a job record for the Jobs.jobs table to and from org.json objects. toJson skips null
 * strings and the -1 marker. fromJson requires every key, numeric ones included, and throws
 * JSONException on the first missing or unreadable value. Custom fields ride in a nested object
 * serialized as text under "custom", which setCustomField and getCustomField change and read in
 * place.
 */
package com.rennevan.client;

import org.json.JSONException;
import org.json.JSONObject;

public class Job {
	public static final String TABLE = "Jobs.jobs";
	
	public static final int OPEN = 0;
	public static final int CHECKEDIN = 3;
	public static final int COMPLETED = 4;
	public static final int PAUSED = 5;
	public static final int HIGHPRIORITY = 2;
	
	public String id;
	public String name;
	public String note;
	public String owner;
	/**
	 * -1 means unset. toJson leaves out status, duedate, priority, duration and actualduration when
	 * -1.
	 */
	public int status = -1 ;
	public long duedate = -1;
	public int priority = -1;
	public int duration = -1;
	public String street;
	public String zipcode;
	public String city;
	public String state;
	public String country;
	public String geo;
	public String contactid;
	public String companyid;
	/**
	 * checkin and checkout start at 0, not -1, so toJson writes them as 0 unless they are set to
	 * -1.
	 */
	public long checkin;
	public long checkout;
	public String checkoutgeo;
	public String checkoutnote;
	public int actualduration = -1;  
	protected JSONObject mCustom;
		
	
	public JSONObject toJson() throws JSONException {
		JSONObject obj = new JSONObject();
		if(id!=null)
			obj.put("id", id);
		if(name!=null)
			obj.put("name", name);
		if(note!=null)
			obj.put("note", note);
		if(owner!=null)
			obj.put("owner", owner);
		if(status != -1)
			obj.put("status", status);
		if(duedate != -1)
			obj.put("duedate", duedate);
		if(priority != -1)
			obj.put("priority", priority);
		if(duration != -1)
			obj.put("duration", duration);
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
		if(geo!=null)
			obj.put("geo", geo);
		if(contactid!=null)
			obj.put("contactid", contactid);
		if(companyid!=null)
			obj.put("companyid", companyid);
		if(checkoutnote != null)
			obj.put("checkoutnote", checkoutnote);
		if(checkoutgeo != null)
			obj.put("checkoutgeo", checkoutgeo);
		if(checkout != -1)
			obj.put("checkout", checkout);
		if(checkin != -1)
			obj.put("checkin", checkin);
		if(actualduration != -1)
			obj.put("actualduration", actualduration);		
		// Written as JSON text rather than a nested object, matching how fromJson parses it back.
		if(mCustom!=null)
			obj.put("custom", mCustom.toString());

		return obj;
	}
	
	
	public static Job fromJson(JSONObject obj) throws JSONException{
		Job job = new Job();
		
		job.id = obj.getString("id");
		job.name = obj.getString("name");
		job.note = obj.getString("note");
		job.owner = obj.getString("owner");
		// getInt and getLong also accept numeric strings; a missing or non-numeric value throws.
		job.status = obj.getInt("status");
		job.duedate = obj.getLong("duedate");
		job.priority = obj.getInt("priority");
		job.duration = obj.getInt("duration");
		job.street = obj.getString("street");
		job.zipcode = obj.getString("zipcode");
		job.city = obj.getString("city");
		job.state = obj.getString("state");
		job.country = obj.getString("country");		
		job.geo = obj.getString("geo");		
		job.contactid = obj.getString("contactid");
		job.companyid = obj.getString("companyid");
		job.checkin = obj.getLong("checkin");
		job.checkout = obj.getLong("checkout");
		job.checkoutgeo = obj.getString("checkoutgeo");
		job.checkoutnote = obj.getString("checkoutnote");
		job.actualduration = obj.getInt("actualduration");
		
		String custom = obj.getString("custom");
		// An empty or invalid custom string leaves mCustom null; the parse error is swallowed so
		// the job still loads.
		if(custom!=null && custom.length()>0)
			try {
				job.mCustom = new JSONObject(custom);
			} catch(Exception e){}

		return job;	
	}
	
	/**
	 * Creates the custom object on first use, so a Job built in code can gain custom fields before
	 * toJson.
	 */
	public void setCustomField(String key, Object value) throws JSONException{
		if(mCustom==null)
			mCustom = new JSONObject();
		
		mCustom.put(key, value);
	}

	public Object getCustomField(String key) throws JSONException{
		if(mCustom==null)
			return null;
		
		// Throws JSONException when the key is absent; null comes back only when no custom object
		// exists.
		return mCustom.get(key);
	}
	
}
