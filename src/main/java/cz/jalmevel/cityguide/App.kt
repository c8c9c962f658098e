package cz.jalmevel.cityguide

import android.app.Application
import androidx.room.Room
import cz.jalmevel.cityguide.config.Config
import cz.jalmevel.cityguide.preparator.AppDatabase
import cz.jalmevel.et_kutils.appContext

/** The configuration of the running app, an instance of "$packageName.Config". */
lateinit var c: Config

open class App : Application() {
    companion object {
        lateinit var database: AppDatabase
    }

    override fun onCreate() {
        super.onCreate()
        appContext = this
        // Loaded by name, so the app's class must extend Config and have a public no-argument
        // constructor. It is set here, before any activity can read c.
        c = Class.forName("$packageName.Config").getConstructor().newInstance() as Config
        // SettingsFragment clears the tables from Dispatchers.Main, which Room forbids unless allowed.
        database = Room.databaseBuilder(this, AppDatabase::class.java, "cityguide.db")
            .allowMainThreadQueries().build()
    }
}
