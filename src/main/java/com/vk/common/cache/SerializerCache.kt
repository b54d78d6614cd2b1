/*
 * Caches Serializer.StreamParcelable lists and single values under string keys in a SQLite table,
 * fronted by an in-memory map of soft references. Writers update the map at once and run the
 * database write on the io scheduler. Readers return a still-reachable map entry right away;
 * otherwise they query the database in the background, deliver on the main thread and refill the
 * map through doOnNext. A single value is stored as a one-element list, so the single-value
 * writers and readers share the list row layout. Removal and clearing delete database rows first
 * and drop map entries only after that finishes, on the main thread.
 */
package com.vk.common.cache

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.annotation.AnyThread
import com.vk.common.database.Table
import com.vk.core.extensions.subscribeAndForget
import com.vk.core.serialize.Serializer
import com.vk.core.util.AppContextHolder
import com.vk.core.util.Optional
import com.vk.log.L
import com.vk.metrics.eventtracking.VkTracker
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Scheduler
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.SoftReference
import java.util.Arrays
import java.util.concurrent.Callable

object SerializerCache {

    /**
     * Built on the object's first use from AppContextHolder.context, so that context has to be
     * available by then.
     */
    private val dbHelper = CacheDatabaseHelper(AppContextHolder.context)
    /**
     * Holds either a List or a single value per key, whichever the writer stored; readers cast the
     * entry to the shape they expect, so a key is meant to be read in the shape it was written.
     * Entries the garbage collector clears fall back to the database.
     */
    private val softCache = HashMap<String, SoftReference<*>>()

    /**
     * The database file is named after TABLE; changing the version number passed here triggers
     * onUpgrade on existing installs.
     */
    internal class CacheDatabaseHelper(context: Context) : SQLiteOpenHelper(context, TABLE, null, 4838) {

        override fun onCreate(db: SQLiteDatabase) {
            // Key is not unique: a list is stored as several rows sharing one key, and the
            // autoincrement _id keeps their insertion order for queryList.
            Table(TABLE)
                    .integer("_id")
                    .apply {
                        primaryKey()
                        autoIncrement()
                    }
                    .text("key")
                    .blob("data")
                    .build()
                    .run { db.execSQL(this) }
        }

        // No migration: any version change drops the table and recreates it, discarding every
        // cached row.
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            db.execSQL(Table.dropTableSql(TABLE))
            onCreate(db)
        }

        // Touches only the database; the soft map is cleared separately by ClearCacheConsumer.
        fun deleteAll() = writableDatabase.delete(TABLE, null, null)

