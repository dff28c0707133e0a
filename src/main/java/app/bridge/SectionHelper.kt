/*
 * Bundles several unrelated helpers behind two untyped slots, primary and secondary, which are
 * filled by a constructor and read back by casting in each method. The type-only constructor picks
 * a pairing: 5 gives two ordered rule maps for applyRules, 8 gives two parallel lists for the
 * country prefix table, and any other code gives a handler map with a fallback for
 * resolveFunctionCall. Other constructors build a column table (9), a surface holder (11) or,
 * through acquireCrossProcessLock, a file channel with its lock (7). URL routing, content value
 * lookup, bitmap encoding and h rely on slots set through the generic constructors. A method
 * called on a holder whose slots were not filled to match fails on its first cast.
 */
package app.bridge

import ai.meldavex.mobile.framework.MainScreenPresenter
import ai.meldavex.mobile.framework.exported.delegates.SectionUrlDelegate
import android.content.Context
import android.graphics.SurfaceTexture
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.SurfaceHolder
import bitmap.EncodeInput
import com.google.android.gms.internal.measurement.a0_2
import com.google.android.gms.internal.measurement.b3_2
import com.google.android.gms.internal.measurement.o3_2
import com.google.android.gms.internal.measurement.p3_2
import com.google.android.gms.internal.measurement.q6_2
import com.google.android.gms.internal.measurement.u
import com.google.android.gms.internal.measurement.v3_2
import com.google.android.gms.internal.measurement.w_2
import com.google.android.gms.internal.measurement.y_2
import com.google.android.gms.internal.measurement.z_2
import com.google.android.gms.internal.measurement.v_2
import com.google.android.gms.internal.measurement.c_2
import com.google.android.gms.internal.measurement.i_2
import com.google.android.gms.internal.measurement.o_2
import com.google.android.gms.internal.measurement.q_2
import com.google.android.gms.internal.measurement.b_2
import com.google.android.gms.internal.measurement.p_2
import detection.Column
import detection.ColumnSpec
import encoder.BitmapEncoder
import encoder.EncodeOptions
import encoder.EncodeResult
import pool.BitmapOptions
import resource.DrawableHolder
import section.SectionHost
import util.CollectionUtils
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.util.Formatter
import java.util.TreeMap

class SectionHelper : SectionUrlDelegate, BitmapEncoder, z_2
{
    // First slot; its runtime class depends on which constructor ran, and each method casts it to
    // the class it expects.
    @JvmField
    var primary: Any? = null
    // Second slot, paired with primary; methods cast the two slots independently, so both must
    // hold matching contents for the method being called.
    @JvmField
    var secondary: Any? = null
    // Fixed at construction; only toString reads it, printing the column table for 9 and the
    // default form otherwise.
    @JvmField
    val type: Int

    // Builds the preset pairings: 5 gives two empty ordered maps, 8 gives two empty lists, and any
    // other code gives a handler map plus a fallback handler, after which the map is filled by
    // name.
    constructor(type: Int)
    {
        this.type = type

        when (type)
        {
            5 ->
            {
                primary = TreeMap<Any, Any>()
                secondary = TreeMap<Any, Any>()
            }

            8 ->
            {
                primary = ArrayList<Any>()
                secondary = ArrayList<Any>()
            }

            else ->
            {
                // The map must be assigned before the indexByKey calls below, because indexByKey
                // casts primary to a map.
                primary = HashMap<Any, Any>()
                secondary = y_2(1)

                // Registration order matters: a name claimed by more than one handler ends up
                // pointing at the last one indexed.
                indexByKey(u(0))
                indexByKey(w_2(0))
                indexByKey(u(1))
                indexByKey(y_2(0))
                indexByKey(w_2(1))
                indexByKey(u(2))
                indexByKey(w_2(2))
            }
        }
    }

    // Surface form with type 11; a null texture is rejected before anything is stored, and primary
    // stays null.
    constructor(surfaceTexture: SurfaceTexture?)
    {
        type = 11

        if (surfaceTexture == null)
            throw IllegalArgumentException("surfaceTexture may not be null")

        secondary = surfaceTexture
    }

