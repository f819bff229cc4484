/*
 * Gson serializer that writes each Date as a JSON string primitive holding the text from
 * DateTimeUtils.formatIso8601, an ISO 8601 form.
 */
package org.quadarix.gnotes.sync.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

import org.quadarix.gnotes.util.DateTimeUtils;

class CustomDateSerializer implements JsonSerializer<Date> {

	@Override
	public JsonElement serialize(Date src, Type type, JsonSerializationContext context) {
		return new JsonPrimitive(DateTimeUtils.formatIso8601(src));
	}
}
