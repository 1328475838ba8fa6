package unnamed;

import java.io.IOException;

public class FloatTypeAdapter extends TypeAdapter<Number> {
   public FloatTypeAdapter(Gson gson) {
      super();
   }

   @Override
   public Number read(JsonReader in) throws IOException {
      if(in.peek() == JsonToken.NULL) {
         in.nextNull();
         return null;
      } else {
         // Reads a double and narrows it to float. Values beyond float range become infinity.
         return Float.valueOf((float)in.nextDouble());
      }
   }

   @Override
   public void write(JsonWriter out, Number value) throws IOException {
      if(value == null) {
         out.nullValue();
      } else {
         // Rejects NaN and infinity after narrowing, so a double too large for float fails here.
         Gson.checkValidFloatingPoint(value.floatValue());
         // Writes the original Number, not the narrowed float.
         out.value(value);
      }
   }
}
