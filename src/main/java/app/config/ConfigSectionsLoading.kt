/*
 * An Int defaultSection and sectionTiers, a list of Int lists; data-class equality compares both.
 */
package app.config

data class ConfigSectionsLoading(val defaultSection: Int, val sectionTiers: List<List<Int>>)
