package com.rennevan.client;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One field of a form template, read from a unybiz.forms.fields row. rank orders it within its
 * template.
 */
public class TemplateField
{
	public String id;
	public String formid;
	public String name;
	public String label;
	public String type;
	public String seloptions;
	public String value;
	public int rank;
	
	/**
	 * Every key is required; a missing one throws JSONException.
	 */
	public static TemplateField fromJson(JSONObject obj) throws JSONException
	{
		TemplateField e = new TemplateField();
		e.id = obj.getString("id");
		e.formid = obj.getString("formid");
		e.name = obj.getString("name");
		e.label = obj.getString("label");
		e.type = obj.getString("type");
		e.seloptions = obj.getString("seloptions");
		e.value = obj.getString("value");
		e.rank = obj.getInt("rank");
		return e;
	}
}
