// Stand-in for the device camera: gives the same preview frame, read from an image file, again and again.
package vk.media.camera.frames

import java.io.File
import javax.imageio.ImageIO

/**
 * Reads [file] once into an NV21 frame; the file is a setting (`-Dcamera.frames=<image>`) or the test's choice.
 */
class ImageFrameSource(private val file: File?) : FrameSource {

    private val frame: Frame? by lazy { file?.takeIf { it.isFile }?.let { read(it) } }

    override fun nextFrame(): Frame? = frame

    private fun read(file: File): Frame? {
        val image = ImageIO.read(file) ?: return null
        val width = image.width and 1.inv()
        val height = image.height and 1.inv()
        val data = ByteArray(width * height * 3 / 2) { 128.toByte() }
        for (y in 0 until height) {
            for (x in 0 until width) {
                val rgb = image.getRGB(x, y)
                val luma = (0.299 * (rgb shr 16 and 0xff) + 0.587 * (rgb shr 8 and 0xff) + 0.114 * (rgb and 0xff)).toInt()
                data[y * width + x] = luma.toByte()
            }
        }
        return Frame().apply {
            setYuv(true)
            setSize(width, height)
            setData(data)
        }
    }

    companion object {
        fun fromSettings() = ImageFrameSource(System.getProperty("camera.frames")?.let { File(it) })
    }
}
