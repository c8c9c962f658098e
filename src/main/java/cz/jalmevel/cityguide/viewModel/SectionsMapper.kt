package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.FilterPrefs
import cz.jalmevel.cityguide.model.SectionFull

fun emptyFilter() = FilterPrefs()

/** The section of this guid and its sub-sections (top-level sections for null), with items and dates. */
val Long?.sectionsMapper: LiveData<List<SectionFull>>
    get() = App.database.contentDao().sections(this)
