// Stand-in for Minecraft's NBTTagCompound: named values kept on an entity or an item stack.
package net.minecraft.nbt;

import java.util.Map;
import java.util.TreeMap;

public class NBTTagCompound {
    private final Map<String, Object> tags = new TreeMap<String, Object>();

    public void setBoolean(String key, boolean value) {
        tags.put(key, value);
    }

    public boolean getBoolean(String key) {
        Object v = tags.get(key);
        return v instanceof Boolean && (Boolean) v;
    }

    public void setDouble(String key, double value) {
        tags.put(key, value);
    }

    public double getDouble(String key) {
        Object v = tags.get(key);
        // This stub reads only a stored double, while Minecraft converts any number stored under
        // the key.
        return v instanceof Double ? (Double) v : 0.0D;
    }

    public void setString(String key, String value) {
        tags.put(key, value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagCompound && tags.equals(((NBTTagCompound) o).tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return tags.toString();
    }
}
