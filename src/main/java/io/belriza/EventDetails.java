/*
 * Holds an event's name together with its category, element and action strings, and converts them
 * to and from a JSONObject under four fixed keys. Value equality and the hash both use all four
 * fields, and validate checks them before use.
 */
package io.belriza;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDetails {

  private static final String KEY_ACTION = "action";
  private static final String KEY_CATEGORY = "category";
  private static final String KEY_ELEMENT = "element";
  private static final String KEY_NAME = "name";

  private final String name;
  private final String category;
  private final String element;
  private final String action;

  /**
   * The other three fields are set to empty strings rather than null, because equals and hashCode
   * dereference every field.
   */
  public EventDetails(String name) {
    this(name, "", "", "");
  }

  public EventDetails(String name, String category, String element, String action) {
    this.name = name;
    this.category = category;
    this.element = element;
    this.action = action;
  }

  /**
   * getString throws JSONException when a key is missing, so all four keys are required; encode
   * always writes all four, so its output can be read back here.
   */
  public EventDetails(JSONObject json) throws JSONException {
    this.name = json.getString(KEY_NAME);
    this.category = json.getString(KEY_CATEGORY);
    this.element = json.getString(KEY_ELEMENT);
    this.action = json.getString(KEY_ACTION);
  }

  public JSONObject encode() throws JSONException {
    JSONObject json = new JSONObject();
    json.put(KEY_NAME, name);
    json.put(KEY_CATEGORY, category);
    json.put(KEY_ELEMENT, element);
    json.put(KEY_ACTION, action);
    return json;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof EventDetails)) {
      return false;
    }
    EventDetails that = (EventDetails) o;
    // Fields are compared with String.equals, so two events built from equal strings are equal
    // even when they are different objects.
    return name.equals(that.name)
        && category.equals(that.category)
        && element.equals(that.element)
        && action.equals(that.action);
  }

  public String getAction() {
    return action;
  }

  public String getCategory() {
    return category;
  }

  public String getElement() {
    return element;
  }

  public String getName() {
    return name;
  }

  @Override
  public int hashCode() {
    // Combines the field hashes with the multiplier 31 in the same field order that equals uses,
    // so equal events always hash alike.
    int result = name.hashCode();
    result = 31 * result + category.hashCode();
    result = 31 * result + element.hashCode();
    result = 31 * result + action.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return new StringBuilder()
        .append(name)
        .append(" (category: '")
        .append(category)
        .append("', element: '")
        .append(element)
        .append("', action: '")
        .append(action)
        .append("')")
        .toString();
  }

  /**
   * Only name is required to be non-empty; the other fields only have to pass StringValidator. The
   * first failing field is the one reported, checked in the order name, category, element, action.
   */
  public void validate() throws InvalidFieldException {
    if (name.isEmpty() || !StringValidator.isValid(name)) {
      throw new InvalidFieldException("name", name, 1, 256, "ISO 8859-1");
    }

    if (!StringValidator.isValid(category)) {
      throw new InvalidFieldException("category", category, 256, "ISO 8859-1");
    }

    if (!StringValidator.isValid(element)) {
      throw new InvalidFieldException("element", element, 256, "ISO 8859-1");
    }

    if (!StringValidator.isValid(action)) {
      throw new InvalidFieldException("action", action, 256, "ISO 8859-1");
    }
  }
}
