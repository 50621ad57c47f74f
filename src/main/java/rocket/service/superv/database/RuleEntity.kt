/*
 * Mutable rule row; enabled is set apart from the constructor when rows are read back.
 */
package rocket.service.superv.database

class RuleEntity(
    var id: Long = 0,
    var name: String = "",
    var actionInt: Long = 0,
    var packages: Set<String> = emptySet(),
    var domains: String = "",
    var ip: String = "",
) {
    var enabled = false
}
