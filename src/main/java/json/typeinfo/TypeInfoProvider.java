package json.typeinfo;

import codec.StructureReader;
import codec.ValueReader;

/**
 * A value and structure reader that also exposes its TypeInfo.
 */
public interface TypeInfoProvider extends ValueReader, StructureReader {
    TypeInfo getTypeInfo();
}
