package json.typeinfo;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.json.Json;

/**
 * A value and structure reader (Decoder, CompositeDecoder) that also exposes its Json.
 */
public interface TypeInfoProvider extends Decoder, CompositeDecoder {
    Json getJson();
}
