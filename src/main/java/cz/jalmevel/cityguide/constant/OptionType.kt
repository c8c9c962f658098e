package cz.jalmevel.cityguide.constant

/** Option.type values: the sorts (any other value sorts by title) and the filter option (type 9, OptionType9). */
enum class OptionType(val value: Int) {
    /**
     * value is the number stored in Option.type. 9 marks a filter option, matched through
     * OptionType9.
     */
    TITLE_SORT(1), DATE_SORT(2), RELEASE_DATE_SORT(3), DISTANCE_SORT(4), DATE_SORT_STRAKONICE(5), FILTER(9)
}
