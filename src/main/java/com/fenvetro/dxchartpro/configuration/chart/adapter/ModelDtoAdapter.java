/*
 * Gson adapter that picks the concrete DTO class through AdapterConstant.map. Reading keys on the
 * JSON's className value and writing keys on the object's runtime simple class name, and both fail
 * through AdapterValidator on an unknown name.
 */
package com.fenvetro.dxchartpro.configuration.chart.adapter;

import com.fenvetro.dxchartpro.configuration.chart.adapter.util.AdapterConstant;
import com.fenvetro.dxchartpro.configuration.chart.adapter.util.AdapterValidator;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ModelDtoAdapter<D> implements JsonSerializer<D>, JsonDeserializer<D> {

    @Override
    public D deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
        // The element must be a JSON object, and a className of "TrendLineModelDto", for example,
        // selects TrendLineModelDto.class before Gson binds the fields.
        String elementType = jsonElement.getAsJsonObject().get(AdapterConstant.OBJECT_CLASS_NAME).getAsString();
        Class modelType = AdapterConstant.map.get(elementType);
        AdapterValidator.validateType(modelType, elementType);
        return context.deserialize(jsonElement, modelType);
    }

    @Override
    public JsonElement serialize(D dto, Type type, JsonSerializationContext context) {
        if (dto == null) return null;
        // Splitting a fully qualified name such as a.b.TrendLineModelDto on dots leaves
        // TrendLineModelDto as the last part, which is the lookup key.
        String[] split = dto.getClass().getName().split("\\.");
        Class modelType = AdapterConstant.map.get(split[split.length - 1]);
        AdapterValidator.validateType(modelType, dto);
        return context.serialize(dto, modelType);
    }
}
