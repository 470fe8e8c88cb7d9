// Stand-in for the Expo modules runtime's records (expo-modules-core): a Record's @Field
// properties are filled from a JS object, converting each value into the property's type.
package expo.modules.kotlin.records

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

interface Record

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Field

/** Converts a JS value (map, list, number, string, boolean, null) into [type]. */
fun fromJs(value: Any?, type: Type): Any? {
  if (value == null) return null
  if (type is WildcardType) return fromJs(value, type.upperBounds[0])
  val raw = (if (type is ParameterizedType) type.rawType else type) as Class<*>
  return when {
    Record::class.java.isAssignableFrom(raw) -> {
      val js = value as Map<*, *>
      raw.getDeclaredConstructor().newInstance().also { record ->
        raw.declaredFields.filter { it.isAnnotationPresent(Field::class.java) && js.containsKey(it.name) }.forEach {
          it.isAccessible = true
          it.set(record, fromJs(js[it.name], it.genericType))
        }
      }
    }
    List::class.java.isAssignableFrom(raw) ->
      (value as List<*>).map { fromJs(it, (type as ParameterizedType).actualTypeArguments[0]) }
    raw == Double::class.javaObjectType || raw == Double::class.javaPrimitiveType -> (value as Number).toDouble()
    raw == Int::class.javaObjectType || raw == Int::class.javaPrimitiveType -> (value as Number).toInt()
    else -> value
  }
}
