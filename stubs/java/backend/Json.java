// Stand-in for the Hurrah product backend, which can't be had here: a tiny JSON reader/writer (JDK only).
package backend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Objects become LinkedHashMap, arrays ArrayList, numbers Integer/Long/Double. Never writes null. */
final class Json {
  private final String s;
  private int i;

  private Json(String s) { this.s = s; }

  static Object parse(String text) {
    Json j = new Json(text);
    j.ws();
    Object v = j.value();
    j.ws();
    if (j.i != j.s.length()) throw j.err("trailing text");
    return v;
  }

  private IllegalArgumentException err(String what) {
    return new IllegalArgumentException("Bad JSON (" + what + ") at " + i);
  }

  private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

  private Object value() {
    if (i >= s.length()) throw err("end");
    char c = s.charAt(i);
    if (c == '{') {
      Map<String, Object> m = new LinkedHashMap<>();
      i++; ws();
      if (peek('}')) return m;
      do {
        ws(); String k = str(); ws(); expect(':'); ws();
        m.put(k, value()); ws();
      } while (peek(','));
      expect('}');
      return m;
    }
    if (c == '[') {
      List<Object> l = new ArrayList<>();
      i++; ws();
      if (peek(']')) return l;
      do { ws(); l.add(value()); ws(); } while (peek(','));
      expect(']');
      return l;
    }
    if (c == '"') return str();
    if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
    if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
    if (s.startsWith("null", i)) { i += 4; return null; }
    int st = i;
    while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
    String num = s.substring(st, i);
    if (num.isEmpty()) throw err("unexpected '" + c + "'");
    if (num.matches("-?\\d+")) {
      long l = Long.parseLong(num);
      return l == (int) l ? (Object) (int) l : (Object) l;
    }
    return Double.parseDouble(num);
  }

  private boolean peek(char c) {
    if (i < s.length() && s.charAt(i) == c) { i++; return true; }
    return false;
  }

  private void expect(char c) { if (!peek(c)) throw err("expected '" + c + "'"); }

  private String str() {
    expect('"');
    StringBuilder b = new StringBuilder();
    while (true) {
      if (i >= s.length()) throw err("unterminated string");
      char c = s.charAt(i++);
      if (c == '"') return b.toString();
      if (c != '\\') { b.append(c); continue; }
      char e = s.charAt(i++);
      switch (e) {
        case 'n': b.append('\n'); break;
        case 't': b.append('\t'); break;
        case 'r': b.append('\r'); break;
        case 'b': b.append('\b'); break;
        case 'f': b.append('\f'); break;
        case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
        default: b.append(e);
      }
    }
  }

  static String write(Object o) {
    StringBuilder b = new StringBuilder();
    write(b, o);
    return b.toString();
  }

  private static void write(StringBuilder b, Object o) {
    if (o instanceof Map) {
      b.append('{');
      boolean first = true;
      for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
        if (!first) b.append(',');
        first = false;
        quote(b, String.valueOf(e.getKey()));
        b.append(':');
        write(b, e.getValue());
      }
      b.append('}');
    } else if (o instanceof Collection) {
      b.append('[');
      boolean first = true;
      for (Object v : (Collection<?>) o) {
        if (!first) b.append(',');
        first = false;
        write(b, v);
      }
      b.append(']');
    } else if (o instanceof Double || o instanceof Float) {
      double d = ((Number) o).doubleValue();
      b.append(Double.isNaN(d) || Double.isInfinite(d) ? "0" : String.valueOf(d));
    } else if (o instanceof Number || o instanceof Boolean) {
      b.append(o);
    } else {
      quote(b, o == null ? "" : o.toString());
    }
  }

  private static void quote(StringBuilder b, String v) {
    b.append('"');
    for (int k = 0; k < v.length(); k++) {
      char c = v.charAt(k);
      switch (c) {
        case '"': b.append("\\\""); break;
        case '\\': b.append("\\\\"); break;
        case '\n': b.append("\\n"); break;
        case '\r': b.append("\\r"); break;
        case '\t': b.append("\\t"); break;
        default:
          if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
          else b.append(c);
      }
    }
    b.append('"');
  }
}