    // Surface form with type 11; a null holder is rejected, the holder goes in primary and
    // secondary stays null.
    constructor(surfaceHolder: SurfaceHolder?)
    {
        type = 11

        if (surfaceHolder == null)
            throw IllegalArgumentException("surfaceHolder may not be null")

        primary = surfaceHolder
    }

    // The argument order differs from the next overload: the second slot comes first and the type
    // sits in the middle, which keeps the two overloads distinct.
    constructor(secondaryValue: Any?, type: Int, primaryValue: Any?)
    {
        this.type = type
        primary = primaryValue
        secondary = secondaryValue
    }

    // Takes primary, then secondary, then type; acquireCrossProcessLock uses this order to put the
    // channel in primary and the lock in secondary.
    constructor(primaryValue: Any?, secondaryValue: Any?, type: Int)
    {
        this.type = type
        primary = primaryValue
        secondary = secondaryValue
    }

    // Column form with type 9: the array has one slot per row from minY to maxY inclusive, so minY
    // 10 and maxY 14 give five slots, all starting null.
    constructor(spec: ColumnSpec)
    {
        type = 9
        primary = ColumnSpec(spec)
        secondary = arrayOfNulls<Column>(spec.maxY - spec.minY + 1)
    }

    // Returns false when the host section in primary claims the URL, so the web view loads it
    // normally. Otherwise it loads the URL in the first listed section that claims it, switches
    // the presenter to that section and returns true. It returns false if no section claims the
    // URL.
    override fun shouldOverrideUrl(url: String): Boolean
    {
        if ((primary as SectionHost).handlesUrl(url))
            return false

        val presenter = secondary as MainScreenPresenter
        val iterable = MainScreenPresenter.getSections(presenter)

        var i = 0

        for (item in iterable)
        {
            // The counter turns negative only after wrapping past Int.MAX_VALUE;
            // CollectionUtils.throwIndexOverflow is called before a wrapped index can reach
            // switchTab.
            if (i < 0)
                CollectionUtils.throwIndexOverflow()

            val section = item as SectionHost

            if (section.handlesUrl(url))
            {
                section.getWebView().loadUrl(url)
                // The tab index passed here is the section's position in the getSections iteration
                // order.
                MainScreenPresenter.switchTab(presenter, i)

                return true
            }

            i++
        }

        return false
    }

    // Falls back to the closest filled slot up to four positions away.
    fun findNearest(i: Int): Column?
    {
        // The argument i must lie between minY and maxY, otherwise the first lookup indexes
        // outside the array.
        val entries = secondary as Array<Column?>
        var entry = entries[offsetFromBase(i)]

        if (entry != null)
            return entry

        // At each distance the slot below is checked before the slot above. With minY 0 and only
        // slots 3 and 7 filled, a search from 5 returns slot 3.
        for (distance in 1..4)
        {
            val before = offsetFromBase(i) - distance

            // Near either end of the array, only the side that is still inside it is probed.
            if (before >= 0)
            {
                entry = entries[before]

                if (entry != null)
                    return entry
            }

            val after = offsetFromBase(i) + distance

            if (after < entries.size)
            {
                entry = entries[after]

                if (entry != null)
                    return entry
            }
        }

        return null
    }

    // Maps the string form of each entry in the handler's list to that same handler; a key that
    // already exists is overwritten, and primary must be a mutable map.
    fun indexByKey(handler: v_2)
    {
        for (entry in handler.a as ArrayList<a0_2>)
        {
            val key = entry.a.toString()
            (primary as MutableMap<String, Any>)[key] = handler
        }
    }

    // Turns a row number into an array index; with minY 10, row 13 gives index 3.
    fun offsetFromBase(i: Int): Int = i - (primary as ColumnSpec).minY

