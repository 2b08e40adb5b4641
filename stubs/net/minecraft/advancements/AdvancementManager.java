// Stand-in for Minecraft's AdvancementManager: reads assets/<ns>/advancements/<path>.json from the class path.
package net.minecraft.advancements;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.util.ResourceLocation;

/**
 * Reads one advancement file from the class path on first request, keeps only its title and
 * criterion names, and caches the result, a null for a missing file included; Minecraft's manager
 * loads every advancement up front and keeps far more of each.
 */
public class AdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new HashMap<ResourceLocation, Advancement>();

    /** Null when there is no such file. */
    public Advancement getAdvancement(ResourceLocation id) {
        if (advancements.containsKey(id)) return advancements.get(id);
        Advancement advancement = null;
        String file = "/assets/" + id.getResourceDomain() + "/advancements/" + id.getResourcePath() + ".json";
        try (InputStream in = AdvancementManager.class.getResourceAsStream(file)) {
            if (in != null) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonElement title = json.getAsJsonObject("display").get("title");
                advancement = new Advancement(title.isJsonObject() ? title.getAsJsonObject().get("text").getAsString() : title.getAsString(),
                        json.getAsJsonObject("criteria").keySet());
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad advancement " + file, e);
        }
        advancements.put(id, advancement);
        return advancement;
    }
}
