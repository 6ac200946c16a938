// Stand-in for Play Framework 2.1's play.libs.Json, over codehaus Jackson.
package play.libs;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class Json {

	private static final ObjectMapper mapper = new ObjectMapper();

	public static JsonNode toJson(Object data) {
		return mapper.valueToTree(data);
	}

	public static <A> A fromJson(JsonNode json, Class<A> clazz) {
		try {
			return mapper.treeToValue(json, clazz);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static JsonNode parse(String src) {
		try {
			return mapper.readTree(src);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
