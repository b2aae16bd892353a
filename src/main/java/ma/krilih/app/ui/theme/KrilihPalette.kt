/*
 * Holds the app's fixed colors as opaque ARGB values, with alpha byte FF, in one object.
 * Lower-case getters return the same Color values under other names.
 */
package ma.krilih.app.ui.theme

import androidx.compose.ui.graphics.Color

object KrilihPalette {
    val Green = Color(0xFF16A34A)
    val GreenDark = Color(0xFF087F3F)
    val GreenDeep = Color(0xFF065F2E)
    val Orange = Color(0xFFF97316)
    val OrangeDark = Color(0xFFEA580C)
    val OrangeLight = Color(0xFFFB923C)
    val Text = Color(0xFF17211B)
    val Soft = Color(0xFF64748B)
    val Muted = Color(0xFF94A3B8)
    val BackgroundTop = Color(0xFFF7FAF8)
    val BackgroundBottom = Color(0xFFF2F6F3)
    val Card = Color.White
    val Border = Color(0xFFDDE6DF)
    val GreenSoft = Color(0xFFECFDF3)
    val OrangeSoft = Color(0xFFFFF7ED)

    // Lower-case names that the screens read.
    @get:JvmName("greenAlias") val green get() = Green
    /**
     * Without JvmName, each alias getter would compile to the same JVM method name as its
     * capitalized property, for example getGreen, and the two would clash.
     */
    @get:JvmName("greenDarkAlias") val greenDark get() = GreenDark
    @get:JvmName("greenSoftAlias") val greenSoft get() = GreenSoft
    @get:JvmName("orangeAlias") val orange get() = Orange
    @get:JvmName("orangeSoftAlias") val orangeSoft get() = OrangeSoft
    @get:JvmName("textAlias") val text get() = Text
    /**
     * Both ink and text return Text, and midnight returns GreenDeep.
     */
    @get:JvmName("inkAlias") val ink get() = Text
    @get:JvmName("midnightAlias") val midnight get() = GreenDeep
    @get:JvmName("softAlias") val soft get() = Soft
    @get:JvmName("borderAlias") val border get() = Border
    @get:JvmName("backgroundBottomAlias") val backgroundBottom get() = BackgroundBottom
}
