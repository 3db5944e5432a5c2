package downloadsource

import app.oblanex.AssetPackController

/**
 * Makes the controller that downloads one set of asset packs, named by pack name.
 */
interface AssetPackFactory {
    fun create(packs: List<String>): AssetPackController
}
