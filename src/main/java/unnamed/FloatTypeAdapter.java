/*
 * Gson adapter that reads JSON numbers as Float and writes numbers while rejecting NaN and
 * infinite values; null passes through both ways.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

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
         // The double is narrowed to float, so 0.1 reads as the nearest float, not the exact
         // double.
         return Float.valueOf((float)in.nextDouble());
      }
   }

   @Override
   public void write(JsonWriter out, Number value) throws IOException {
      if(value == null) {
         out.nullValue();
      } else {
         // The check runs on the float value, so a finite double such as 1e300 becomes infinite
         // and is rejected.
         float f = value.floatValue();
         if (Float.isNaN(f) || Float.isInfinite(f)) {
            throw new IllegalArgumentException(f + " is not a valid double value as per JSON specification.");
         }
         // The original Number is written, not the float, so a Double keeps its full precision in
         // the output.
         out.value(value);
      }
   }
}
