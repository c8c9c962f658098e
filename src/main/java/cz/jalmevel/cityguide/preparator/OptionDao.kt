package cz.jalmevel.cityguide.preparator

/** Implemented by the committed OptionDao_Impl, which AppDatabase creates. */
abstract class OptionDao {
    abstract fun insert(vararg t: Option)
    abstract fun insert(t: List<@JvmWildcard Option>)
    abstract fun delete(vararg t: Option)
    abstract fun update(vararg t: Option)
    /** the Options of the given guids */
    abstract fun getList(prefs: List<Long?>): List<Option>
}
