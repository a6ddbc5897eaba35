/*
 * Builds a form record from JSON by copying its metadata, loading its template through the given
 * Query, and turning the raw "value" JSON text into one FormField per template field, in template
 * order. toJson goes the other way but sends only the metadata; the field values and the raw value
 * text are not written. A date of -1 marks an unset date and is left out.
 */
package com.rennevan.client;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Form {
	public final static String TABLE = "Forms.forms";
	public final static int DRAFT = 0;
	public final static int SUBMITTED = 1;
	public String id;
    public String name;
    public String owner;
    public long date = -1;
    public int status;
    public String geo;
    public String address;
    public String templateid;
    public String linkedtable;
    public String linkedid;
    public ArrayList<FormField> fields;
    /**
     * Raw JSON text of the entered values; fromJson must set it before parseValues reads it.
     */
    private String value;
    
    public static Form fromJson(JSONObject obj, Query query) throws Exception {
    	Form form = new Form();
    	
    	form.id = obj.getString("id");
		form.name = obj.getString("name");
		form.owner = obj.getString("owner");
		form.date = obj.getLong("date");
		form.status = obj.getInt("status");
		form.geo = obj.getString("geo");
		form.address = obj.getString("address");
		form.templateid = obj.getString("templateid");
		form.linkedtable = obj.getString("linkedtable");
		form.linkedid = obj.getString("linkedrecid");
		form.value = obj.getString("value");
		
		Template template = Template.getTemplate(form.templateid, query);
		
		form.fields = parseValues(form, template);
				
		return form;
    }

    public JSONObject toJson() throws JSONException {
		JSONObject obj = new JSONObject();
		if(id!=null)
			obj.put("id", id);
		if(name!=null)
			obj.put("name", name);
		if(owner!=null)
			obj.put("owner", owner);
		if(date != -1)
			obj.put("date", date);
		// status is always written, so a new form goes out as 0, the DRAFT value.
		obj.put("status", status);
		if(geo!=null)
			obj.put("geo", geo);
		if(address!=null)
			obj.put("address", address);
		if(templateid!=null)
			obj.put("templateid", templateid);
		if(linkedtable!=null)
			obj.put("linkedtable", linkedtable);
		if(linkedid!=null)
			obj.put("linkedrecid", linkedid);

		return obj;
	}
    
    private static ArrayList<FormField> parseValues(Form form, Template template) throws JSONException {
    	JSONObject objValues = new JSONObject(form.value);
    	
    	ArrayList<FormField> fields = new ArrayList<FormField>();
    	
    	FormField field;
    	
    	for ( TemplateField templateField : template.fields ) {
    		field = new FormField();
    		
    		field.name = templateField.name;
    		field.label = templateField.label;
    		field.type = templateField.type;
    		// A template field with no saved value gets an empty string, so each template field
    		// yields exactly one FormField.
    		if (objValues.has(field.name)) {
    			field.value = objValues.getString(field.name);
    		} else { 
    			field.value = "";
    		}
    		
    		// Photo fields hold a "formid:fieldname" reference instead of the value
    		if ( "photo".equals(field.type) ) {
    			// For a form with id f1 and a photo field named pic, the value becomes f1:pic.
    			field.value = form.id + ":" + field.name;
    		}
    		
    		fields.add(field);
    	}
    	
    	return fields;
    }
}
