/*
 * Holds one field of a form template, mapped from a form-field JSON record; Template loads these
 * for a template id and orders them by rank.
 */
package com.rennevan.client;

import org.json.JSONException;
import org.json.JSONObject;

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
	 * Throws JSONException when any property is missing or rank cannot be read as an int.
	 */
	public static TemplateField fromJson(JSONObject obj) throws JSONException
	{
		TemplateField field = new TemplateField();
		field.id = obj.getString("id");
		field.formid = obj.getString("formid");
		field.name = obj.getString("name");
		field.label = obj.getString("label");
		field.type = obj.getString("type");
		field.seloptions = obj.getString("seloptions");
		field.value = obj.getString("value");
		field.rank = obj.getInt("rank");
		return field;
	}
}
