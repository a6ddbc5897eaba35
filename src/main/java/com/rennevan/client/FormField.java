package com.rennevan.client;

/**
 * Holds one form entry's name, label, type and value, built by Form.parseValues.
 */
public class FormField {
	public String name;
	public String label;
	public String type;
	public Object value;

}
