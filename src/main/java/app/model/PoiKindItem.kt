package app.model

import kr.co.citus.engine.struct.NDB_KIND_INFO

/** A POI kind from the engine's kind tree, by its code. */
class PoiKindItem(info: NDB_KIND_INFO) {
    val kind_code: Int = info.kind_code
}
