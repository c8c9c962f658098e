package cz.jalmevel.cityguide.fragment

/**
 * The profile of a user whose e-mail address is not verified yet.
 */
class ProfileFragmentEmailNotVerified : SectionWidgetFragment() {
    init {
        sectionTitle = "Profil"
    }

    override fun showData() = showLines(listOf("E-mailová adresa zatím není ověřena."))
}