    // Looks up one value for the key held in secondary, using the content resolver of the object
    // held in primary. Results are cached in static maps of p3_2, and that class's lock guards the
    // cache.
    fun queryValue(): Any?
    {
        val settings = primary as v3_2
        val key = secondary as String
        var result: String? = null
        val contentResolver = settings.a.contentResolver

        // The block returns a token object taken while the lock is held. The query below runs
        // without the lock, and its result is stored only if that token is still current.
        val token = synchronized(p3_2::class.java) {

            // First use creates the cache and a fresh token, then registers a content observer;
            // passing true means changes below the queried address also notify it.
            if (p3_2.e == null)
            {
                p3_2.d.set(false)
                p3_2.e = HashMap()
                p3_2.j = Any()
                contentResolver.registerContentObserver(p3_2.a, true, o3_2())
            }
            else if (p3_2.d.getAndSet(false))
            {
                // When flag d reads true, it is reset here, every cache map is cleared and the
                // token is replaced, so a query already in flight does not store its result.
                p3_2.e.clear()
                p3_2.f.clear()
                p3_2.g.clear()
                p3_2.h.clear()
                p3_2.i.clear()
                p3_2.j = Any()
            }

            val current = p3_2.j

            // A cached entry wins even when its value is null, which records an earlier lookup
            // that found no row; this return exits queryValue directly from inside the lock block.
            if (p3_2.e.containsKey(key))
                return p3_2.e[key]

            val length = p3_2.k.size

            current
        }

        // The key is passed as the only selection argument; no projection, selection or sort order
        // is given.
        val cursor = contentResolver.query(p3_2.a, null, null as String?, arrayOf(key as String?), null as String?)

        // A null cursor returns null without caching, so the next call queries again.
        if (cursor != null)
        {
            try
            {
                if (!cursor.moveToFirst())
                {
                    // Cache only if the cache was not reset in the meantime.
                    synchronized(p3_2::class.java) {

                        if (token == p3_2.j)
                            p3_2.e[key] = null
                    }

                    return null
                }
                else
                {
                    // The value is read from the second column of the first row.
                    var string = cursor.getString(1)
                    if (string == null || !string.equals(null as Any?))
                        result = string

                    string = result

                    synchronized(p3_2::class.java) {
                        if (token == p3_2.j) {
                            p3_2.e.put(key, string)
                        }
                    }

                    return result
                }
            }
            finally
            {
                // The cursor is closed on every path out of the try, including both early returns.
                cursor.close()
            }
        }

        return null
    }

    // First runs checkEnvironment on the scope and returns any value that is not a q_2 unchanged.
    // For a q_2, it picks the handler registered under its name field and falls back to secondary
    // when none is registered. The handler receives the name, the scope and the argument field.
    fun resolveFunctionCall(scope: b3_2, value: p_2): p_2
    {
        CollectionUtils.checkEnvironment(scope)

        if (value !is q_2)
            return value

        val call = value
        val args = call.b

        val handlers = primary as Map<String, Any>
        val name = call.a

        val handler: v_2
        if (handlers.containsKey(name))
            handler = handlers[name] as v_2
        else
            handler = secondary as y_2

        return handler.a(name, scope, args)
    }

    // Runs the rules in primary in ascending key order, then those in secondary; every rule
    // receives the same single-element list holding one wrapper around the context.
    fun applyRules(scope: b3_2, context: c_2)
    {
        val wrapper = q6_2(context)
        val treeB = primary as TreeMap<Int, o_2>

        for (integer in treeB.keys)
        {
            // A clone of context.c is taken before each first-stage rule, so a restore undoes only
            // that rule's changes; any status other than 2 or -1 keeps them.
            val bCopy = (context.c as b_2).clone()
            val outcome = (treeB[integer] as o_2).a(scope, listOf(wrapper))

            val status = if (outcome is i_2)
                CollectionUtils.toIntValue(outcome.d())
            else
                -1

            // Status 2 or no status restores the state saved before the rule ran.
            if (status == 2 || status == -1)
                context.c = bCopy
        }

        // Second-stage rules run without a snapshot, so nothing they change is rolled back.
        val treeC = secondary as TreeMap<Int, o_2>

        for (integer2 in treeC.keys)
        {
            val outcome2 = (treeC[integer2] as o_2).a(scope, listOf(wrapper))
            if (outcome2 is i_2)
                CollectionUtils.toIntValue(outcome2.d())
        }
    }

