/*
 * Takes a status map, rejects null, and posts a TunnelTask of kind 0 to the plugin activity's UI
 * thread so the map reaches the event sink there; it returns UnitValue.INSTANCE without waiting.
 */
package app.rendavia;

import checks.NullChecks;

import core.UnitValue;

import func.Action;

import java.util.Map;

public final class MapHandler implements Action {
    public final RendaViaPlugin plugin;

    public MapHandler(RendaViaPlugin rendaViaPlugin) {
        this.plugin = rendaViaPlugin;
    }

    @Override // func.Action
    public final Object apply(Object obj) {
        Map map = (Map) obj;
        NullChecks.checkParameter(map, "map");
        this.plugin.activity.runOnUiThread(new TunnelTask(0, this.plugin, map));
        return UnitValue.INSTANCE;
    }
}