        // Returns null when the cursor is null or no row matches the key. Rows come back in _id
        // order, so elements keep the order saveList inserted them. A row that deserializes to
        // null is skipped, so the list can be shorter than the row count, even empty. If
        // deserializing throws, the error is logged and the list built so far is returned.
        fun <T : Serializer.StreamParcelable> queryList(key: String): ArrayList<T>? {
            val projection = arrayOf("data")
            val selection = "key=?"
            val selectionArgs = arrayOf(key)
            val orderBy = "_id"
            val cursor = readableDatabase.query(TABLE, projection, selection, selectionArgs, null, null, orderBy)

            var list: ArrayList<T>? = null
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        list = ArrayList(cursor.count)
                        do {
                            // The raw type is deserialized and cast unchecked to T below; a row
                            // written with another type is not detected here.
                            val parcelable = Serializer.deserialize<Serializer.StreamParcelable>(cursor.getBlob(0), Serializer.StreamParcelable::class.java.classLoader!!)
                            if (parcelable != null) {
                                list.add(parcelable as T)
                            }
                        } while (cursor.moveToNext())
                    }
                } catch (e: Exception) {
                    val keys = Arrays.toString(cursor.columnNames)
                    L.error(e)
                    // The report carries only row and column counts and column names, not the
                    // stored data.
                    VkTracker.logException(IllegalStateException("Incorrect cursor rowCount=" + cursor.count + ", colCount=" + cursor.columnCount + ", colls=" + keys))
                }

                // Closed after the catch, so the cursor is released whether or not a row failed.
                cursor.close()
            }
            return list
        }

        // Replaces a key's rows as a whole: delete, then one insert per element in list order. A
        // null list only clears the key, and an empty list leaves no rows, so queryList later
        // returns null. If any step throws, setTransactionSuccessful is skipped and endTransaction
        // rolls everything back, keeping the old rows; the exception is logged and not rethrown.
        fun <T : Serializer.StreamParcelable> saveList(key: String, list: List<T>?) {
            val db = writableDatabase
            db.beginTransaction()
            try {
                try {
                    db.delete(TABLE, "key=?", arrayOf(key))
                    if (list != null) {
                        for (p in list) {
                            val cv = ContentValues()
                            cv.put("key", key)
                            cv.put("data", Serializer.serialize(p))
                            db.insert(TABLE, null, cv)
                        }
                    }
                    db.setTransactionSuccessful()
                } catch (e: Exception) {
                    VkTracker.logException(e)
                }

            } finally {
                db.endTransaction()
            }
        }

        // All keys are deleted in one transaction, so a failure on any key rolls back the
        // deletions of the others.
        fun deleteKeys(vararg keys: String) {
            val db = writableDatabase
            db.beginTransaction()
            try {
                try {
                    for (k in keys) {
                        db.delete(TABLE, "key=?", arrayOf(k))
                    }
                    db.setTransactionSuccessful()
                } catch (e: Exception) {
                    VkTracker.logException(e)
                }

            } finally {
                db.endTransaction()
            }
        }

        companion object {

            private val TABLE = "SerializerDatabaseCache"
        }
    }

    /**
     * Stateless, so one shared instance serves every clearAll call.
     */
    private class ClearCacheCallable : Callable<Unit> {
        override fun call() {
            dbHelper.deleteAll()
        }

        companion object {
            val INSTANCE = ClearCacheCallable()
        }
    }

    private class ClearCacheConsumer : Consumer<Unit> {
        override fun accept(t: Unit) {
            softCache.clear()
        }

        companion object {
            val INSTANCE = ClearCacheConsumer()
        }
    }

    /**
     * Receives the copy made in putList, not the caller's list.
     */
    private class PutListCallable<T : Serializer.StreamParcelable>(internal val key: String, internal val list: List<T>) :
            Callable<Unit> {
        override fun call() {
            dbHelper.saveList(key, list)
        }
    }

    /**
     * Wrapping the value in a one-element list lets the loadParcelable readers take it back as
     * element 0.
     */
    private class PutSingleCallable<T : Serializer.StreamParcelable>(internal val key: String, internal val value: T) : Callable<Unit> {
        override fun call() =
                dbHelper.saveList(key, listOf(value))
    }

    private class RemoveKeysCallable(internal val keys: Array<out String>) : Callable<Unit> {
        override fun call() {
            dbHelper.deleteKeys(*this.keys)
        }

    }

    /**
     * Runs after the database delete succeeds, so memory entries stay until the rows are gone.
     */
    private class RemoveKeysConsumer(internal val keys: Array<out String>) : Consumer<Unit> {

        override fun accept(t: Unit) {
            for (k in keys) {
                softCache.remove(k)
            }
        }

    }

    /**
     * Checks the soft map again on the io thread because the reference may have been filled or
     * cleared since loadList looked. Returns an empty list instead of null since fromCallable
     * cannot emit null in RxJava 2.
     */
    private class LoadListCallable<T : Serializer.StreamParcelable> internal constructor(internal val key: String) :
            Callable<List<T>> {
        override fun call(): List<T> {

            @Suppress("UNCHECKED_CAST") val sr = softCache[key] as SoftReference<List<T>>?
            var `val`: List<T>? = sr?.get()
            if (`val` == null) {
                `val` = dbHelper.queryList(key)
            }
            return `val` ?: emptyList()
        }
    }

    /**
     * Caches whatever was loaded, including an empty list, so a missing key then reads as empty
     * from memory until the reference is cleared.
     */
    private class StoreListConsumer<T : Serializer.StreamParcelable> internal constructor(internal val key: String) :
            Consumer<List<T>> {
        override fun accept(`val`: List<T>) {
            storeList(`val`)
        }

        fun storeList(`val`: List<T>?) {
            softCache[key] = SoftReference(`val`)
        }

    }

    /**
     * Emits the first stored element and completes, or completes without emitting. Every exception
     * becomes a plain completion, including the index error when all rows failed to deserialize
     * and the list is empty. Nothing is emitted once the subscriber has disposed.
     */
    private class LoadFirstEmitter<T : Serializer.StreamParcelable> internal constructor(private val key: String) :
            ObservableOnSubscribe<T> {
        override fun subscribe(e: ObservableEmitter<T>) {
            try {
                val singleList = dbHelper.queryList<T>(key)
                val single = if (singleList == null) null else singleList[0]
                if (!e.isDisposed) {
                    if (single != null) {
                        e.onNext(single)
                        e.onComplete()
                    } else {
                        e.onComplete()
                    }
                }
            } catch (ignored: Exception) {
                if (!e.isDisposed) {
                    e.onComplete()
                }
            }
        }
    }

    /**
     * With storeIfEnabled false, a database read leaves the soft map untouched, so each load
     * queries again.
     */
    private class StoreIfEnabledConsumer<T> internal constructor(private val storeIfEnabled: Boolean, private val key: String) :
            Consumer<T> {

        override fun accept(`val`: T) {
            if (storeIfEnabled) {
                softCache[key] = SoftReference(`val` as Any)
            }
        }

    }

    /**
     * Same emission rules as LoadFirstEmitter; used by loadParcelableOn, whose scheduler the
     * caller chooses.
     */
    private class LoadFirstOnEmitter<T : Serializer.StreamParcelable> internal constructor(private val key: String) :
            ObservableOnSubscribe<T> {

        override fun subscribe(e: ObservableEmitter<T>) {
            try {
                val singleList = dbHelper.queryList<T>(key)
                val single = if (singleList == null) null else singleList[0]
                if (!e.isDisposed) {
                    if (single != null) {
                        e.onNext(single)
                        e.onComplete()
                    } else {
                        e.onComplete()
                    }
                }
            } catch (e1: Exception) {
                if (!e.isDisposed) {
                    e.onComplete()
                }
            }

        }
    }

    private class StoreIfEnabledOnConsumer<T> internal constructor(private val storeIfEnabled: Boolean, private val key: String) :
            Consumer<T> {

        override fun accept(`val`: T) {
            if (storeIfEnabled) {
                softCache[key] = SoftReference(`val` as Any)
            }
        }

    }

    /**
     * Always emits exactly one Optional, empty when no row exists; getOrNull avoids the index
     * error. Unlike the other emitters, failures reach the subscriber through onError.
     */
    private class LoadOptionalEmitter<T : Serializer.StreamParcelable> internal constructor(private val key: String) :
            ObservableOnSubscribe<Optional<T>> {
        override fun subscribe(e: ObservableEmitter<Optional<T>>) {
            try {
                val singleList = dbHelper.queryList<T>(key)
                val single = singleList?.getOrNull(0)
                if (!e.isDisposed) {
                    e.onNext(Optional(single))
                    e.onComplete()
                }
            } catch (ex: Exception) {
                if (!e.isDisposed) {
                    e.onError(ex)
                }
            }

        }
    }

    /**
     * Only present values are cached, so an absent key is queried from the database on every load.
     */
    private class StoreOptionalConsumer<T> internal constructor(private val storeIfEnabled: Boolean, private val key: String) :
            Consumer<Optional<T>> {

        override fun accept(`val`: Optional<T>) {
            if (storeIfEnabled && `val`.value != null) {
                softCache[key] = SoftReference(`val`.value as Any)
            }
        }

    }


    /**
     * A memory hit is emitted synchronously on the subscriber's thread; a miss is read on io and
     * delivered on the main thread.
     */
    fun <T : Serializer.StreamParcelable> loadList(key: String): Observable<List<T>> {
        val sr = softCache[key]
        sr?.get()?.let {
            @Suppress("UNCHECKED_CAST")
            return@loadList Observable.just(it as List<T>)
        }
        return Observable.fromCallable<List<T>>(LoadListCallable(key))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(StoreListConsumer(key))
    }

    /**
     * Copying keeps later changes to the caller's list out of both the soft map and the rows
     * written. The map is set before the write starts, so an immediate loadList sees the new list
     * before the database does.
     */
    fun <T : Serializer.StreamParcelable> putList(key: String, list: List<T>) {
        val arrayList = ArrayList(list)
        softCache[key] = SoftReference<Any>(arrayList)
        Observable.fromCallable(PutListCallable<T>(key, arrayList))
                .subscribeOn(Schedulers.io())
                .subscribeAndForget()
    }

    /**
     * The memory entry is set synchronously from any thread; only the database write is deferred
     * to io.
     */
    @AnyThread
    fun <T : Serializer.StreamParcelable> put(key: String, value: T) {
        softCache[key] = SoftReference<Any>(value)
        Observable.fromCallable(PutSingleCallable<T>(key, value))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeAndForget()
    }

    /**
     * Between the database delete and the main-thread map clear, loads can still return memory
     * entries.
     */
    fun clearAll() {
        Observable.fromCallable(ClearCacheCallable.INSTANCE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(ClearCacheConsumer.INSTANCE)
                .subscribeAndForget()
    }

    /**
     * Emits nothing and completes when the key has no stored value or reading fails.
     */
    fun <T : Serializer.StreamParcelable> loadParcelable(key: String, storeIfEnabled: Boolean = true): Observable<T> {
        val sr = softCache[key]
        sr?.get()?.let {
            @Suppress("UNCHECKED_CAST")
            return@loadParcelable Observable.just(it as T)
        }
        return Observable.create<T>(LoadFirstEmitter(key))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(StoreIfEnabledConsumer<T>(storeIfEnabled, key))
    }

    /**
     * The scheduler `on` runs the database read and also the memory-hit path, which, unlike a
     * miss, is not moved to the main thread.
     */
    fun <T : Serializer.StreamParcelable> loadParcelableOn(key: String, storeIfEnabled: Boolean = true, on: Scheduler = Schedulers.io()): Observable<T> {
        val sr = softCache[key]
        sr?.get()?.let {
            @Suppress("UNCHECKED_CAST")
            return@loadParcelableOn Observable.just(it as T).subscribeOn(on)
        }
        return Observable.create<T>(LoadFirstOnEmitter(key))
                .subscribeOn(on)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(StoreIfEnabledOnConsumer<T>(storeIfEnabled, key))
    }

    /**
     * Writes synchronously on the caller's thread and leaves the soft map as it is, so the loaders
     * keep returning an existing memory entry for this key until it is cleared.
     */
    fun <T : Serializer.StreamParcelable> putSingle(key: String, value: T) {
        dbHelper.saveList(key, listOf(value))
    }

    /**
     * The same keys array is handed to both steps: rows are deleted on io, then memory entries
     * removed on the main thread.
     */
    fun remove(vararg keys: String) {
        Observable.fromCallable(RemoveKeysCallable(keys))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(RemoveKeysConsumer(keys))
                .subscribeAndForget()
    }

    /**
     * A memory hit yields a present Optional; a miss yields an Optional that may be empty.
     */
    fun <T : Serializer.StreamParcelable> loadOptional(key: String, storeIfEnabled: Boolean = true): Observable<Optional<T>> {
        val sr = softCache[key]
        sr?.get()?.let {
            @Suppress("UNCHECKED_CAST")
            return@loadOptional Observable.just(Optional((it as T)))
        }
        return Observable.create<Optional<T>>(LoadOptionalEmitter(key))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(StoreOptionalConsumer<T>(storeIfEnabled, key))
    }
}
