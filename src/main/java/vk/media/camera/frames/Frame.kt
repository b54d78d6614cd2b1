package vk.media.camera.frames

/**
 * One preview frame of the camera: NV21 (YUV) or ARGB bytes of the given size.
 */
class Frame {
    /**
     * Nothing here checks that data fits the size. An NV21 frame of 640×480 needs 640·480·3/2 =
     * 460800 bytes.
     */
    var isYuv = false
        private set
    var width = 0
        private set
    var height = 0
        private set
    var data = ByteArray(0)
        private set

    fun setYuv(yuv: Boolean) {
        isYuv = yuv
    }

    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    fun setData(data: ByteArray) {
        this.data = data
    }
}

/** Gives the camera its preview frames; null while no frame is ready. */
fun interface FrameSource {
    fun nextFrame(): Frame?
}
