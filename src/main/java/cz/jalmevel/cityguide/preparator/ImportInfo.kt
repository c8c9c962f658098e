package cz.jalmevel.cityguide.preparator

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Where the stored content came from and its version (one row). */
@Entity
class ImportInfo(@PrimaryKey var id: Int = 0, var url: String? = null, var version: String? = null)
