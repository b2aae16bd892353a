package ma.krilih.app.data.network

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

// Reads a user that may be sent either as a bare id string or as a full object.
class FlexibleUserJsonAdapter {
    @FromJson
    fun fromJson(reader: JsonReader, delegate: JsonAdapter<UserDto>): UserDto? {
        // Tokens are checked before any read, so each branch consumes exactly one value and the
        // reader stays aligned.
        return when (reader.peek()) {
            JsonReader.Token.NULL -> reader.nextNull()
            JsonReader.Token.STRING -> UserDto(id = reader.nextString())
            JsonReader.Token.BEGIN_OBJECT -> delegate.fromJson(reader)
            else -> {
                // Numbers, booleans and arrays are skipped rather than failing the whole parse,
                // yielding null.
                reader.skipValue()
                null
            }
        }
    }

    @ToJson
    fun toJson(writer: JsonWriter, value: UserDto?, delegate: JsonAdapter<UserDto>) {
        // Writing always emits the full object form, never the bare id.
        delegate.toJson(writer, value)
    }
}
