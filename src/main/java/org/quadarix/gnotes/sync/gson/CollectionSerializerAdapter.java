/*
 * Gson serializer that builds a JSON array by serializing each element through the context, so
 * element types use their own registered adapters.
 */
package org.quadarix.gnotes.sync.gson;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Collection;

class CollectionSerializerAdapter implements JsonSerializer<Collection<?>> {
	@Override
	public JsonElement serialize(Collection<?> src, Type typeOfSrc, JsonSerializationContext context) {
		JsonArray root = null;
		// A null or empty collection yields null rather than an empty array.
		if (src != null && !src.isEmpty()) {
			root = new JsonArray();
			for (Object o : src) {
				root.add(context.serialize(o));
			}
		}
		return root;
	}
}
