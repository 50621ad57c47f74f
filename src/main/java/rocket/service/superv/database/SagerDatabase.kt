/*
 * Opens sager.db through SQLiteOpenHelper and creates the proxy and rules tables. ProxyDao and
 * RulesDao read rows into entities by column position and write them back by column name, and both
 * fetch writableDatabase on each access. Replacing a group's proxies runs in one transaction, so a
 * failure part way leaves the old rows in place.
 */
package rocket.service.superv.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import rocket.service.superv.SagerNet

/**
 * The object is built on first access, which needs SagerNet.application to be set already.
 */
object SagerDatabase : SQLiteOpenHelper(SagerNet.appContext(), "sager.db", null, 1) {
    val proxyDao = ProxyDao()
    private val rulesDao = RulesDao()
    fun rulesDao(): RulesDao = rulesDao

    // Column order matches the constructors' parameter order; the cursor readers rely on it.
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE proxy (id INTEGER PRIMARY KEY, groupId INTEGER, name TEXT, country TEXT, highSpeed INTEGER," +
            " latencyLevel INTEGER, testState INTEGER, pingMillis INTEGER, errorMessage TEXT, address TEXT, port INTEGER, authType INTEGER)")
        db.execSQL("CREATE TABLE rules (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, actionInt INTEGER, packages TEXT," +
            " domains TEXT, ip TEXT, enabled INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}

class ProxyDao {
    private val db get() = SagerDatabase.writableDatabase

    /**
     * Rows come back ordered by id, and use closes the cursor even when reading fails.
     */
    internal fun query(where: String, arg: Long): List<ProxyEntity> =
        db.query("proxy", null, where, arrayOf(arg.toString()), null, null, "id").use { c ->
            generateSequence { if (c.moveToNext()) c.toProxy() else null }.toList()
        }

    /**
     * first throws NoSuchElementException when no row has that id, while ProfileStore.findById
     * gives null.
     */
    fun getById(id: Long): ProxyEntity = query("id = ?", id).first()
    fun getByGroup(groupId: Long): List<ProxyEntity> = query("groupId = ?", groupId)
    fun update(p: ProxyEntity) { db.update("proxy", p.values(), "id = ?", arrayOf(p.id.toString())) }

    fun replaceGroup(groupId: Long, nodes: List<ProxyEntity>) {
        db.beginTransaction()
        try {
            db.delete("proxy", "groupId = ?", arrayOf(groupId.toString()))
            nodes.forEach {
                // CONFLICT_REPLACE overwrites any row with the same id, even one in another group.
                // Each inserted row's groupId is forced to the target group.
                db.insertWithOnConflict("proxy", null, it.values().apply { put("groupId", groupId) }, SQLiteDatabase.CONFLICT_REPLACE)
            }
            // endTransaction rolls back unless this mark is set, so an exception during the
            // inserts keeps the old rows.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Reads columns by index, so it depends on the column order in CREATE TABLE.
     */
    private fun Cursor.toProxy() = ProxyEntity(getLong(0), getLong(1), getString(2), getString(3), getInt(4), getInt(5),
        getInt(6), getInt(7), getString(8), getString(9), getInt(10), getInt(11))

    private fun ProxyEntity.values() = ContentValues().apply {
        put("id", id)
        put("groupId", groupId)
        put("name", name)
        put("country", country)
        put("highSpeed", highSpeed)
        put("latencyLevel", latencyLevel)
        put("testState", testState)
        put("pingMillis", pingMillis)
        put("errorMessage", errorMessage)
        put("address", address)
        put("port", port)
        put("authType", authType)
    }
}

class RulesDao {
    private val db get() = SagerDatabase.writableDatabase

    fun reset() { db.delete("rules", null, null) }

    // Packages are stored one per line.
    fun insert(rule: RuleEntity): Long = db.insert("rules", null, ContentValues().apply {
        put("name", rule.name)
        put("actionInt", rule.actionInt)
        put("packages", rule.packages.joinToString("\n"))
        put("domains", rule.domains)
        put("ip", rule.ip)
        // The flag is stored as 1 or 0 and read back with getInt(6) != 0.
        put("enabled", rule.enabled)
    })

    fun all(): List<RuleEntity> = db.query("rules", null, null, null, null, null, "id").use { c ->
        generateSequence {
            // Empty lines are dropped, so an empty set stored as an empty string reads back as an
            // empty set.
            if (!c.moveToNext()) null else RuleEntity(c.getLong(0), c.getString(1), c.getLong(2),
                c.getString(3).split("\n").filter { it.isNotEmpty() }.toSet(), c.getString(4), c.getString(5))
                .apply { enabled = c.getInt(6) != 0 }
        }.toList()
    }
}
