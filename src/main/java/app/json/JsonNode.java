/*
 * Holds one node of a parsed JSON tree: an object, an array or a scalar attribute, each with an
 * optional name and, for attributes, a raw string value. The constructor groups the children by
 * name into a map, so a lookup by key goes straight to the matching list. Unnamed children all
 * land under the null key, which is where getChildren reads array elements back. The typed getters
 * look up the first child with a given name and convert its text, returning null when the child or
 * its text is absent. getValue and getChildren check the node type and throw IllegalStateException
 * on a mismatch.
 */
package app.json;

import common.text.build.concat.Strings2;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonNode {

  public final NodeType type;

  /**
   * Children keyed by name, each list in input order; the null key, which HashMap allows, holds
   * the unnamed children.
   */
  public final Map<String, List<JsonNode>> children;

  public final String name;

  /**
   * Raw text of an attribute, unconverted, so "5" stays a string until a typed getter parses it.
   */
  public final String value;

  public JsonNode(NodeType _type, List<JsonNode> _children, String _name, String _value) {
    this.type = _type;
    // Children go into fresh per-name lists, so later changes to the passed list don't reach this
    // node.
    this.children = new HashMap<String, List<JsonNode>>();

    if (_children != null) {
      for (JsonNode child : _children) {
        // Duplicate names are kept, not overwritten: children a, b, a give {a=[a1, a2], b=[b]}.
        List<JsonNode> nodesWithSameName = this.children.get(child.name);
        if (nodesWithSameName == null) {
          nodesWithSameName = new ArrayList<JsonNode>();
          this.children.put(child.name, nodesWithSameName);
        }
        nodesWithSameName.add(child);
      }
    }
    this.name = _name;
    this.value = _value;
  }

  public enum NodeType {
    ARRAY, ATTRIBUTE, OBJECT
  }

  /**
   * Takes the first child of that name, or null when there is none; unlike getFirstChild it never
   * throws for a missing name.
   */
  public final JsonNode getChild(String childName) {
    List<JsonNode> childrenWithSameName = this.children.get(childName);
    if (childrenWithSameName != null && !childrenWithSameName.isEmpty()) {
      return childrenWithSameName.get(0);
    }
    return null;
  }

  /**
   * Null when the child is absent or its value is null; throws IllegalStateException if the child
   * exists but is not an attribute.
   */
  public final String getChildValue(String childName) {
    Optional<JsonNode> child = getOptionalChild(childName);
    return child.isPresent() ? child.get().getValue() : null;
  }

  /**
   * Null when the child is missing or has a null value; non-numeric text makes Float.parseFloat
   * throw NumberFormatException.
   */
  public final Float getChildFloat(String childName) {
    JsonNode child = getChild(childName);
    Float result = null;
    if (child != null) {
      Float childFloat = child.getFloat();
      if (childFloat != null) {
        result = childFloat;
      }
    }
    return result;
  }

  /**
   * Boolean.parseBoolean gives true only for "true" in any case, so other non-null text such as
   * "yes" reads as false.
   */
  public final Boolean getChildBoolean(String childName) {
    Optional<JsonNode> child = getOptionalChild(childName);
    return child.isPresent() ? child.get().getBoolean() : null;
  }

  /**
   * Long.parseLong rejects decimals, so "12.0" throws NumberFormatException; a null value gives
   * null.
   */
  public final Long getChildLong(String childName) {
    Optional<JsonNode> child = getOptionalChild(childName);
    if (child.isPresent()) {
      String value = child.get().getValue();
      return value != null ? Long.parseLong(value) : null;
    }
    return null;
  }

  /**
   * Used by the error messages below, where an unnamed node shows as the text "null".
   */
  public final String getName() {
    return this.name == null ? "null" : this.name;
  }

  public final Boolean getBoolean() {
    String value = getValue();
    return value != null ? Boolean.parseBoolean(value) : null;
  }

  public final Float getFloat() {
    String value = getValue();
    return value != null ? Float.parseFloat(value) : null;
  }

  /**
   * Text outside the int range, e.g. "3000000000", makes Integer.parseInt throw
   * NumberFormatException.
   */
  public final Integer getChildInteger(String childName) {
    Optional<JsonNode> child = getOptionalChild(childName);
    if (child.isPresent()) {
      String value = child.get().getValue();
      return value != null ? Integer.parseInt(value) : null;
    }
    return null;
  }

  /**
   * For an unknown name, children.get returns null and get(0) throws; that exception is wrapped in
   * an IllegalStateException naming the key and this node.
   */
  public final JsonNode getFirstChild(String childName) {
    try {
      return children.get(childName).get(0);
    } catch (Exception e) {
      throw new IllegalStateException(Strings2.builderOf(
          "Trying to get first child \"", (childName == null ? "null" : childName), "\" on \"")
          .append(getName()).append("\", but no first child exists").toString(), e);
    }
  }

  /**
   * Valid only on ARRAY nodes; returns the stored list itself, or an immutable empty list when the
   * array had no elements.
   */
  public final List<JsonNode> getChildren() {
    if (!type.equals(NodeType.ARRAY)) {
      throw new IllegalStateException(Strings2.builder("Trying to get \"").append(getName())
          .append("\" as an array, is ").append(type).toString());
    }
    List<JsonNode> children = this.children.get(null);
    return children == null ? Collections.<JsonNode>emptyList() : children;
  }

  /**
   * Same lookup as getChild, but reports absence with Guava's Optional.absent() instead of null.
   */
  public final Optional<JsonNode> getOptionalChild(String childName) {
    List<JsonNode> childrenWithSameName = this.children.get(childName);
    if (childrenWithSameName != null && !childrenWithSameName.isEmpty()) {
      return Optional.of(childrenWithSameName.get(0));
    }
    return Optional.absent();
  }

  /**
   * Only ATTRIBUTE nodes carry a value; on an object or array this throws instead of returning
   * null.
   */
  public final String getValue() {
    if (!type.equals(NodeType.ATTRIBUTE)) {
      throw new IllegalStateException(Strings2.builder("Trying to get  \"").append(getName())
          .append("\" as an attribute, is ").append(type).toString());
    }
    return this.value;
  }

  /**
   * Requires an ARRAY node whose elements are all attributes; an object element makes getValue
   * throw, and null values become null entries.
   */
  public final List<String> getStringArray() {
    List<String> result = new ArrayList<String>();
    for (JsonNode child : getChildren()) {
      result.add(child.getValue());
    }
    return result;
  }
}
