/*
 * Turns JSON text into a JsonNode tree with a hand-written scanner. parse first drops whitespace
 * outside strings by joining regex tokens. parseAll then reads comma-separated entries, each an
 * optional key ending in ':' followed by a '{' block, a '[' block or a plain value. Block contents
 * are cut out by readBlock and parsed again recursively, so the nesting depth of the input becomes
 * the recursion depth. readValue and readBlock return a pair of the next read position and the
 * text read; a null text with an unchanged position means nothing matched there.
 */
package app.json;

import app.util.Pair2;
import app.util.PatternHolder;
import app.json.JsonNode.NodeType;
import common.text.build.concat.Strings2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public final class JsonParser {

  /**
   * A token is a double-quoted string with backslash escapes, a single-quoted string, or any
   * single non-whitespace character; whitespace matches none of these.
   */
  public final static PatternHolder TOKEN_PATTERN = new PatternHolder("\"[^\"\\\\]*(?:\\\\.[^\"\\\\]*)*\"|'[^']*'|[\\S\"']");

  /**
   * Empty or all-whitespace input yields an ATTRIBUTE with empty name and value; several top-level
   * entries, e.g. a:1,b:2 without braces, are wrapped in an unnamed OBJECT.
   */
  public final static JsonNode parse(String json) {
    // remove whitespaces around tokens
    StringBuilder sb = new StringBuilder(json.length());
    Matcher matcher = TOKEN_PATTERN.pattern.matcher(json);
    while (matcher.find()) {
      sb.append(matcher.group(0));
    }
    // Whitespace inside quoted strings survives, because each string matches as one whole token.
    List<JsonNode> nodes = parseAll(sb.toString());
    if (nodes.size() == 1) {
      return nodes.get(0);
    } else if (nodes.isEmpty()) {
      return new JsonNode(NodeType.ATTRIBUTE, null, "", "");
    }
    return new JsonNode(NodeType.OBJECT, nodes, null, null);
  }

  /**
   * Counts the backslashes directly before the character; an odd count means it is escaped.
   */
  public static boolean isEscaped(String source, int i) {
    // Example: in x\\" the quote has two backslashes before it, an even count, so it is not
    // escaped; with three it is.
    int count = 0;
    while (i - 1 - count >= 0 && source.charAt(i - 1 - count) == '\\') {
      count++;
    }
    return count % 2 == 1;
  }

  /**
   * Reads entries until parseEntry reports the end of input; entry.end points past the entry and
   * its trailing comma, so each read starts at the next key or value.
   */
  public static List<JsonNode> parseAll(String json) {
    List<JsonNode> result = new ArrayList<JsonNode>();
    int currIndex = 0;
    while (true) {
      ParsedEntry entry = parseEntry(json, currIndex);
      if (entry == null) {
        break;
      }
      switch (entry.type) {
        case ARRAY:
          String arrayName = entry.key;
          List<JsonNode> children = parseAll(entry.value);
          result.add(new JsonNode(NodeType.ARRAY, children, arrayName, null));
          break;
        case ATTR:
          String name = entry.key;
          String value = entry.value;
          result.add(new JsonNode(NodeType.ATTRIBUTE, null, name, value));
          break;
        case OBJECT:
          String childName = entry.key;
          List<JsonNode> childs = parseAll(entry.value);
          result.add(new JsonNode(NodeType.OBJECT, childs, childName, null));
          break;
        default:
          throw new IllegalArgumentException(Strings2.builder("Unsupported json type : ").append(entry.type).toString());
      }

      currIndex = entry.end;
    }
    return result;
  }

  /**
   * A key is tried first; when no colon follows, readValue leaves the index unchanged with a null
   * key, which is how bare array elements get no name.
   */
  public static ParsedEntry parseEntry(String json, int index) {
    if (index >= json.length()) {
      return null;
    }
    String key;
    EntryKind type;
    Pair2<Integer, String> valueResult;

    // Example: for "id":5 this yields key "id" with its quotes and index 5, the position of the 5.
    Pair2<Integer, String> keyResult = readValue(json, index, ':', false);
    key = keyResult.second;
    index = keyResult.first;

    // The first character after the key picks the entry kind.
    char firstChar = json.charAt(index);
    switch (firstChar) {
      case '{':
        type = EntryKind.OBJECT;
        valueResult = readBlock(json, index, '{', '}');
        break;
      case '[':
        type = EntryKind.ARRAY;
        valueResult = readBlock(json, index, '[', ']');
        break;
      default:
        type = EntryKind.ATTR;
        valueResult = readValue(json, index, ',', true);
        // Only the unquoted literal null gives a null value here, and such an entry is skipped:
        // a:null,b:2 produces a node for b only.
        if (valueResult.second == null) {
          // read next element instead
          return parseEntry(json, valueResult.first);
        }
    }

    // Numbers and booleans stay as raw text; only strings wrapped in double quotes lose their
    // quotes here.
    return new ParsedEntry(unquote(key), type, unquote(valueResult.second), valueResult.first);
  }

  public static String unquote(String source) {
    if (source == null) {
      return null;
    }
    // Single-quoted text, or text not both starting and ending with a double quote, is returned as
    // it is.
    if (!(source.startsWith("\"") && source.length() > 1 && source.endsWith("\""))) {
      return source;
    }
    // drop the surrounding quotes and the escaping backslashes
    StringBuilder sb = new StringBuilder(source.length());
    boolean lastCharEscape = false;
    boolean removeQuote = true;
    // The first and last characters, the quotes, are skipped; a backslash is dropped and the
    // character after it is kept literally, so \n becomes n.
    for (int i = 1, len = source.length(); i < len - 1; i++) {
      char c = source.charAt(i);
      if (lastCharEscape) {
        // escaped char, kept as is
        lastCharEscape = false;
      } else if (c == '\\') {
        // escape char, ignored
        lastCharEscape = true;
      } else if (c == '"') {
        // found non escaped, cancel unquote
        removeQuote = false;
      }
      // A backslash just seen leaves lastCharEscape set and is not appended; the character after
      // it clears the flag and is appended.
      if (!lastCharEscape) {
        sb.append(c);
      }
    }
    // An unescaped inner quote such as in "a"b" keeps the whole source, quotes included.
    return removeQuote ? sb.toString() : source;
  }

  /**
   * Reads a plain or quoted value starting at index.
   *
   * @param json source
   * @param index position of the value's first character
   * @param endChar character that ends the value
   * @param addEndChar whether a value without a following endChar is still returned
   * @return a pair of the next position and the read value
   */
  public static Pair2<Integer, String> readValue(String json, int index, char endChar, boolean addEndChar) {
    Pair2<Integer, String> result;
    // A '[' or '{' cannot start a key or plain value; returning the same index with null lets
    // parseEntry read a block at that position.
    char firstChar = json.charAt(index);
    if (firstChar == '[') {
      result = new Pair2<Integer, String>(index, null);
    } else if (firstChar == '{') {
      result = new Pair2<Integer, String>(index, null);
    } else if (firstChar == '"') {
      // read all string values, which may contain special characters like [ { ] } : , before reading :
      int i = index + 1;
      boolean readingString = true;

      // read until string ends
      while (i < json.length() && readingString) {
        char c = json.charAt(i);
        // The loop stops one past the first unescaped closing quote.
        if (c == '"' && !isEscaped(json, i)) {
          readingString = false;
        }
        i++;
      }
      // In ["a","b"], reading a key at "a" sees ',' and not ':', so it is no key; read again as a
      // value, it comes back with its quotes and a position past the comma.
      boolean foundEndChar = i < json.length() && json.charAt(i) == endChar;
      if (addEndChar || foundEndChar) {
        // jump over endchar when it was found
        result = new Pair2<Integer, String>(foundEndChar ? i + 1 : i, json.substring(index, i));
      } else {
        result = new Pair2<Integer, String>(index, null);
      }
    } else {
      // Unquoted text is scanned one character at a time; endChar counts only outside double
      // quotes.
      int i = index;
      // true while outside of a quoted part
      boolean readingString = true;
      boolean foundEndChar = false;

      // read until string ends or endChar found
      do {
        if (!isEscaped(json, i)) {
          char c = json.charAt(i);
          if (c == '"') {
            readingString = !readingString;
          }
          if (readingString && c == endChar) {
            foundEndChar = true;
            break;
          }
          // A key never spans element separators or brackets.
          if (readingString && !addEndChar && (c == ',' || c == '[' || c == '{' || c == ']' || c == '}')) {
            break;
          }
        }
        i++;
      } while (i < json.length());

      if (foundEndChar) {
        // endChar is skipped and not part of the value
        result = new Pair2<Integer, String>(i + 1, json.substring(index, i));
      } else if (addEndChar) {
        // A value that runs to the end of the input without a comma, like the last element, takes
        // the rest of the text.
        result = new Pair2<Integer, String>(json.length(), json.substring(index, json.length()));
      } else {
        // No colon before a separator or bracket means no key: the index stays and the text is
        // null.
        result = new Pair2<Integer, String>(index, null);
      }
    }
    // A quoted "null" keeps its quotes at this point, so it does not match and stays a string.
    if ("null".equals(result.second)) {
      // string null is translated to actual null
      result.second = null;
    }
    return result;
  }

  /**
   * Kinds of parsed entry; parseAll turns ATTR into an ATTRIBUTE node and the others into nodes of
   * the same name.
   */
  public static enum EntryKind {
    ATTR, ARRAY, OBJECT;
  }

  /**
   * One parsed entry; key and value are already unquoted, and value holds the inner text of a
   * block still to be parsed.
   */
  public static class ParsedEntry {

    public final String key;

    public final EntryKind type;

    public final String value;

    /**
     * Position where the next entry starts, past any comma that follows this one.
     */
    public final int end;

    public ParsedEntry(String _key, EntryKind _type, String _value, int _end) {
      this.key = _key;
      this.type = _type;
      this.value = _value;
      this.end = _end;
    }
  }

  /**
   * Trace for {a:{b:1}},c:2 at 0: the counts reach two opens and two closes at index 8, so the
   * content is a:{b:1} and the next position is 10, past the comma.
   */
  public static Pair2<Integer, String> readBlock(String json, int index, char itemBlockStart, char itemBlockEnd) {
    if (json.charAt(index) != itemBlockStart) {
      throw new IllegalArgumentException("Trying to read content but first character does not match ! ");
    }
    int startIndex = index + 1;
    int currIndex = startIndex;
    int startCount = 1;
    int endCount = 0;
    // True while outside double quotes, so brackets inside strings are not counted.
    boolean readingString = true;
    while (currIndex < json.length() && startCount > endCount) {
      // Escaped characters are ignored, so \" does not toggle the quote state and \} is not
      // counted.
      if (!isEscaped(json, currIndex)) {
        char c = json.charAt(currIndex);
        if (c == '"') {
          readingString = !readingString;
        }
        else if (readingString) {
          // Only brackets of this block's own kind are counted; a '[' inside a '{' block is just
          // content.
          if (c == itemBlockStart) {
            startCount++;
          }
          else if (c == itemBlockEnd) {
            endCount++;
          }
        }
      }
      currIndex++;
    }
    // An unclosed block such as {a:1 runs out of input with more opens than closes.
    if(startCount > endCount) {
      throw new IllegalArgumentException("Malformed json : did not find matching end character");
    }
    if(index == currIndex) {
      return new Pair2<Integer, String>(index, null);
    }
    // The closing bracket sits at currIndex - 1 and is left out; adding 1 skips the separator
    // after it, capped at the length when the block comes last.
    return new Pair2<Integer, String>(Math.min(currIndex + 1, json.length()), json.substring(startIndex, currIndex - 1));
  }
}
