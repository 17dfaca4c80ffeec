package com.renronor.app.io

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

/**
 * 已打开的文档源，随机读写 + 尺寸。可同时代表真实文件、content:// 描述符，
 * 或为非 seekable 流物化出的临时文件。内部不做并发同步。
 *
 * @param writable 底层是否以可写方式打开。
 */
class DocumentSource private constructor(
    val displayName: String,
    val uri: Uri,
    val size: Long,
    private val channel: FileChannel,
    private val raf: RandomAccessFile?,
    private val pfd: ParcelFileDescriptor?,
    /** content:// 以读写打开时的写通道（[channel] 来自 FileInputStream，只能读）；否则 null。 */
    private val writeChannel: FileChannel?,
    /** 若数据落在本地真实文件上，给出它以便就地编辑；否则 null。 */
    val file: File?,
    val writable: Boolean
) : Closeable {

    /** 从 [position] 处尽量读满 [dest]；返回实际读取字节数。 */
    fun readInto(position: Long, dest: ByteArray, destOffset: Int, length: Int): Int {
        // size is fixed at open time, so a read at or past it returns 0 even if the underlying
        // data later grows.
        if (length <= 0 || position >= size) {
            return 0
        }
        // Clamps the request to the bytes left: with size 100, position 90 and length 32, want is
        // 10.
        val want = minOf(length.toLong(), size - position).toInt()
        if (want <= 0) return 0
        val buf = ByteBuffer.wrap(dest, destOffset, want)
        var total = 0
        try {
            while (buf.hasRemaining()) {
                // The positional read leaves the channel position unchanged. Offsetting by total
                // lets each partial read continue where the last one ended.
                val n = channel.read(buf, position + total)
                // -1 at end of data, or a zero-byte read, ends the loop so it cannot spin.
                if (n <= 0) {
                    break
                }
                total += n
            }
        } catch (e: Throwable) {
            // 读取失败时，已读取的部分仍返回。
        }
        // If an exception interrupted the loop, the count covers only the bytes read before it.
        return total
    }

    /** 读取最多 [length] 字节（自动截断越界），返回新数组。 */
    fun readBytes(position: Long, length: Int): ByteArray {
        if (length <= 0 || position >= size) {
            return ByteArray(0)
        }
        val want = minOf(length.toLong(), size - position).toInt()
        if (want <= 0) return ByteArray(0)
        val out = ByteArray(want)
        val read = readInto(position, out, 0, want)
        // Trims the array when fewer bytes arrived: 6 of 10 read gives a 6-byte result.
        return if (read == want) out else out.copyOf(read)
    }

    /**
     * 在 [position] 处覆盖写入 [data]。
     * 仅当底层以读写打开时才会成功；长度必须落在文件范围内（不改变文件大小，
     * 与十六进制编辑的"覆盖、不增删"语义一致）。成功返回 true。
     */
    fun writeAt(position: Long, data: ByteArray): Boolean {
        // Rejects writes that would extend the data: with size 100, position 98 and 4 bytes, 102 >
        // 100 returns false.
        if (!writable || position < 0 || position + data.size > size) {
            return false
        }
        return try {
            val buf = ByteBuffer.wrap(data)
            var written = 0
            while (buf.hasRemaining()) {
                // Content sources read through a FileInputStream channel, so they write through
                // writeChannel. File sources write through the RandomAccessFile channel opened
                // with "rw".
                val n = (writeChannel ?: channel).write(buf, position + written)
                if (n <= 0) return false
                written += n
            }
            true
        } catch (e: Throwable) {
            false
        }
    }

    /** 把已写入的数据强制刷到存储设备。 */
    fun flush() = channel.force(true)

    /**
     * 按同一 [uri] 重新打开数据源，[wantWrite] 决定是否尝试读写打开。
     * 呼叫方负责 [close] 释放原实例。
     */
    fun reopen(context: Context, wantWrite: Boolean): DocumentSource {
        return open(context, uri, wantWrite)
    }

    override fun close() {
        // Each close is wrapped on its own, so one failure does not skip the handles after it.
        runCatching { channel.close() }
        runCatching { writeChannel?.close() }
        runCatching { raf?.close() }
        runCatching { pfd?.close() }
    }

    companion object {
        private const val COPY_CHUNK = 256 * 1024

        /**
         * 打开 [uri]。[wantWrite] 为 true 时优先以可读写方式打开；只有在
         * 无法写入时才退化为只读。
         */
        fun open(context: Context, uri: Uri, wantWrite: Boolean): DocumentSource {
            val scheme = uri.scheme
            // A missing or empty scheme is treated as a raw filesystem path.
            return if (scheme.isNullOrEmpty() || scheme == "file") {
                val path = uri.path ?: uri.toString()
                val f = File(path)
                if (!f.exists()) throw IOException("文件不存在：$path")
                fromFile(f, wantWrite, f.name)
            } else {
                openContent(context, uri, wantWrite)
            }
        }

        fun fromFile(file: File, wantWrite: Boolean, displayName: String = file.name): DocumentSource {
            // Opening with "rw" fails on files that cannot be written. The source then falls back
            // to "r", and writable records which mode succeeded.
            val raf = if (wantWrite) runCatching { RandomAccessFile(file, "rw") }.getOrNull() else null
            val opened = raf ?: RandomAccessFile(file, "r")
            return DocumentSource(
                displayName = displayName,
                uri = Uri.fromFile(file),
                size = opened.length(),
                channel = opened.channel,
                raf = opened,
                pfd = null,
                writeChannel = null,
                file = file,
                writable = raf != null
            )
        }

        private fun openContent(context: Context, uri: Uri, wantWrite: Boolean): DocumentSource {
            val resolver = context.contentResolver
            val name = queryDisplayName(context, uri)
            // 优先以读写打开，让 provider 真正允许时才可编辑；失败再退回只读。
            var pfd: ParcelFileDescriptor? = null
            var writable = false
            if (wantWrite) {
                // writable becomes true only when the provider actually grants a "rw" descriptor.
                pfd = runCatching { resolver.openFileDescriptor(uri, "rw") }.getOrNull()
                writable = pfd != null
            }
            if (pfd == null) {
                pfd = resolver.openFileDescriptor(uri, "r") ?: throw IOException("无法读取该文件")
            }
            // A negative statSize means the descriptor has no known size, such as a pipe. Those
            // sources take the copy path below.
            val statSize = pfd.statSize
            if (statSize >= 0) {
                val channel = FileInputStream(pfd.fileDescriptor).channel
                return DocumentSource(
                    displayName = name,
                    uri = uri,
                    size = statSize,
                    channel = channel,
                    raf = null,
                    pfd = pfd,
                    writeChannel = if (writable) FileOutputStream(pfd.fileDescriptor).channel else null,
                    file = null,
                    writable = writable
                )
            }
            // 非 seekable 流：物化到私有缓存目录后再以只读随机访问打开。
            runCatching { pfd.close() }
            // Replacing both separators keeps the provider name as a single path component.
            val fileComponent = name.replace('/', '_').replace('\\', '_')
            val tmp = File(context.cacheDir, "stream_${System.currentTimeMillis()}_$fileComponent")
            // Rejects any temp path whose canonical parent is not the cache directory itself.
            if (tmp.canonicalFile.parentFile != context.cacheDir.canonicalFile) {
                throw IOException("无法读取该文件")
            }
            resolver.openInputStream(uri)?.use { input ->
                FileOutputStream(tmp).use { output -> input.copyTo(output, COPY_CHUNK) }
            } ?: throw IOException("无法读取该文件")
            // The cached copy is always opened read-only but keeps the provider's display name.
            return fromFile(tmp, false, name)
        }

        private fun queryDisplayName(context: Context, uri: Uri): String {
            runCatching {
                context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        // Returns straight out of queryDisplayName from inside the lambdas. A null
                        // or blank name falls through to the URI fallback.
                        cursor.getString(0)?.takeIf { it.isNotBlank() }?.let { return it }
                    }
                }
            }
            // Uses the last path segment, and the fixed placeholder when that is missing or blank.
            return uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.isNotBlank() } ?: "未命名文件"
        }
    }
}