    // For type 9, prints one line per slot, numbered from 0 rather than from minY. A slot holding
    // row 12 with value 5 prints as "  0:  12|  5", and an empty slot prints as "  0:    |   ".
    override fun toString(): String
    {
        when (type)
        {
            9 ->
            {
                val formatter = Formatter()
                try
                {
                    val entries = secondary as Array<Column?>
                    var i = 0

                    for (index in entries.indices)
                    {
                        val entry = entries[index]

                        if (entry == null)
                        {
                            formatter.format("%3d:    |   %n", Integer.valueOf(i))
                            i++
                            continue
                        }
                        formatter.format("%3d: %3d|%3d%n", Integer.valueOf(i), Integer.valueOf(entry.rowNumber), Integer.valueOf(entry.value))
                        i++
                    }

                    return formatter.toString()
                } finally
                {
                    formatter.close()
                }
            }

            else ->
            {
                // Every type other than 9 uses the default Object form.
                return super.toString()
            }
        }

    }

    // Appends both values at the same position, so index n of the range list and of the code list
    // describe one entry; requires the two mutable lists made by type 8.
    fun addPrefixRange(range: IntArray, country: String) {
        (primary as MutableList<IntArray>).add(range)
        (secondary as MutableList<String>).add(country)
    }

    companion object {
        /**
         * Opens or creates generatefid.lock in the app's files directory and blocks in
         * FileChannel.lock until it holds an exclusive lock, which also shuts out other processes
         * that lock the same file. On success, the returned type-7 holder keeps the channel in
         * primary and the lock in secondary for releaseLock.
         */
        @JvmStatic
        fun acquireCrossProcessLock(context: Context): SectionHelper? {
            var channel: FileChannel? = null
            var lock: FileLock? = null
            try {
                val file = File(context.filesDir, "generatefid.lock")
                channel = RandomAccessFile(file, "rw").channel
                lock = channel!!.lock()
                return SectionHelper(channel, lock, 7)
            } catch (t: Throwable) {
                // Only IOException, Error and OverlappingFileLockException are absorbed;
                // FileChannel.lock raises the last when this JVM already holds an overlapping
                // lock. Any other throwable propagates.
                if (t !is IOException && t !is Error && t !is OverlappingFileLockException) throw t
                Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", t)
                // Anything opened before the failure is released and closed, further I/O errors
                // are ignored, and null tells the caller that no lock is held.
                lock?.let { try { it.release() } catch (_: IOException) {} }
                channel?.let { try { it.close() } catch (_: IOException) {} }
                return null
            }
        }
    }

