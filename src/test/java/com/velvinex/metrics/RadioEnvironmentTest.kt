/*
 * Checks what the metrics library reports about the radio environment: cells that appear, hand off
 * and leave with their signal history, and Wi-Fi scan results. Each test fakes cell info through
 * the Robolectric telephony shadow, runs the cell scan task by hand, flushes, and decodes the
 * single request the collector receives with sectionsOf. cellChanges and readString then parse the
 * sections the test reads as cell changes and networks. Most tests end with clearCells, and the
 * second test busy-waits until the tracker holds its cell.
 */
package com.velvinex.metrics

import android.Manifest
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.net.wifi.WifiManager
import android.telephony.CellInfo
import app.shared.metrics.PlaybackMetrics
import com.velvinex.collector.MetricsCollector
import com.vk.dto.music.MusicTrack
import com.vk.music.player.MediaAudioPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CellIdentityLteBuilder
import org.robolectric.shadows.CellInfoLteBuilder
import org.robolectric.shadows.CellSignalStrengthLteBuilder
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RadioEnvironmentTest {
    private val collector = MetricsCollector()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun closeCollector() = collector.close()

    @Test
    fun cellChangesAndWifiScanAreSentWithTheFlush() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE)
        PlaybackMetrics.start(app, collector.baseUrl)
        val telephony = shadowOf(config.instance.telephonyManager)
        val wifi = config.instance.context.getSystemService(Context.WIFI_SERVICE) as WifiManager

        // Only the second cell changes between scans: 1002 goes from -110 to -95 and then gives
        // way to 1003. 1001 stays at -100 throughout and is reported only once.
        telephony.setAllCellInfo(listOf(lteCell(1001, -100), lteCell(1002, -110)))
        scanCells()
        telephony.setAllCellInfo(listOf(lteCell(1001, -100), lteCell(1002, -95)))
        scanCells()
        telephony.setAllCellInfo(listOf(lteCell(1001, -100), lteCell(1003, -90)))
        scanCells()
        // The scan task runs before the results are set, and the results still show up in the
        // flush that follows.
        VigoDataUpdaters.WIFI_SCAN_TASK.first.run()
        shadowOf(wifi).setScanResults(listOf(ShadowScanResult.newInstance("home", "00:11:22:33:44:55", "", -60, 2412)))
        config.vigo.flush()

        // One flush gives one request, and toMap keys its sections by type.
        val sections = sectionsOf(collector.awaitRequests(1, 10_000L).single()).toMap()
        // primary and secondary appear, the secondary hands off and leaves with its signal history
        val changes = cellChanges(sections.getValue(5))
        assertEquals(listOf(Triple(true, 1001, 1), Triple(true, 1002, 1), Triple(false, 1002, 1), Triple(true, 1003, 1)),
            changes.map { Triple(it.active, it.cellId, it.rsrp.size) })
        // The record for 1002 leaving carries the signal from its last scan (-95), not its first
        // (-110).
        assertEquals(-95, changes[2].rsrp.single())
        val networks = sections.getValue(6)
        // The network section starts with a 2-byte count. Each network then has a length-prefixed
        // BSSID, a length-prefixed SSID, a 2-byte level and a 4-byte frequency.
        assertEquals(1, networks.short.toInt())
        assertEquals("00:11:22:33:44:55", readString(networks))
        assertEquals("home", readString(networks))
        assertEquals(-60, networks.short.toInt())
        assertEquals(2412, networks.int)
    }

    @Test
    fun aPlaybackScansTheCellsAndSendsThemToTheCollectorOfTheSettings() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The collector URL is given only through this system property, which is cleared right
        // after start, so start has to read it from there.
        System.setProperty("metrics.url", collector.baseUrl)
        PlaybackMetrics.start(app)
        System.clearProperty("metrics.url")
        shadowOf(config.instance.telephonyManager).setAllCellInfo(listOf(lteCell(2001, -80)))
        val file = File(app.filesDir, "track.mp3").apply { writeText("audio") }
        // A duration of 600 000 ms with no preparation delay lets the shadow media player prepare
        // and play the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(600_000, 0))
        val player = MediaAudioPlayer(app)
        player.setTrackList(listOf(MusicTrack(1, 100, "Track", "Artist", Uri.fromFile(file).toString(), 600)))
        player.play()
        shadowOf(Looper.getMainLooper()).idle()
        val end = System.nanoTime() + 10_000_000_000
        // Busy-waits for up to 10 s of real time until the tracker holds cell 2001. The loop does
        // not fail when time runs out; the assertion below does.
        while (config.tracker.cellUpdateHandler.currentCells.none { (it as VigoRegisteredCellHolder).cellId == 2001L } && System.nanoTime() < end) Thread.yield()
        player.stop()

        // The three requests are merged with toMap, so when more than one carries section 5, the
        // last one wins.
        val sections = collector.awaitRequests(3, 10_000L).flatMap { sectionsOf(it) }.toMap()
        assertEquals(2001, cellChanges(sections.getValue(5)).last().cellId)
        clearCells()
    }

    @Test
    fun aSecondaryThatComesFirstKeepsItsOwnSignal() {
        // The first scan reports 1001 and 1002. In the second scan 1002 comes first at -90 and
        // 1003 is new. The last change must be 1002 carrying only -90, its signal from the second
        // scan.
        val secondary = cellChangesOfTwoScans(
            listOf(lteCell(1001, -100), lteCell(1002, -110)), listOf(lteCell(1002, -90), lteCell(1003, -80))).last()
        assertEquals(1002 to listOf(-90), secondary.cellId to secondary.rsrp)
        clearCells()
    }

    @Test
    fun aServingCellReportedAgainCarriesItsUnchangedSignal() {
        // 3001 stays at -100 across both scans while 3002 drops out. The last active record for
        // 3001 still carries that one unchanged value.
        val primary = cellChangesOfTwoScans(
            listOf(lteCell(3001, -100), lteCell(3002, -110)), listOf(lteCell(3001, -100))).last { it.active }
        assertEquals(3001 to listOf(-100), primary.cellId to primary.rsrp)
        clearCells()
    }

    /** Starts the metrics, scans [first] then [second] and answers the cell changes of the one flush. */
    private fun cellChangesOfTwoScans(first: List<CellInfo>, second: List<CellInfo>): List<CellChange> {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        PlaybackMetrics.start(app, collector.baseUrl)
        shadowOf(config.instance.telephonyManager).setAllCellInfo(first)
        scanCells()
        shadowOf(config.instance.telephonyManager).setAllCellInfo(second)
        scanCells()
        // Everything from both scans has to go out in this one flush, because single() below
        // accepts exactly one request.
        config.vigo.flush()
        return cellChanges(sectionsOf(collector.awaitRequests(1, 10_000L).single()).toMap().getValue(5))
    }

    /** Leaves no cell tracked for the next test. */
    private fun clearCells() {
        shadowOf(config.instance.telephonyManager).setAllCellInfo(emptyList())
        scanCells()
        config.vigo.flush()
    }

    private fun scanCells() = VigoDataUpdaters.CELL_SCAN_TASK.first.run()

    /**
     * Only the cell id and RSRP vary. Country and network codes, area code, PCI, RSRQ and SNR are
     * fixed, and every cell is marked registered.
     */
    private fun lteCell(cellId: Int, rsrp: Int): CellInfo = CellInfoLteBuilder.newBuilder()
        .setRegistered(true)
        .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("250").setMnc("01").setTac(7).setCi(cellId).setPci(12).build())
        .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).setRsrq(-10).setRssnr(5).build())
        .build()

    private class CellChange(val active: Boolean, val cellId: Int, val rsrp: List<Int>)

    /**
     * Each record has a 24-byte header: an active flag byte, a byte that must be 3, 6 skipped
     * bytes, a 4-byte cell id, 10 skipped bytes and a 2-byte history length.
     */
    private fun cellChanges(section: java.nio.ByteBuffer): List<CellChange> {
        val changes = mutableListOf<CellChange>()
        while (section.hasRemaining()) {
            val active = section.get().toInt() == 1
            assertEquals(3, section.get().toInt())
            section.position(section.position() + 6)
            val cellId = section.int
            section.position(section.position() + 10)
            // The short is read first, which moves the position past it, so the end is measured
            // from the first history byte. A length of 17 holds exactly one entry.
            val historyEnd = section.short + section.position()
            val rsrp = mutableListOf<Int>()
            while (section.position() < historyEnd) {
                // Each history entry is 17 bytes long, with the RSRP as a 2-byte value at offset
                // 6. The absolute read leaves the position unchanged for the skip below.
                rsrp.add(section.getShort(section.position() + 6).toInt())
                section.position(section.position() + 17)
            }
            changes.add(CellChange(active, cellId, rsrp))
        }
        return changes
    }

    private fun readString(buffer: java.nio.ByteBuffer): String {
        // A string is a 2-byte byte count followed by that many UTF-8 bytes.
        val bytes = ByteArray(buffer.short.toInt())
        buffer.get(bytes)
        return String(bytes, Charsets.UTF_8)
    }
}
