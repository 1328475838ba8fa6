/*
 * Implements SharedPreferences on top of a content provider at PROVIDER_URI, where each row holds
 * a key, a numeric type code and the value as text. A read queries one row by key and turns the
 * text back into a boxed value with parseValue, and each typed getter accepts it only if its class
 * matches exactly. Writes gather in a ProviderEditor and reach the provider only on commit or
 * apply, in the order clear, deletions, then updates or inserts. The type codes 1 to 6 (Integer,
 * Long, String, Boolean, Float, Double) must agree between parseValue and commit.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ProviderSharedPreferences implements SharedPreferences
{
    public static final Uri PROVIDER_URI = Uri.parse("content://com.tencent.mm.sdk.plugin.provider/sharedpref");
    /**
     * Sets the columns requested from the provider; they are looked up by name, so their order is
     * not relied on.
     */
    public final String[] projection = {"_id", "key", "type", "value"};
    /**
     * Filled only by getAll, which returns this same map each time.
     */
    public final HashMap<String, Object> cache = new HashMap();
    public final ContentResolver resolver;
    public ProviderEditor pendingEditor = null;

    public ProviderSharedPreferences(Context context)
    {
        this.resolver = context.getContentResolver();
    }

    /**
     * Turns a stored code and string back into a value: code 1 with "42" gives Integer 42. An
     * unknown code, a null string, or text that does not parse (code 1 with "4.2") gives null.
     * Code 4 never fails, since Boolean.valueOf yields false for any text other than "true" in any
     * case.
     */
    public static Object parseValue(int type, String valueString)
    {
        switch (type)
        {
            default:
                return null;
            case 1:
                try
                {
                    return Integer.valueOf(valueString);
                }
                catch (Exception e)
                {
                    return null;
                }
            case 2:
                try
                {
                    return Long.valueOf(valueString);
                }
                catch (Exception e)
                {
                    return null;
                }
            case 3:
                try
                {
                    return valueString;
                }
                catch (Exception e)
                {
                    return null;
                }
            case 4:
                try
                {
                    return Boolean.valueOf(valueString);
                }
                catch (Exception e)
                {
                    return null;
                }
            case 5:
                try
                {
                    return Float.valueOf(valueString);
                }
                catch (Exception e)
                {
                    return null;
                }
            case 6:
                try
                {
                    return Double.valueOf(valueString);
                }
                catch (Exception e)
                {
                    return null;
                }
        }
    }

    public final Object queryValue(String key)
    {
        try
        {

            // Matches the key through a bound argument; if several rows share the key, only the
            // first is read.
            Cursor cursor = this.resolver.query(PROVIDER_URI, projection, "key = ?", new String[]{key}, null);
            if (cursor == null)
            {
                return null;
            }
            int typeColumnIndex = cursor.getColumnIndex("type");
            int valueColumnIndex = cursor.getColumnIndex("value");
            Object value = null;
            if (cursor.moveToFirst())
            {
                int type = cursor.getInt(typeColumnIndex);
                String valueString = cursor.getString(valueColumnIndex);
                value = parseValue(type, valueString);
            }
            cursor.close();
            return value;
        }
        catch (Exception e)
        {
        }
        // Any exception from the query or the cursor ends here as null, the same result as a
        // missing key.
        return null;
    }

    @Override
    public boolean contains(String key)
    {
        // A stored value whose text fails to parse also comes back null, so such a key reports as
        // absent.
        return queryValue(key) != null;
    }

    @Override
    public SharedPreferences.Editor edit()
    {
        // One editor is shared per instance; commit empties it, so each edit() starts clean.
        if (this.pendingEditor == null) {
            this.pendingEditor = new ProviderEditor(this.resolver);
        }
        return this.pendingEditor;
    }

    @Override
    public Map<String, ?> getAll()
    {
        try
        {
            // Reads every row; a later row with the same key overwrites an earlier one in cache.
            Cursor cursor = this.resolver.query(PROVIDER_URI, this.projection, null, null, null);
            if (cursor == null) {
                return null;
            }
            int keyColumnIndex = cursor.getColumnIndex("key");
            int typeColumnIndex = cursor.getColumnIndex("type");
            int valueColumnIndex = cursor.getColumnIndex("value");
            while (cursor.moveToNext())
            {
                String key = cursor.getString(keyColumnIndex);
                int type = cursor.getInt(typeColumnIndex);
                String valueString = cursor.getString(valueColumnIndex);
                Object value = parseValue(type, valueString);
                this.cache.put(key, value);
            }
            cursor.close();
            return this.cache;
        }
        catch (Exception e) {}
        // If reading fails partway, the rows read so far stay in cache and are returned.
        return this.cache;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue)
    {
        Object value = queryValue(key);
        // The class must match exactly: a value written with putInt comes back as Integer, so
        // getLong on that key returns defValue.
        if ((value != null) && ((value instanceof Boolean))) {
            return ((Boolean)value).booleanValue();
        }
        return defValue;
    }

    @Override
    public float getFloat(String key, float defValue)
    {
        Object value = queryValue(key);
        // A value stored with code 6 parses as Double, not Float, so it also falls to defValue
        // here.
        if ((value != null) && ((value instanceof Float))) {
            return ((Float)value).floatValue();
        }
        return defValue;
    }

    @Override
    public int getInt(String key, int defValue)
    {
        Object value = queryValue(key);
        if ((value != null) && ((value instanceof Integer))) {
            return ((Integer)value).intValue();
        }
        return defValue;
    }

    @Override
    public long getLong(String key, long defValue)
    {
        Object value = queryValue(key);
        if ((value != null) && ((value instanceof Long))) {
            return ((Long)value).longValue();
        }
        return defValue;
    }

    @Override
    public String getString(String key, String defValue)
    {
        Object value = queryValue(key);
        if ((value != null) && ((value instanceof String))) {
            return (String)value;
        }
        return defValue;
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValues)
    {
        return null;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
    {
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
    {
    }

    /**
     * Buffers changes until commit. The put methods and remove keep pending and removedKeys
     * disjoint, so a key is never both written and deleted in one commit.
     */
    public static class ProviderEditor implements SharedPreferences.Editor
    {
        public ContentResolver resolver;
        public Map<String, Object> pending = new HashMap<String, Object>();
        public Set<String> removedKeys = new HashSet<String>();
        /**
         * Set by clear and acted on at the start of the next commit.
         */
        public boolean clearRequested = false;

        public ProviderEditor(ContentResolver resolver)
        {
            this.resolver = resolver;
        }

        @Override
        public void apply()
        {
            // Runs the full commit synchronously on the calling thread.
            commit();
        }

        @Override
        public SharedPreferences.Editor clear()
        {
            this.clearRequested = true;
            return this;
        }

        /**
         * Commit runs the clear first, then key deletions, then writes, and empties pending and
         * removedKeys. A key with no row yet is inserted. Returns true regardless of the outcome.
         */
        @Override
        public boolean commit()
        {
            // values is reused for every entry. Each entry overwrites "key", "type" and "value"
            // before its write, so nothing leaks between keys.
            ContentValues values = new ContentValues();
            if (this.clearRequested)
            {
                // Clearing first lets puts made in the same batch survive, since they are written
                // afterwards.
                this.resolver.delete(ProviderSharedPreferences.PROVIDER_URI, null, null);
                this.clearRequested = false;
            }
            Iterator<String> removedIterator = this.removedKeys.iterator();
            while (removedIterator.hasNext())
            {
                String key = removedIterator.next();
                // Each removed key is deleted by its own call.
                this.resolver.delete(ProviderSharedPreferences.PROVIDER_URI, "key = ?", new String[] { key });
            }
            Iterator<Map.Entry<String, Object>> pendingIterator = this.pending.entrySet().iterator();
            while (pendingIterator.hasNext())
            {
                Map.Entry<String, Object> entry = pendingIterator.next();
                Object value = entry.getValue();
                int type;
                // The code chosen here is the one parseValue reads back: Float 1.5f gets code 5
                // and text "1.5", which Float.valueOf restores.
                if (value != null)
                {
                    if ((value instanceof Integer)) {
                        type = 1;
                    } else if ((value instanceof Long)) {
                        type = 2;
                    } else if ((value instanceof String)) {
                        type = 3;
                    } else if ((value instanceof Boolean)) {
                        type = 4;
                    } else if ((value instanceof Float)) {
                        type = 5;
                    } else if ((value instanceof Double)) {
                        type = 6;
                    } else {
                        type = 0;
                    }
                }
                else {
                    // A null value gets code 0 and is skipped below. So putString(key, null)
                    // writes nothing, and because the put took the key out of removedKeys, it
                    // deletes nothing either.
                    type = 0;
                }
                boolean hasUpdate = false;
                if (type != 0)
                {
                    values.put("key", entry.getKey());
                    values.put("type", Integer.valueOf(type));
                    values.put("value", value.toString());
                    hasUpdate = true;
                }
                if (hasUpdate) {
                    // update returns the number of rows changed, and zero falls through to the
                    // insert.
                    if (this.resolver.update(ProviderSharedPreferences.PROVIDER_URI, values, "key = ?", new String[] { entry.getKey() }) == 0) {
                        this.resolver.insert(ProviderSharedPreferences.PROVIDER_URI, values);
                    }
                }
            }
            // Emptying both collections lets the shared editor start the next batch clean; a
            // provider call that throws before this point leaves them filled.
            this.pending.clear();
            this.removedKeys.clear();
            return true;
        }

        @Override
        public SharedPreferences.Editor putBoolean(String key, boolean value)
        {
            this.pending.put(key, Boolean.valueOf(value));
            // A later put cancels an earlier remove of the same key, and a later remove cancels
            // the put.
            this.removedKeys.remove(key);
            return this;
        }

        @Override
        public SharedPreferences.Editor putFloat(String key, float value)
        {
            this.pending.put(key, Float.valueOf(value));
            this.removedKeys.remove(key);
            return this;
        }

        @Override
        public SharedPreferences.Editor putInt(String key, int value)
        {
            this.pending.put(key, Integer.valueOf(value));
            this.removedKeys.remove(key);
            return this;
        }

        @Override
        public SharedPreferences.Editor putLong(String key, long value)
        {
            this.pending.put(key, Long.valueOf(value));
            this.removedKeys.remove(key);
            return this;
        }

        @Override
        public SharedPreferences.Editor putString(String key, String value)
        {
            this.pending.put(key, value);
            this.removedKeys.remove(key);
            return this;
        }

        @Override
        public SharedPreferences.Editor putStringSet(String key, Set<String> values)
        {
            return null;
        }

        @Override
        public SharedPreferences.Editor remove(String key)
        {
            // Dropping the pending put keeps the delete from being undone by a write in the same
            // commit.
            this.pending.remove(key);
            this.removedKeys.add(key);
            return this;
        }
    }
}
