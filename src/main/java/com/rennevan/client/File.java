/*
 * Converts file metadata for the system.files table between fields and org.json objects. The JSON
 * key "linkedrecid" maps to the linkedid field in both directions, and fromJson requires every key
 * to be present.
 */
package com.rennevan.client;

import org.json.JSONException;
import org.json.JSONObject;

public class File {
	public String id;
	public String name;
	public String mime;
	public String owner;
	public long size;
	/**
	 * Left at 0 when unset, which toJson treats as absent.
	 */
	public long date = 0;
	public String linkedtable;
	public String linkedid;
	
	public final static String TABLE = "system.files";
	
	public static File fromJson(JSONObject obj) throws JSONException {
		File fileInfo = new File();
		fileInfo.id = obj.getString("id");
		fileInfo.name = obj.getString("name");
		fileInfo.mime = obj.getString("mime");
		fileInfo.owner = obj.getString("owner");
		// getLong accepts a number or a numeric string; a missing or non-numeric size or date
		// throws JSONException.
		fileInfo.size = obj.getLong("size");
		fileInfo.date = obj.getLong("date");
		fileInfo.linkedtable = obj.getString("linkedtable");
		fileInfo.linkedid = obj.getString("linkedrecid");
		
		return fileInfo;
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject obj = new JSONObject();
		if(id!=null)
			obj.put("id", id);
		if(name!=null)
			obj.put("name", name);
		if(mime!=null)
			obj.put("mime", mime);
		if(owner!=null)
			obj.put("owner", owner);
		// A size or date of 0 counts as unset and is left out.
		if(size != 0)
			obj.put("size", size);
		if(date != 0)
			obj.put("date", date);
		if(linkedtable!=null)
			obj.put("linkedtable", linkedtable);
		if(linkedid!=null)
			obj.put("linkedrecid", linkedid);
		
		return obj;
	}
}
