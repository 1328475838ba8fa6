/*
 * Binds one reflected field to Gson's reader and writer. write reads the field from the target and
 * hands the value to an adapter, read decodes a value and stores it into the field, and isWritten
 * decides whether the field is emitted. Field access failures reach the caller as
 * IllegalAccessException.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;

public class ReflectiveFieldBinding extends ReflectiveTypeAdapterFactory.BoundField {
	public final boolean allowNull;
	public final boolean useAdapter;
	public final TypeAdapter typeAdapter;
	public final Field field;
	public final TypeToken fieldType;
	public final Gson gson;

	public ReflectiveFieldBinding(ReflectiveTypeAdapterFactory factory, String name, boolean serialized, boolean deserialized, Field field, boolean useAdapter, TypeAdapter typeAdapter, Gson gson, TypeToken fieldType, boolean allowNull) {
		super(name, serialized, deserialized);
		this.field = field;
		this.useAdapter = useAdapter;
		this.typeAdapter = typeAdapter;
		this.gson = gson;
		this.fieldType = fieldType;
		this.allowNull = allowNull;
	}

	@Override
	public void write(JsonWriter writer, Object target) throws IOException, IllegalAccessException {
		Object fieldValue = this.field.get(target);
		// When useAdapter is false, the adapter is wrapped with gson and the field's declared
		// type, and a new wrapper is built on every write.
		TypeAdapter adapter = this.useAdapter
			? this.typeAdapter
			: new TypeAdapterRuntimeTypeWrapper(this.gson, this.typeAdapter, this.fieldType.getType());
		adapter.write(writer, fieldValue);
	}

	@Override
	public void read(JsonReader reader, Object target) throws IOException, IllegalAccessException {
		Object fieldValue = this.typeAdapter.read(reader);
		// A null result is stored only when allowNull is false; otherwise the field keeps its
		// prior value.
		if (fieldValue != null || !allowNull) {
			this.field.set(target, fieldValue);
		}
	}

	@Override
	public boolean isWritten(Object target) throws IllegalAccessException {
		// A field not marked serialized is never written.
		if (!this.serialized) {
			return false;
		}
		return this.field.get(target) != target;
	}
}
