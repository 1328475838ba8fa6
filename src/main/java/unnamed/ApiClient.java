/*
 * ApiClient is a process-wide client that sends requests to the app's backend and uploads files.
 * get, postForm and postFormRaw pack their parameter map into one base64 field "d" through
 * encodeParams and resolve relative paths with resolveUrl. They then enqueue the request on
 * OkHttp, whose worker thread hands the response to GetCallback or PostCallback. uploadFile posts
 * a multipart form and reports (status, body) to its listener through mainHandler on the UI
 * thread. readBody is a static decoder for framed response bodies: it unmasks them with a 4-byte
 * XOR key, then decompresses them with an LZ-style scheme or zlib, or returns them raw.
 */
package unnamed;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.zip.Inflater;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;
import okio.BufferedSource;
import okio.ByteString;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ApiClient {

    // Returns the shared instance; if none exists yet, it creates one with a default OkHttpClient.
    public static ApiClient getDefaultInstance() {
        return getInstanceWithClient(null);
    }

    // Uses double-checked locking on the volatile field. The client argument only matters on the
    // very first creation. Later calls return the existing instance, whatever client they pass.
    @SuppressWarnings("UnusedReturnValue")
    public static ApiClient getInstanceWithClient(OkHttpClient client) {
        if (null == instance) {
            synchronized (ApiClient.class) {
                if (null == instance) {
                    instance = new ApiClient(client);
                }
            }
        }
        return instance;
    }

    // volatile makes a fully constructed instance visible to threads that read it outside the
    // synchronized block.
    public static volatile ApiClient instance = null;

    // Public and mutable; if it is set to null, get, postForm and postFormRaw return silently
    // without invoking their callback.
    public OkHttpClient client;

    // Bound to the main looper, so OkHttp results posted through it run on the UI thread.
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ApiClient(OkHttpClient client) {
        if (null == client) client = new OkHttpClient.Builder().build();
        this.client = client;
    }

    // Does nothing when callback is null. The FailureNotifier receives a new unnamed.Call rather
    // than the OkHttp call passed in.
    public static void postFailure(ApiClient apiClient, Call call, IOException e, JsonCallback callback) {
        if (callback != null) {
            apiClient.mainHandler.post(new FailureNotifier(apiClient, callback, new unnamed.Call(), e));
        }
    }

    @SuppressWarnings("Duplicates")
    public void get(String url, Map<String, Object> params, JsonCallback callback) {
        if (null == client) return;

        StringBuilder u = new StringBuilder(resolveUrl(url));
        // "?" is appended unconditionally, so url must not already carry a query string.
        u.append("?d=").append(Uri.encode(encodeParams(params)));

        final Request.Builder b = new Request.Builder();
        b.header("User-Agent", "android");
        b.url(u.toString());
        b.method("GET", null);

        final Request request = b.build();
        final Call c = client.newCall(request);
        // enqueue returns at once; the response is handled asynchronously by GetCallback.
        c.enqueue(new GetCallback(this, callback));
    }

    @SuppressWarnings("Duplicates")
    public void postForm(String url, Map<String, Object> params, JsonCallback callback) {
        if (null == client) return;

        url = resolveUrl(url);

        final String value = encodeParams(params), name = "d";
        Objects.requireNonNull(value, "value == null");
        final FormBody fb = new FormBody.Builder().add(name, value).build();

        final Request.Builder b = new Request.Builder();
        b.header("User-Agent", "android");
        b.url(url);
        b.method("POST", fb);

        final Request request = b.build();
        final Call c = client.newCall(request);
        c.enqueue(new PostCallback(this, callback));
    }

    @SuppressWarnings("Duplicates")
    public void postFormRaw(String url, Map<String, Object> params, JsonCallback callback) {
        if (null == client) return;

        url = resolveUrl(url);

        final String value = encodeParams(params), name = "d";
        Objects.requireNonNull(value, "value == null");
        final FormBody fb = new FormBody.Builder().add(name, value).build();

        final Request.Builder b = new Request.Builder();
        b.header("User-Agent", "android");
        b.url(url);
        b.method("POST", fb);

        final Request request = b.build();
        final Call c = client.newCall(request);
        c.enqueue(new PostCallback(this, callback));
    }

    // Posts three multipart parts: "key", "token", and "file" with the bytes, whose filename is
    // key. The boundary is a random UUID. On an HTTP response the listener gets (status code, body
    // text, or null if reading failed); on a transport failure it gets (0, null).
    public void uploadFile(byte[] bytes, String key, String token, UploadListener listener) {
        final String url = "http://upload.qiniup.com/";
        final String boundary = UUID.randomUUID().toString();

        final List<MultipartBody.Part> list = new ArrayList<>();
        final MediaType type = MultipartBody.FORM;
        Objects.requireNonNull(type, "type == null");
        // MultipartBody.FORM has type "multipart", so this check passes for the constant used
        // here.
        if (!type.type().equals("multipart")) {
            throw new IllegalArgumentException("multipart != " + type);
        }

        RequestBody body;
        // A null media type leaves the key and token parts without a Content-Type header.
        body = RequestBody.create(null, key.getBytes(StandardCharsets.UTF_8));
        list.add(MultipartBody.Part.createFormData("key", null, body));
        body = RequestBody.create(null, token.getBytes(StandardCharsets.UTF_8));
        list.add(MultipartBody.Part.createFormData("token", null, body));
        // The file part is labelled with the multipart form type itself, not an image type.
        body = RequestBody.create(type, bytes);
        list.add(MultipartBody.Part.createFormData("file", key, body));
        final MultipartBody.Builder mb = new MultipartBody.Builder(boundary).setType(type);
        for (MultipartBody.Part part : list) mb.addPart(part);
        final MultipartBody b = mb.build();

        final Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.method("POST", b);
        final Request r = builder.build();
        final Call c = client.newCall(r);

        c.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) {
                String content = null;

                try {
                    final ResponseBody body = response.body();
                    final BufferedSource source = body.source();

                    try {
                        Charset charset = StandardCharsets.UTF_8;
                        final MediaType mediaType = body.contentType();
                        if (mediaType != null) {
                            try {
                                final Charset s = mediaType.charset();
                                if (s != null) charset = s;
                            } catch (IllegalArgumentException e) {
                                // Unsupported charset specified.
                            }
                        }
                        // If the body starts with a byte-order mark, the BOM is consumed and its
                        // charset replaces the one chosen above.
                        charset = Util.bomAwareCharset(source, charset);
                        content = source.readString(charset);
                    } finally {
                        Util.closeQuietly(source);
                    }
                } catch (Exception e) {
                    content = null;
                }

                // Captured before posting, so the UI-thread runnable never touches the response
                // after it is closed below.
                final int code = response.code();
                final String json = content;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(code, json);
                    }
                });
                if (null != response.body()) response.body().close();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(0, null);
                    }
                });
            }
        });
    }

    // Any url beginning with "http", including "https", is used unchanged; anything else is
    // appended to the fixed base. Example: "user/info" becomes base + "user/info". A leading "/"
    // is kept, which gives two slashes.
    public static String resolveUrl(String url) {
        if (!url.startsWith("http")) url = "http://api.studyapp.example/" + url;
        return url;
    }

    // Serialises each entry as UTF-8 key, a 0 byte, UTF-8 value.toString(), then another 0 byte,
    // in the map's iteration order, and base64-encodes the result with padding. A null map throws
    // NullPointerException.
    public static String encodeParams(Map<String, Object> params) {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        final Set<Map.Entry<String, Object>> es = params.entrySet();
        // The try exists only because OutputStream.write(byte[]) declares IOException;
        // ByteArrayOutputStream does not throw it.
        try {
            for (Map.Entry<String, Object> e : es) {
                final String key = e.getKey();
                // Entries with a null key or a null value are dropped without notice.
                if (null == key) continue;
                final Object obj = e.getValue();
                if (null == obj) continue;
                final String v = obj.toString();
                os.write(key.getBytes(StandardCharsets.UTF_8));
                os.write(0);
                os.write(v.getBytes(StandardCharsets.UTF_8));
                os.write(0);
            }
        } catch (IOException e) {
        }
        final byte[] b = os.toByteArray();
        final String s = ByteString.of(b).base64();
        // Replaces the caller's map contents with the single entry d=blob. The map must be
        // mutable, or an UnsupportedOperationException is thrown.
        params.clear();
        params.put("d", s);
        return s;
    }

    // Expects a frame where bytes 0-3 are the XOR key, byte 4 must be 0 and byte 5 selects the
    // mode: 1 is LZ, 2 is zlib, and anything else is raw. It returns null for bodies shorter than
    // 6 bytes or with a nonzero byte 4. Text is built with the platform default charset, which is
    // UTF-8 on Android.
    public static String readBody(Response response) throws IOException {
        final ResponseBody body = response.body();
        final long contentLength = body.contentLength();
        // A body this large cannot fit in a Java byte array.
        if (contentLength > Integer.MAX_VALUE) {
            throw new IOException("Cannot buffer entire body for content length: " + contentLength);
        }

        final BufferedSource source = body.source();
        byte[] bytes;
        try {
            bytes = source.readByteArray();
        } finally {
            Util.closeQuietly(source);
        }
        // -1 means the length was not declared, so the check is skipped in that case.
        if (contentLength != -1 && contentLength != bytes.length) {
            throw new IOException("Content-Length (" + contentLength + ") and stream length (" + bytes.length + ") disagree");
        }
        if (bytes.length < 6 || bytes[4] != 0) return null;
        // 用前四个字节异或解出数据
        for (int i = 6; i < bytes.length; i++) {
            // Only bytes from index 6 on are unmasked; the key cycles every 4 bytes. Example:
            // index 6 uses key byte 0, index 9 uses key byte 3 and index 10 uses key byte 0 again.
            // Bytes 0-5 stay unchanged.
            bytes[i] ^= bytes[(i - 6) % 4];
        }
        // LZ压缩
        if (bytes[5] == 1) {
            final int offset = 0, baseValue = LzConstants.baseValue;

            final int headerLength = 6;
            final int totalLen = bytes.length - headerLength;

            // 解压后长度，以变长整数存放
            int dstLength = 0;
            // The decompressed length is read as a little-endian base-128 varint. Each byte
            // contributes its low 7 bits, and a set high bit means another byte follows, up to 5
            // bytes. Example: 0xAC 0x02 gives 0x2C + (0x02 << 7) = 44 + 256 = 300, with lenBytes =
            // 2.
            int lenBytes = 0;
            while (true) {
                if (headerLength + lenBytes >= bytes.length)
                    throw new DecodeException("compressed length int is truncated");
                final int v = bytes[headerLength + lenBytes] & 0xff;
                dstLength |= (v & 0x7f) << (7 * lenBytes);
                lenBytes++;
                if ((v & 0x80) == 0) break;
                if (lenBytes == 5)
                    throw new DecodeException("last byte of compressed length int has high bit set");
            }
            // A fifth byte can set bit 31, which makes the int negative; such values are rejected
            // here.
            if (dstLength < 0)
                throw new DecodeException("Invalid decompressed length " + dstLength);

            final int srcPtr = headerLength + lenBytes;
            final int srcLength = totalLen - lenBytes;

            final byte[] srcArray = bytes;
            final byte[] dstArray = new byte[dstLength];

            int src = srcPtr;
            int dst = offset;
            final int stop = srcPtr + srcLength;
            // While src < stop - 5, at least 5 bytes remain after the opcode byte, so the
            // unconditional 4-byte trailer read below stays in bounds without checking
            // trailerSize.
            final int fastPathEnd = stop - 5;
            while (src < fastPathEnd) {
                final int opNum = srcArray[src++] & 0xff;

                // The table entry packs the trailer byte count in bits 11 and up, a base length in
                // the low 8 bits, and high copy-offset bits in bits 8-10 (mask 0x700).
                int op = 0xffff & Lz.opTable[opNum];
                final int trailerSize = op >>> 11;
                int b0 = srcArray[src] & 0xff;
                int b1 = srcArray[src + 1] & 0xff;
                int b2 = srcArray[src + 2] & 0xff;
                int b3 = srcArray[src + 3] & 0xff;
                // Reads four bytes little-endian and masks them with the Lz.wordMask entry for
                // trailerSize. src advances only by trailerSize, so any extra bytes read here are
                // read again as the next opcode or data.
                int trailer = (b1 << 8 | b0 | b2 << 16 | b3 << 24) & Lz.wordMask[trailerSize];
                src += trailerSize;
                int length = (op & 0xff);
                // An opcode whose low two bits are zero is a literal run copied from the input;
                // any other opcode is a back-reference into output already written.
                final boolean isCopyRun = (opNum & 3) == 0;
                if (isCopyRun) {
                    length += trailer;
                    // The literal length must fit both the remaining input and the remaining
                    // output; a negative length can arise from a 4-byte trailer overflowing.
                    if (length < 0 || length > stop - src || length > dstArray.length - dst)
                        throw new DecodeException("Invalid literal length for opcode starting at " + (src - trailerSize - 1));
                    System.arraycopy(srcArray, src, dstArray, dst, length);
                    src += length;
                    dst += length;
                } else {
                    // For a back-reference, the distance is the trailer plus the 0x700 bits of the
                    // entry, and the length is the entry's low byte. The source starts at dst
                    // minus the distance.
                    int l = op & 0x700;
                    trailer += l;
                    int r = dstArray.length - dst;
                    int fromOffset = dst - trailer;
                    // fromOffset can only exceed dst if the distance went negative after a large
                    // trailer.
                    if (fromOffset < 0 || fromOffset > dst)
                        throw new DecodeException("Invalid copy offset for opcode starting at " + (src - trailerSize - 1));
                    if (length > r || r == 0)
                        throw new DecodeException("Invalid copy length for opcode starting at " + (src - trailerSize - 1));
                    // Three copy strategies follow. The first covers a short copy at distance 8 or
                    // more with at least 16 bytes of room: it calls ArrayCopy.copy at +0 and +8
                    // but advances dst only by length, and the r >= 16 condition keeps those
                    // writes inside dstArray.
                    if (length <= 16 && trailer >= 8 && r >= 16) {
                        ArrayCopy.copy(dstArray, fromOffset, dstArray, dst);
                        ArrayCopy.copy(dstArray, fromOffset + 8, dstArray, dst + 8);
                        dst += length;
                    } else if (r < length + 20) {
                        int d = dst, n = length;
                        do {
                            dstArray[d++] = dstArray[fromOffset++];
                        } while (--n > 0);
                        dst += length;
                    } else {
                        Lz.copyOverlap(dstArray, fromOffset, dst, length);
                        dst += length;
                    }
                }
            }

            // The tail loop decodes the last opcodes with the same rules. It reads only
            // trailerSize bytes after checking they exist, because the 4-byte fast read could run
            // past the input here.
            while (src < stop) {
                final int opNum = srcArray[src++] & 0xFF;

                int trailer = 0, byteValue;
                int op = Lz.opTable[opNum] & 0xFFFF;
                int trailerSize = op >>> 11;
                if (trailerSize > stop - src)
                    throw new DecodeException("Truncated opcode starting at " + (src - 1));
                switch (trailerSize) {
                    case 1:
                        byteValue = srcArray[src] & 0xFF;
                        trailer |= byteValue;
                        break;
                    case 2:
                        byteValue = srcArray[src + 1] & 0xFF;
                        trailer |= (byteValue << 8);
                        byteValue = srcArray[src] & 0xFF;
                        trailer |= byteValue;
                        break;
                    case 3:
                        trailer = 0;
                        byteValue = srcArray[src + 2] & 0xFF;
                        trailer |= (byteValue << 16);
                        byteValue = srcArray[src + 1] & 0xFF;
                        trailer |= (byteValue << 8);
                        byteValue = srcArray[src] & 0xFF;
                        trailer |= byteValue;
                        break;
                    case 4:
                        byteValue = srcArray[src + 3] & 0xFF;
                        trailer |= (byteValue << 24);
                        byteValue = srcArray[src + 2] & 0xFF;
                        trailer |= (byteValue << 16);
                        byteValue = srcArray[src + 1] & 0xFF;
                        trailer |= (byteValue << 8);
                        byteValue = srcArray[src] & 0xFF;
                        trailer |= byteValue;
                        break;
                }
                src += trailerSize;
                int length = (op & 0xff);
                final boolean isCopyRun = (opNum & 3) == 0;
                if (isCopyRun) {
                    length += trailer;
                    if (length < 0 || length > stop - src || length > dstArray.length - dst)
                        throw new DecodeException("Invalid literal length for opcode starting at " + (src - trailerSize - 1));
                    System.arraycopy(srcArray, src, dstArray, dst, length);
                    src += length;
                    dst += length;
                } else {
                    int l = op & 0x700;
                    trailer += l;
                    int r = dstArray.length - dst;
                    int fromOffset = dst - trailer;
                    if (fromOffset < 0 || fromOffset > dst)
                        throw new DecodeException("Invalid copy offset for opcode starting at " + (src - trailerSize - 1));
                    if (length > r || r == 0)
                        throw new DecodeException("Invalid copy length for opcode starting at " + (src - trailerSize - 1));
                    if (length <= 16 && trailer >= 8 && r >= 16) {
                        ArrayCopy.copy(dstArray, fromOffset, dstArray, dst);
                        ArrayCopy.copy(dstArray, fromOffset + 8, dstArray, dst + 8);
                        dst += length;
                    } else if (r < length + 20) {
                        int d = dst, n = length;
                        do {
                            dstArray[d++] = dstArray[fromOffset++];
                        } while (--n > 0);
                        dst += length;
                    } else {
                        Lz.copyOverlap(dstArray, fromOffset, dst, length);
                        dst += length;
                    }
                }
            }

            int dstWritten = dst - offset;

            // The output must be filled exactly to the varint length; a stream that stops early or
            // writes a different amount is rejected.
            if (dstLength != dstWritten) {
                throw new DecodeException(String.format(
                        "Recorded length is %s bytes but actual length after decompression is %s bytes ",
                        dstLength, dstWritten));
            }
            return new String(dstArray);
        } else if (bytes[5] == 2) { // ZLIB压缩
            // The zlib stream starts right after the 6-byte header and has already been
            // XOR-unmasked above.
            int offset = 6, length = bytes.length - offset;
            final Inflater decompressor = new Inflater();
            decompressor.reset();
            decompressor.setInput(bytes, offset, length);
            final ByteArrayOutputStream o = new ByteArrayOutputStream(length);
            try {
                byte[] buf = new byte[1024];
                while (!decompressor.finished()) {
                    int count = decompressor.inflate(buf);
                    // Stops when inflate makes no progress and needs more input or a dictionary;
                    // without this, truncated input would loop forever. Truncated data then yields
                    // the partial output without an exception.
                    if (count == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) break;
                    o.write(buf, 0, count);
                }
                bytes = o.toByteArray();
            } catch (Exception e) {
                throw new DecodeException("Invalid zlib data: " + e.getMessage());
            } finally {
                try {
                    o.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Frees the Inflater's native resources on the path that completes.
            decompressor.end();
            return new String(bytes);
        }
        // Raw mode: everything after the 6-byte header is turned directly into text.
        return new String(bytes, 6, bytes.length - 6);
    }

}
