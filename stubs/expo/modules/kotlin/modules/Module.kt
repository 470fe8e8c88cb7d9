// Stand-in for the Expo modules runtime (expo-modules-core), which no registry serves as a JVM
// library: the module API that DraviriaCarModule calls, and what the runtime does for its caller
// (run OnCreate / OnDestroy, call a function by name with JS values, hand on the events sent).
package expo.modules.kotlin.modules

import expo.modules.kotlin.records.fromJs

abstract class Module {
  /** Receives every event that the module sends: its name and body. */
  var eventListener: ((String, Map<String, Any?>) -> Unit)? = null
  private val data by lazy { definition() }

  abstract fun definition(): ModuleDefinitionData

  fun sendEvent(name: String, body: Map<String, Any?>) {
    require(name in data.events) { "$name is not among the module's Events" }
    eventListener?.invoke(name, body)
  }

  fun create() { data.onCreate?.invoke() }

  fun destroy() { data.onDestroy?.invoke() }

  /**
   * Calls the function [name] with JS values (maps, lists, numbers, strings, booleans, null);
   * a function that returns Unit gives JS null.
   */
  fun call(name: String, vararg args: Any?): Any? =
    (data.functions[name] ?: throw IllegalArgumentException("${data.name} has no function $name"))(args.toList())
      .takeUnless { it == Unit }
}

class ModuleDefinitionData(
  val name: String,
  val events: Set<String>,
  val onCreate: (() -> Unit)?,
  val onDestroy: (() -> Unit)?,
  val functions: Map<String, (List<Any?>) -> Any?>,
)

fun interface OneArgFunction<T> {
  fun invoke(arg: T): Any?
}

class ModuleDefinitionBuilder {
  private var name = ""
  private val events = mutableSetOf<String>()
  private var onCreate: (() -> Unit)? = null
  private var onDestroy: (() -> Unit)? = null
  @PublishedApi internal val functions = mutableMapOf<String, (List<Any?>) -> Any?>()

  fun Name(name: String) { this.name = name }

  fun Events(vararg names: String) { events += names }

  fun OnCreate(body: () -> Unit) { onCreate = body }

  fun OnDestroy(body: () -> Unit) { onDestroy = body }

  fun Function(name: String, body: () -> Any?) { functions[name] = { body() } }

  /** The JS argument is converted into [T], a Record filled through its @Field properties. */
  inline fun <reified T> Function(name: String, body: OneArgFunction<T>) {
    functions[name] = { args -> body.invoke(fromJs(args.firstOrNull(), T::class.java) as T) }
  }

  fun build() = ModuleDefinitionData(name, events, onCreate, onDestroy, functions)
}

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder().apply(block).build()
