/*
 * Builds JSON text by appending straight to one buffer, with no tree in between. Begin and end
 * calls raise and lower separate counters for arrays, objects and attributes. needsComma is set by
 * every end call and cleared by every container begin, and it decides whether the next sibling
 * gets a comma. Typed writers wrap each value in beginAttribute and endAttribute and skip nulls.
 * With writeRoot, writeString("a","x"), writeInteger("n",2), then build() yields {"a":"x","n":2}.
 */
package app.json;

import app.function.BiConsumer;
import common.text.build.concat.Strings2;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Streaming writer that appends to one buffer; every begin call must be matched by its end call
 * before build.
 */
public class TalrerelJsonWriter {

  /**
   * Starts with room for 5000 characters and grows as needed; build returns its whole content as a
   * new string.
   */
  public final StringBuilder builder = new StringBuilder(5000);

  /**
   * Open attributes; each typed writer opens and closes one within the same call, leaving the
   * count unchanged.
   */
  public int attributeDepth;

  /**
   * Set after any value is closed so the next sibling is preceded by a comma.
   */
  public boolean needsComma;

  /**
   * Open arrays; endArray throws at zero, and build throws unless the count is back to zero.
   */
  public int arrayDepth;

  /**
   * Open objects, the root included; endObject throws at zero.
   */
  public int objectDepth;

  /**
   * With writeRoot, the root object is opened here and closed by build().
   */
  public TalrerelJsonWriter(boolean writeRoot) {
    if (writeRoot) {
      beginObject(null);
    }
  }

  public final void writeFloatArray(String key, Collection<Float> values) {
    // Strings are produced before beginArray, so a null element throws before anything is written.
    ArrayList<String> valueStrings = Lists.newArrayListWithCapacity(values.size());
    for (Float value : values) {
      valueStrings.add(value.toString());
    }
    beginArray(key);
    for (String value : valueStrings) {
      // Elements are keyless attributes; endAttribute sets needsComma, giving "[1.0,2.0]".
      beginAttribute(null);
      builder.append(value);
      endAttribute();
    }
    endArray();
  }

  /**
   * Each element becomes an object filled by the consumer. endObject then sets needsComma, so the
   * next beginObject adds a comma, giving "k":[{...},{...}]. An empty collection yields "k":[].
   */
  public final <T> void writeArray(String key, Collection<T> values, BiConsumer<TalrerelJsonWriter, T> consumer) {

    beginArray(key);
    for (T value : values) {
      beginObject(null);

      consumer.accept(this, value);

      endObject();
    }
    endArray();
  }

  public final void writeBoolean(String key, Boolean value) {
    // Null values are skipped entirely; no key and no null literal are written.
    if (value != null) {
      String stringValue = value ? "true" : "false";
      beginAttribute(key);

      builder.append(stringValue);
      endAttribute();
    }
  }

  /**
   * A null value writes nothing. The value is quoted and escaped before the key is written.
   */
  public final void writeString(String key, String value) {
    if (value != null) {
      value = escape(value);
      beginAttribute(key);
      builder.append(value);
      endAttribute();
    }
  }

  /**
   * Writes an object under the given key, letting the consumer fill its content.
   */
  final public <T> void writeObject(String key, T value, BiConsumer<TalrerelJsonWriter, T> consumer) {
    // The consumer receives this writer, so its calls land inside the braces opened here.
    beginObject(key);
    consumer.accept(this, value);
    endObject();
  }

  /**
   * Escapes only backslash and double quote, then wraps in quotes: a\"b becomes "a\\\"b".
   */
  public final String escape(String value) {
    // A null input returns null; the writers here only call escape with non-null keys and values.
    if (value == null) {
      return null;
    }

    // Backslashes are doubled first, so the backslashes added before quotes are not doubled again.
    if (value.indexOf('\\') != -1) {
      StringBuilder sb1 = new StringBuilder(value.length() + 2);
      for (int i = 0, len = value.length(); i < len; ++i) {
        char c = value.charAt(i);
        if (c == '\\') {
          sb1.append('\\');
        }
        sb1.append(c);
      }
      value = sb1.toString();
    }
    if (value.indexOf('"') != -1) {
      StringBuilder sb = new StringBuilder(value.length() + 2);
      for (int i = 0, len = value.length(); i < len; ++i) {
        char c = value.charAt(i);
        if (c == '"') {
          sb.append('\\');
        }
        sb.append(c);
      }
      value = sb.toString();
    }

    StringBuilder result = new StringBuilder(value.length() + 2);
    result.append('"');
    result.append(value);
    result.append('"');
    return result.toString();

  }

  /**
   * Unlike beginArray/beginObject, needsComma is not reset here; endAttribute sets it true anyway.
   */
  public final void beginAttribute(String key) {
    if (needsComma) {
      builder.append(',');
    }
    // A keyless attribute writes only the separator and the value, which is how array elements are
    // written.
    if (key != null) {
      builder.append(escape(key));
      builder.append(':');
    }
    attributeDepth++;
  }

  public final void writeFloat(String key, Float value) {
    if (value != null) {
      String stringValue = value.toString();
      beginAttribute(key);
      builder.append(stringValue);
      endAttribute();
    }
  }

  public final void writeInteger(String key, Integer value) {
    if (value != null) {
      String stringValue = value.toString();
      beginAttribute(key);
      builder.append(stringValue);
      endAttribute();
    }
  }

  public final void writeLong(String key, Long value) {
    if (value != null) {
      String stringValue = value.toString();
      beginAttribute(key);
      builder.append(stringValue);
      endAttribute();
    }
  }

  public final void beginArray(String key) {
    if (needsComma) {
      builder.append(',');
    }
    // The first element inside a new container must not get a leading comma.
    needsComma = false;
    if (key != null) {
      builder.append(escape(key));
      builder.append(':');
    }
    builder.append('[');
    arrayDepth++;
  }

  /**
   * A null key is used for the root object and for array elements.
   */
  public final void beginObject(String key) {
    if (needsComma) {
      builder.append(',');
    }
    needsComma = false;
    if (key != null) {
      builder.append(escape(key));
      builder.append(':');
    }
    builder.append('{');
    objectDepth++;
  }

  public final void endAttribute() {
    // The check comes before any change, so a stray end throws and leaves the buffer and counters
    // untouched.
    if (attributeDepth <= 0) {
      throw new IllegalStateException("Trying to end an attribute, but no attribute was started");
    }
    attributeDepth--;
    needsComma = true;
  }

  public final void endObject() {
    if (objectDepth <= 0) {
      throw new IllegalStateException("Trying to end an object, but no object was started");
    }
    builder.append('}');
    objectDepth--;
    // Setting needsComma here makes the next key in the parent start with a comma.
    needsComma = true;
  }

  /**
   * Closes the root object opened by the constructor, so without writeRoot this throws unless
   * another object is open.
   */
  public final String build() {
    endObject();
    // Any unclosed array, attribute or object means the output would be unbalanced.
    if (arrayDepth + attributeDepth + objectDepth > 0) {
      throw new IllegalStateException(Strings2.builder("Cannot create output : remaining arrays : ").append(arrayDepth)
          .append(", remaining attributes").append(attributeDepth).append(", remaining objects : ").append(objectDepth)
          .toString());
    }
    return builder.toString();
  }

  public final void endArray() {
    if (arrayDepth <= 0) {
      throw new IllegalStateException("Trying to end an array, but no array was started");
    }
    builder.append(']');
    arrayDepth--;
    needsComma = true;
  }
}