    // Fills the type-8 lists once. The method holds the monitor, so concurrent calls run one at a
    // time, and the early return on a non-empty list stops repeated calls from adding duplicates.
    @Synchronized
    fun populateCountryPrefixes() {

        if ((primary as MutableList<*>).isNotEmpty()) return

        // Entries are added in ascending order of their first number; one-element arrays hold a
        // single prefix, and two-element arrays hold a lower and an upper value. Some codes, such
        // as JP, PE and AZ, appear more than once, so a code alone does not identify one entry.
        addPrefixRange(intArrayOf(0, 19), "US/CA")      // North America
        addPrefixRange(intArrayOf(30, 39), "US")        // US
        addPrefixRange(intArrayOf(60, 139), "US/CA")    // US & Canada
        addPrefixRange(intArrayOf(300, 379), "FR")      // France
        addPrefixRange(intArrayOf(380), "BG")           // Bulgaria
        addPrefixRange(intArrayOf(383), "SI")           // Slovenia
        addPrefixRange(intArrayOf(385), "HR")           // Croatia
        addPrefixRange(intArrayOf(387), "BA")           // Bosnia-Herzegovina
        addPrefixRange(intArrayOf(400, 440), "DE")      // Germany
        addPrefixRange(intArrayOf(450, 459), "JP")      // Japan
        addPrefixRange(intArrayOf(460, 469), "RU")      // Russia
        addPrefixRange(intArrayOf(471), "TW")           // Taiwan
        addPrefixRange(intArrayOf(474), "EE")           // Estonia
        addPrefixRange(intArrayOf(475), "LV")           // Latvia
        addPrefixRange(intArrayOf(476), "AZ")           // Azerbaijan
        addPrefixRange(intArrayOf(477), "LT")           // Lithuania
        addPrefixRange(intArrayOf(478), "UZ")           // Uzbekistan
        addPrefixRange(intArrayOf(479), "LK")           // Sri Lanka
        addPrefixRange(intArrayOf(480), "PH")           // Philippines
        addPrefixRange(intArrayOf(481), "BY")           // Belarus
        addPrefixRange(intArrayOf(482), "UA")           // Ukraine
        addPrefixRange(intArrayOf(484), "MD")           // Moldova
        addPrefixRange(intArrayOf(485), "AM")           // Armenia
        addPrefixRange(intArrayOf(486), "GE")           // Georgia
        addPrefixRange(intArrayOf(487), "KZ")           // Kazakhstan
        addPrefixRange(intArrayOf(489), "HK")           // Hong Kong
        addPrefixRange(intArrayOf(490, 499), "JP")      // Japan
        addPrefixRange(intArrayOf(500, 509), "GB")      // United Kingdom
        addPrefixRange(intArrayOf(520), "GR")           // Greece
        addPrefixRange(intArrayOf(528), "LB")           // Lebanon
        addPrefixRange(intArrayOf(529), "CY")           // Cyprus
        addPrefixRange(intArrayOf(531), "MK")           // N. Macedonia
        addPrefixRange(intArrayOf(535), "MT")           // Malta
        addPrefixRange(intArrayOf(539), "IE")           // Ireland
        addPrefixRange(intArrayOf(540, 549), "BE/LU")   // Belgium & Luxembourg
        addPrefixRange(intArrayOf(560), "PT")           // Portugal
        addPrefixRange(intArrayOf(569), "IS")           // Iceland
        addPrefixRange(intArrayOf(570, 579), "DK")      // Denmark
        addPrefixRange(intArrayOf(590), "PL")           // Poland
        addPrefixRange(intArrayOf(594), "RO")           // Romania
        addPrefixRange(intArrayOf(599), "HU")           // Hungary
        addPrefixRange(intArrayOf(600, 601), "ZA")      // South Africa
        addPrefixRange(intArrayOf(603), "GH")           // Ghana
        addPrefixRange(intArrayOf(608), "BH")           // Bahrain
        addPrefixRange(intArrayOf(609), "MU")           // Mauritius
        addPrefixRange(intArrayOf(611), "MA")           // Morocco
        addPrefixRange(intArrayOf(613), "DZ")           // Algeria
        addPrefixRange(intArrayOf(616), "KE")           // Kenya
        addPrefixRange(intArrayOf(618), "CI")           // Côte d'Ivoire
        addPrefixRange(intArrayOf(619), "TN")           // Tunisia
        addPrefixRange(intArrayOf(621), "SY")           // Syria
        addPrefixRange(intArrayOf(622), "EG")           // Egypt
        addPrefixRange(intArrayOf(624), "LY")           // Libya
        addPrefixRange(intArrayOf(625), "JO")           // Jordan
        addPrefixRange(intArrayOf(626), "IR")           // Iran
        addPrefixRange(intArrayOf(627), "KW")           // Kuwait
        addPrefixRange(intArrayOf(628), "SA")           // Saudi Arabia
        addPrefixRange(intArrayOf(629), "AE")           // UAE
        addPrefixRange(intArrayOf(640, 649), "FI")      // Finland
        addPrefixRange(intArrayOf(690, 695), "CN")      // China
        addPrefixRange(intArrayOf(700, 709), "NO")      // Norway
        addPrefixRange(intArrayOf(729), "IL")           // Israel
        addPrefixRange(intArrayOf(730, 739), "SE")      // Sweden
        addPrefixRange(intArrayOf(740), "GT")           // Guatemala
        addPrefixRange(intArrayOf(741), "SV")           // El Salvador
        addPrefixRange(intArrayOf(742), "HN")           // Honduras
        addPrefixRange(intArrayOf(743), "NI")           // Nicaragua
        addPrefixRange(intArrayOf(744), "CR")           // Costa Rica
        addPrefixRange(intArrayOf(745), "PA")           // Panama
        addPrefixRange(intArrayOf(746), "DO")           // Dominican Rep.
        addPrefixRange(intArrayOf(750), "MX")           // Mexico
        addPrefixRange(intArrayOf(754, 755), "CA")      // Canada
        addPrefixRange(intArrayOf(759), "VE")           // Venezuela
        addPrefixRange(intArrayOf(760, 769), "CH")      // Switzerland
        addPrefixRange(intArrayOf(770), "CO")           // Colombia
        addPrefixRange(intArrayOf(773), "UY")           // Uruguay
        addPrefixRange(intArrayOf(775), "PE")           // Peru
        addPrefixRange(intArrayOf(777), "BO")           // Bolivia
        addPrefixRange(intArrayOf(779), "AR")           // Argentina
        addPrefixRange(intArrayOf(780), "CL")           // Chile
        addPrefixRange(intArrayOf(784), "PY")           // Paraguay
        addPrefixRange(intArrayOf(785), "PE")           // Peru
        addPrefixRange(intArrayOf(786), "EC")           // Ecuador
        addPrefixRange(intArrayOf(789, 790), "BR")      // Brazil
        addPrefixRange(intArrayOf(800, 839), "IT")      // Italy
        addPrefixRange(intArrayOf(840, 849), "ES")      // Spain
        addPrefixRange(intArrayOf(850), "CU")           // Cuba
        addPrefixRange(intArrayOf(858), "SK")           // Slovakia
        addPrefixRange(intArrayOf(859), "CZ")           // Czech Republic
        addPrefixRange(intArrayOf(860), "YU")           // Serbia/Montenegro
        addPrefixRange(intArrayOf(865), "MN")           // Mongolia
        addPrefixRange(intArrayOf(867), "KP")           // North Korea
        addPrefixRange(intArrayOf(868, 869), "TR")      // Turkey
        addPrefixRange(intArrayOf(870, 879), "NL")      // Netherlands
        addPrefixRange(intArrayOf(880), "KR")           // South Korea
        addPrefixRange(intArrayOf(885), "TH")           // Thailand
        addPrefixRange(intArrayOf(888), "SG")           // Singapore
        addPrefixRange(intArrayOf(890), "IN")           // India
        addPrefixRange(intArrayOf(893), "VN")           // Vietnam
        addPrefixRange(intArrayOf(896), "PK")           // Pakistan
        addPrefixRange(intArrayOf(899), "ID")           // Indonesia
        addPrefixRange(intArrayOf(900, 919), "AT")      // Austria
        addPrefixRange(intArrayOf(930, 939), "AU")      // Australia
        addPrefixRange(intArrayOf(940, 949), "AZ")      // Azerbaijan
        addPrefixRange(intArrayOf(955), "MY")           // Malaysia
        addPrefixRange(intArrayOf(958), "MO")           // Macau
    }

