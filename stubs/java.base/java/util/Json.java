package java.util;

/**
 * Stand-in for the device runtime's java.util.Json, which this JVM lacks: patched into java.base by
 * the build. Keeps its keys in insertion order and writes them as JSON text.
 */
public class Json {
	private final LinkedHashMap<String, String>	_values = new LinkedHashMap<>();

	public void put(String key, String value) {
		_values.put(key, quote(value));
	}

	public void put(String key, String[] values) {
		StringJoiner array = new StringJoiner(",", "[", "]");
		for (String value : values) {
			array.add(quote(value));
		}
		_values.put(key, array.toString());
	}

	public void put(String key, Json[] values) {
		StringJoiner array = new StringJoiner(",", "[", "]");
		for (Json value : values) {
			array.add(value.toString());
		}
		_values.put(key, array.toString());
	}

	public String toString() {
		StringJoiner object = new StringJoiner(",", "{", "}");
		for (Map.Entry<String, String> entry : _values.entrySet()) {
			object.add(quote(entry.getKey()) + ":" + entry.getValue());
		}
		return object.toString();
	}

	private static String quote(String text) {
		if (null == text) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if ('"' == c || '\\' == c) {
				sb.append('\\').append(c);
			}
			else if (' ' > c) {
				sb.append(String.format("\\u%04x", (int) c));
			}
			else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
