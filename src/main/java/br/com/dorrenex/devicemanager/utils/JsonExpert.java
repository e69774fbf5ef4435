/*
 * Wraps an org.json object or array and reads typed values from it, turning missing keys and
 * conversion failures into null, or false for booleans, instead of exceptions. Key getters work on
 * the object form, while getItem and length work on the array form; nested objects and arrays come
 * back wrapped in new instances. Static helpers encode values and dates as text and parse
 * date-times back.
 */
package br.com.dorrenex.devicemanager.utils;

import br.com.solbenia.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonExpert {

    /**
     * Each constructor sets only one of jObj and jArray; the other stays null.
     */
    private JSONObject jObj = null;
    private JSONArray jArray = null;

    public JsonExpert(JSONObject obj) {
        jObj = obj;
    }

    public JsonExpert(String data) throws Exception {
        // The choice rests only on the first character, with no whitespace trimmed; parse errors
        // propagate to the caller.
        if (data.startsWith("[")) {
            this.jArray = new JSONArray(data);
        } else {
            jObj = new JSONObject(data);
        }
    }

    public JsonExpert(JSONArray array) {
        this.jArray = array;
    }

    public Double getDouble(String key) {
        if (!jObj.has(key)) return null;
        Double result;
        try {
            result = jObj.getDouble(key);
        } catch (JSONException e) {
            result = null;
        }
        return result;
    }

    public boolean has(String key) {
        return jObj.has(key);
    }

    public boolean isEmpty(String name) {
        return (!jObj.has(name) || StringUtils.isEmpty(getString(name)));
    }

    public String getString(String key) {
        if (!jObj.has(key)) return null;
        String result;
        try {
            result = jObj.getString(key);
            // Text equal to "null" and empty text both come back as null, matching a missing key.
            if (result.equals("null") || result.isEmpty()) result = null;
        } catch (JSONException ignored) {
            result = null;
        }
        return result;
    }

    public Integer getInt(String key) {
        if (!jObj.has(key)) return null;
        Integer result;
        try {
            result = jObj.getInt(key);
        } catch (JSONException e) {
            result = null;
        }
        return result;
    }

    public Long getLong(String key) {
        if (!jObj.has(key)) return null;
        Long result;
        try {
            result = jObj.getLong(key);
        } catch (JSONException e) {
            result = null;
        }
        return result;
    }

    public boolean getBoolean(String key) {
        if (!jObj.has(key)) return false;
        boolean result;
        try {
            // Accepts JSON booleans; when that fails, a numeric value counts as true only when it
            // is 1, so 1 gives true, 0 or 2 give false, and anything unreadable gives false.
            result = jObj.getBoolean(key);
        } catch (Exception e) {
            try {
                result = jObj.getInt(key) == 1;
            } catch (JSONException e1) {
                result = false;
            }
        }
        return result;
    }

    public Date getDate(String key) {
        if (!jObj.has(key)) return null;
        try {
            // Parsed with the storage patterns of DateTimeUtils, chosen by text length, not with
            // the 'T' pattern that encodeDateTime writes.
            return DateTimeUtils.dateFromString(jObj.getString(key));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encode(Object obj) {
        if (obj == null) return null;
        if (obj instanceof Date) return encodeDateTime((Date) obj);
        // Numbers of any boxed type are formatted through their double value.
        if (obj instanceof Number) return encode(((Number) obj).doubleValue());
        if (obj instanceof String[]) {
            String[] array = (String[]) obj;
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            for (String str : array) {
                // Only the opening "[" is present before the first element, so commas go only
                // between elements; backslashes are escaped before quotes so the added escapes are
                // not doubled, and a null element becomes the quoted text "null".
                if (sb.length() > 1) sb.append(",");
                sb.append("\"").append(String.valueOf(str).replace("\\", "\\\\").replace("\"", "\\\"")).append("\"");
            }
            return sb.append("]").toString();
        }
        return String.valueOf(obj);
    }

    public static String encode(double d) {
        long l = (long) d;
        // Whole values print without a fraction, e.g. 3.0 gives "3", while others use %f with six
        // decimals, e.g. 2.5 gives "2.500000".
        if (d == l) return String.format(Locale.US, "%d", l);
        return String.format(Locale.US, "%f", d);
    }

    public static String encodeDate(Date date) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            return sdf.format(date);
        } catch (Exception ex) {
            return null;
        }
    }

    public static String encodeDateTime(Date date) {
        if (date == null) return null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            return sdf.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static Date parseDateTime(String str) {
        if (str == null || "".equals(str)) return null;

        Date result = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            result = sdf.parse(str);
        } catch (Exception ex) {
            ex.printStackTrace();

            // Fall back to a value given as epoch milliseconds
            try {
                long longValue = Long.valueOf(str);
                // Zero is treated as no value, so "0" leaves the result null; "1000" gives a Date
                // 1000 ms after the epoch.
                if (longValue != 0) {
                    result = new Date(longValue);
                }
            } catch (Exception ex2) {
                result = null;
            }
        }
        return result;
    }

    public JsonExpert getObject(String key) {
        if (!jObj.has(key)) return null;
        JsonExpert result;
        try {
            result = new JsonExpert(jObj.getJSONObject(key));
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Works on the array form; an index out of range or an element that is not an object gives
     * null.
     */
    public JsonExpert getItem(int i) {
        JsonExpert result;
        try {
            result = new JsonExpert(jArray.getJSONObject(i));
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    public JsonExpert getArray(String key) {
        if (!jObj.has(key)) return null;
        JsonExpert result;
        try {
            result = new JsonExpert(jObj.getJSONArray(key));
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    public int length() {
        return jArray.length();
    }
}
