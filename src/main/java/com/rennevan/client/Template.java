/*
 * Builds form templates from JSON records and caches them: fromJson maps a template record's
 * scalar properties, while getTemplate loads a template's fields from the form-fields table once
 * per id, sorts them by rank and keeps the result in a static map.
 */
package com.rennevan.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Template
{
	public static final String TABLE = "Forms.templates";
	public String id;
	public String name;
	public String owner;
	public String linkedtable;
	public String groupid;
	public String prefix;
	public String logoid;
	public String onsubmit;
	public int counter;
	public int favorite;
	public int punch;
	public ArrayList<TemplateField> fields = new ArrayList<TemplateField>();
	
	/**
	 * Each property must be present, since getString and getInt throw JSONException otherwise;
	 * fields is left empty here.
	 */
	public static Template fromJson(JSONObject obj) throws JSONException
	{
		Template template = new Template();
		template.id = obj.getString("id");
		template.name = obj.getString("name");
		template.owner = obj.getString("owner");
		template.linkedtable = obj.getString("linkedtable");
		template.groupid = obj.getString("groupid");
		template.prefix = obj.getString("prefix");
		template.logoid = obj.getString("logoid");
		template.onsubmit = obj.getString("onsubmit");
		template.counter = obj.getInt("counter");
		template.favorite = obj.getInt("favorite");
		template.punch = obj.getInt("punch");
		return template;
	}
	
	/**
	 * Keyed by template id and shared by all callers; entries are added on first request and never
	 * removed, so later server changes are not seen.
	 */
	private static HashMap<String, Template> sTemplates = new HashMap<String, Template>();
	
	public static Template getTemplate(String templateid, Query query) throws Exception
	{
		if(!sTemplates.containsKey(templateid)) {
			sTemplates.put(templateid, selectTemplate(templateid, query));
		}
		return sTemplates.get(templateid);
	}
	
	private static Template selectTemplate(String templateid, Query query) throws Exception
	{
		String where = "formid='"+Query.esc(templateid)+"'";
		JSONObject[] items = query.select("unybiz.forms.fields", where);
		ArrayList<TemplateField> fields = new ArrayList<TemplateField>(items.length);
		for(JSONObject item : items) {
			fields.add(TemplateField.fromJson(item));
		}
		// Sorts ascending by rank, e.g. ranks 3, 1, 2 become 1, 2, 3; Collections.sort is stable,
		// so equal ranks keep the server's order.
		Collections.sort(fields, new Comparator<TemplateField>() {
			@Override
			public int compare(TemplateField f1, TemplateField f2) {
				return f1.rank - f2.rank;
			}
		});

		// Only id and fields are set; every other property stays null or zero.
		Template template = new Template();
		template.id = templateid;
		template.fields = fields;
		
		return template;
	}
}
