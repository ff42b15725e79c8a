/*
 * An observer registry whose notifications carry no value, only Unit.
 */
package io.tormera.sdk

internal class UnitTask(logger: Logger) : ObserverRegistry<Unit>(logger)