    // The encoding strategy is delegated unchanged to the encoder held in secondary.
    override fun encodeStrategy(options: EncodeOptions): EncodeResult    = (secondary as BitmapEncoder).encodeStrategy(options)

    // The data must be a DrawableHolder; anything else fails the cast before encoding starts.
    override fun encode(data: Any?, file: File, options: EncodeOptions): Boolean = encodeBitmapToFile(data as DrawableHolder, file, options)

    // Takes the bitmap from the holder's drawable, which must be a BitmapDrawable, and pairs it
    // with the BitmapOptions in primary. The encoder in secondary then writes it to the file, and
    // its result is returned.
    fun encodeBitmapToFile(holder: DrawableHolder, file: File, options: EncodeOptions): Boolean = (secondary as BitmapEncoder).encode(EncodeInput(((holder.get()) as BitmapDrawable).bitmap, (primary as BitmapOptions)), file, options)

    // Calls f on the object in primary with the string key from secondary and the given value,
    // then returns that same object so calls can be chained.
    override fun h(value: p_2): b3_2
    {
        val scope = primary as b3_2
        scope.f(secondary as String, value)
        return scope
    }

    // Counterpart to acquireCrossProcessLock: releases the lock first, then closes its channel; an
    // IOException is logged and not rethrown.
    fun releaseLock() {
        try {
            (secondary as FileLock).release()
            (primary as FileChannel).close()
        } catch (e: IOException) {
            android.util.Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e)
        }
    }
}
