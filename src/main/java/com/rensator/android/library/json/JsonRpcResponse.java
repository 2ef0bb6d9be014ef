package com.rensator.android.library.json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One JSON-RPC answer: either a result (a Map, a List, a String, a Double, a Boolean or null) or
 * an error.
 */
public final class JsonRpcResponse {

    public final Object id;
    public final Object result;
    public final JsonRpcError error;

    public JsonRpcResponse(Object id, Object result, JsonRpcError error) {
        this.id = id;
        this.result = result;
        this.error = error;
    }

    public Object getResult() {
        return result;
    }

    public JsonRpcError getError() {
        return error;
    }

    /**
     * Reads and writes the JSON text of the envelope. Numbers are always read as Double, objects
     * as HashMap and arrays as ArrayList, which is what the callers cast them to.
     */
    public static final class Parser {

        /**
         * Returns the answer held in body, or null when body is not a JSON object.
         */
        public Object parse(String body) {
            Object value;
            try {
                value = read(body);
            } catch (IllegalArgumentException e) {
                return null;
            }
            if (!(value instanceof Map)) return null;
            Map map = (Map) value;
            JsonRpcError error = null;
            if (map.get("error") instanceof Map) {
                Map errorMap = (Map) map.get("error");
                int code = errorMap.get("code") instanceof Number ? ((Number) errorMap.get("code")).intValue() : 0;
                Object message = errorMap.get("message");
                error = new JsonRpcError(code, message == null ? null : message.toString(), errorMap.get("data"));
            }
            return new JsonRpcResponse(map.get("id"), map.get("result"), error);
        }

        public static Object read(String text) {
            Reader reader = new Reader(text);
            Object value = reader.value();
            reader.skipSpace();
            if (reader.pos != text.length()) throw new IllegalArgumentException("Trailing text at " + reader.pos);
            return value;
        }

        public static String write(Object value) {
            StringBuilder builder = new StringBuilder();
            write(builder, value);
            return builder.toString();
        }

        private static void write(StringBuilder out, Object value) {
            if (value == null) {
                out.append("null");
            } else if (value instanceof Map) {
                out.append('{');
                boolean first = true;
                for (Object entry : ((Map) value).entrySet()) {
                    if (!first) out.append(',');
                    first = false;
                    writeString(out, String.valueOf(((Map.Entry) entry).getKey()));
                    out.append(':');
                    write(out, ((Map.Entry) entry).getValue());
                }
                out.append('}');
            } else if (value instanceof Collection || value instanceof Object[]) {
                out.append('[');
                boolean first = true;
                for (Object item : value instanceof Collection ? (Collection) value : java.util.Arrays.asList((Object[]) value)) {
                    if (!first) out.append(',');
                    first = false;
                    write(out, item);
                }
                out.append(']');
            } else if (value instanceof Boolean) {
                out.append(value);
            } else if (value instanceof Double || value instanceof Float) {
                double d = ((Number) value).doubleValue();
                if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) out.append((long) d);
                else out.append(d);
            } else if (value instanceof Number) {
                out.append(value);
            } else if (value instanceof Date) {
                writeString(out, DateText.format((Date) value));
            } else {
                writeString(out, value.toString());
            }
        }

        private static void writeString(StringBuilder out, String s) {
            out.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': out.append("\\\""); break;
                    case '\\': out.append("\\\\"); break;
                    case '\n': out.append("\\n"); break;
                    case '\r': out.append("\\r"); break;
                    case '\t': out.append("\\t"); break;
                    default:
                        if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                        else out.append(c);
                }
            }
            out.append('"');
        }

        private static final class Reader {
            final String s;
            int pos;

            Reader(String s) {
                this.s = s;
            }

            void skipSpace() {
                while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
            }

            Object value() {
                skipSpace();
                if (pos >= s.length()) throw new IllegalArgumentException("Unexpected end");
                char c = s.charAt(pos);
                if (c == '{') {
                    pos++;
                    HashMap<String, Object> map = new HashMap<>();
                    skipSpace();
                    if (peek() == '}') { pos++; return map; }
                    while (true) {
                        skipSpace();
                        if (peek() != '"') throw new IllegalArgumentException("Expected key at " + pos);
                        String key = string();
                        skipSpace();
                        expect(':');
                        map.put(key, value());
                        skipSpace();
                        if (peek() == ',') { pos++; continue; }
                        expect('}');
                        return map;
                    }
                }
                if (c == '[') {
                    pos++;
                    List<Object> list = new ArrayList<>();
                    skipSpace();
                    if (peek() == ']') { pos++; return list; }
                    while (true) {
                        list.add(value());
                        skipSpace();
                        if (peek() == ',') { pos++; continue; }
                        expect(']');
                        return list;
                    }
                }
                if (c == '"') return string();
                if (s.startsWith("true", pos)) { pos += 4; return Boolean.TRUE; }
                if (s.startsWith("false", pos)) { pos += 5; return Boolean.FALSE; }
                if (s.startsWith("null", pos)) { pos += 4; return null; }
                int start = pos;
                while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) pos++;
                if (start == pos) throw new IllegalArgumentException("Unexpected character at " + pos);
                try {
                    return Double.valueOf(s.substring(start, pos));
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Bad number at " + start);
                }
            }

            char peek() {
                if (pos >= s.length()) throw new IllegalArgumentException("Unexpected end");
                return s.charAt(pos);
            }

            void expect(char c) {
                if (peek() != c) throw new IllegalArgumentException("Expected " + c + " at " + pos);
                pos++;
            }

            String string() {
                expect('"');
                StringBuilder out = new StringBuilder();
                while (true) {
                    char c = peek();
                    pos++;
                    if (c == '"') return out.toString();
                    if (c != '\\') { out.append(c); continue; }
                    char e = peek();
                    pos++;
                    switch (e) {
                        case 'n': out.append('\n'); break;
                        case 'r': out.append('\r'); break;
                        case 't': out.append('\t'); break;
                        case 'b': out.append('\b'); break;
                        case 'f': out.append('\f'); break;
                        case 'u':
                            if (pos + 4 > s.length()) throw new IllegalArgumentException("Bad escape");
                            out.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                            pos += 4;
                            break;
                        default: out.append(e);
                    }
                }
            }
        }
    }

    /**
     * Dates travel as ISO 8601 text in UTC, for example 2024-03-01T12:00:00.000Z.
     */
    public static final class DateText {

        public static String format(Date date) {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US);
            format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            return format.format(date);
        }

        public static Date parse(String text) {
            if (text == null) return null;
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(text.indexOf('.') >= 0 ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" : "yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US);
            format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(text);
            } catch (java.text.ParseException e) {
                return null;
            }
        }
    }
}
