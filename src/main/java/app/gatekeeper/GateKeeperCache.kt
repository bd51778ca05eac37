/*
 * Caches gate keeper flags for each app id in concurrent maps, keyed within each app by flag name.
 */
package app.gatekeeper

import java.util.concurrent.ConcurrentHashMap

class GateKeeperCache() {

    private val gateKeepersByApp = ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>>()

    /**
     * Returns a new list copy. It returns null when nothing was set for the app id, and an empty
     * list when an empty list was set.
     */
    fun getGateKeepers(appId:String):List<GateKeeper>?{
        val gateKeeperMap = gateKeepersByApp.get(appId);

        return if(gateKeeperMap != null){
            val gateKeepers = ArrayList<GateKeeper>(gateKeeperMap.size)
            for (entry in gateKeeperMap) {
                gateKeepers.add(entry.value)
            }
            gateKeepers
        } else null
    }

    fun setGateKeepers(appId:String,gateKeeperList:List<GateKeeper>){

        // A new map replaces the app's old map as a whole. With duplicate names, the last entry in
        // the list wins.
        val gateKeeperMap = ConcurrentHashMap<String, GateKeeper>()

        for (it in gateKeeperList){
            gateKeeperMap.put(it.name,it)
        }
        gateKeepersByApp[appId] = gateKeeperMap
    }





}
