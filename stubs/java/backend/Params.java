// Stand-in for the Hurrah product backend, which can't be had here: request parameters from the query
// string and from a url-encoded, multipart or JSON body (the body is sniffed; headers are ignored).
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class Params {
  final Map<String, String> values = new HashMap<>();
  final Map<String, byte[]> files = new HashMap<>();

  static Params read(String rawQuery, InputStream in) throws IOException {
    Params p = new Params();
    if (rawQuery != null) p.urlEncoded(rawQuery);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    byte[] body = out.toByteArray();
    String latin = new String(body, StandardCharsets.ISO_8859_1);
    String lead = latin.trim();
    int skip = 0;
    while (latin.startsWith("\r\n", skip)) skip += 2;
    if (latin.startsWith("--", skip)) {
      p.multipart(Arrays.copyOfRange(body, skip, body.length), latin.substring(skip));
    } else if (lead.startsWith("{")) {
      Object o = Json.parse(new String(body, StandardCharsets.UTF_8).trim());
      for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
        Object v = e.getValue();
        p.values.put(String.valueOf(e.getKey()), v instanceof String ? (String) v : v == null ? "" : Json.write(v));
      }
    } else if (!lead.isEmpty()) {
      p.urlEncoded(new String(body, StandardCharsets.UTF_8).trim());
    }
    return p;
  }

  private void urlEncoded(String q) throws UnsupportedEncodingException {
    for (String pair : q.split("&")) {
      if (pair.isEmpty()) continue;
      int eq = pair.indexOf('=');
      String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
      String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
      values.put(k, v);
    }
  }

  /** multipart/form-data; the boundary is the body's first line. */
  private void multipart(byte[] body, String latin) {
    int eol = latin.indexOf("\r\n");
    if (eol < 0) return;
    String delim = "\r\n" + latin.substring(0, eol);
    int pos = eol + 2;
    while (pos < latin.length()) {
      int headEnd = latin.indexOf("\r\n\r\n", pos);
      if (headEnd < 0) break;
      int next = latin.indexOf(delim, headEnd + 4);
      if (next < 0) next = latin.length();
      String head = latin.substring(pos, headEnd);
      byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
      String name = attr(head, "name");
      if (name != null) {
        if (attr(head, "filename") != null) {
          if (data.length > 0) files.put(name, data);
        } else {
          values.put(name, new String(data, StandardCharsets.UTF_8));
        }
      }
      pos = next + delim.length();
      if (latin.startsWith("--", pos)) break;
      pos += 2; // CRLF after the delimiter
    }
  }

  private static String attr(String head, String key) {
    for (String line : head.split("\r\n")) {
      if (!line.toLowerCase().startsWith("content-disposition")) continue;
      for (String part : line.split(";")) {
        part = part.trim();
        if (part.startsWith(key + "=")) {
          String v = part.substring(key.length() + 1);
          return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
        }
      }
    }
    return null;
  }

  boolean has(String k) { return values.containsKey(k); }

  String str(String k) {
    String v = values.get(k);
    return v == null ? "" : v;
  }

  /** A parameter that must be present and not blank. */
  String req(String k) {
    String v = str(k).trim();
    if (v.isEmpty()) throw new Backend.Refused(400, "Missing parameter: " + k);
    return v;
  }
}
