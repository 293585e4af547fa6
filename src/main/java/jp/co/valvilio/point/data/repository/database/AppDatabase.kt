/*
 * Exposes the app's Room database and its five DAOs through one process-wide object. Callers use
 * getInstance, which builds partner.db on the first call and returns that same object on every
 * later call.
 */
package jp.co.valvilio.point.data.repository.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import jp.co.valvilio.pointpartner.partnersdk.api.points.PointInfoDao

abstract class AppDatabase : RoomDatabase(){
    abstract fun tokenServiceDao() : TokenServiceDao
    abstract fun beginnerLimitDao() : BeginnerLimitDao
    abstract fun barcodeInfoDao() : BarcodeDao
    abstract fun pointInfoDao() : PointInfoDao
    abstract fun compatibilityDao() : CompatibilityDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            return instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two databases, and applicationContext keeps the singleton from holding
                // an Activity.
                instance ?: buildDatabase(context.applicationContext).also { instance = it }
            }
        }

        private fun buildDatabase(context: Context): AppDatabase {
            // Queries may run on the main thread, so DAO calls need not be moved off it.
            return Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java, "partner.db"
            ).allowMainThreadQueries().build()
        }
    }
}
