/*
 * Checks ApiClient's response framing and parameter encoding. frame builds a response as readBody
 * expects it, a 6-byte header followed by a body masked with a repeating 4-byte key, and snappy
 * and zlib prepare bodies for flags 1 and 2. The last test sends text whose bytes produce '+' and
 * '/' in Base64 through a real profile save and a GET query, and checks that the stub server
 * received it intact.
 */
package edu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.beikaobaodian.cehui_53.R;

import io.airlift.compress.snappy.SnappyCompressor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.AppServer;
import unnamed.ApiClient;
import unnamed.Call;
import unnamed.JsonCallback;
import unnamed.PostCallback;

public class ProtocolTest extends Harness {
    static final Request REQUEST = new Request.Builder().url("http://api.studyapp.example/0a5e51dff933c243").build();

    /** A response frame: 4 XOR key bytes, 0, the compression flag, the masked body. */
    static Response frame(byte[] body, int flag) {
        // Byte 4 stays 0 from array creation; body byte i is XORed with key byte i % 4, so body
        // byte 5 uses f[1] and byte 8 wraps to f[0].
        byte[] f = new byte[body.length + 6];
        f[0] = (byte) 0x9c;
        f[1] = 0x21;
        f[2] = (byte) 0xe7;
        f[3] = 0x05;
        f[5] = (byte) flag;
        for (int i = 0; i < body.length; i++) f[i + 6] = (byte) (body[i] ^ f[i % 4]);
        return new Response.Builder().request(REQUEST).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/octet-stream"), f)).build();
    }

    static byte[] snappy(byte[] b) {
        SnappyCompressor c = new SnappyCompressor();
        // maxCompressedLength sizes a buffer for the worst case, and compress returns the bytes
        // used, so copyOf trims to the real length.
        byte[] out = new byte[c.maxCompressedLength(b.length)];
        return Arrays.copyOf(out, c.compress(b, 0, b.length, out, 0, out.length));
    }

    static byte[] zlib(byte[] b) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // Closing the stream finishes the deflate data and writes its trailer, so toByteArray must
        // come after the block.
        try (DeflaterOutputStream z = new DeflaterOutputStream(o)) {
            z.write(b);
        }
        return o.toByteArray();
    }

    @Test
    public void readBodyDecodesPlainZlibAndSnappyFrames() throws IOException {
        // Repeating the text 40 times gives a long, repetitive body, so both compressors have
        // matches to encode.
        String json = "{\"r\":0,\"m\":\"" + "测绘综合能力 真题+解析/2024 ".repeat(40) + "\"}";
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        assertEquals(json, ApiClient.readBody(frame(b, 0)));
        assertEquals(json, ApiClient.readBody(frame(zlib(b), 2)));
        assertEquals(json, ApiClient.readBody(frame(snappy(b), 1)));
    }

    @Test
    public void badFramesFailWithoutCrash() throws IOException {
        byte[] b = snappy("{\"r\":0,\"m\":\"abcdefgh abcdefgh abcdefgh abcdefgh\"}".getBytes(StandardCharsets.UTF_8));
        // Dropping the last 4 compressed bytes leaves the snappy data shorter than it claims,
        // which readBody must report as IOException.
        Response truncated = frame(Arrays.copyOf(b, b.length - 4), 1);
        assertThrows(IOException.class, () -> ApiClient.readBody(truncated));
        // copy of 4 bytes from 1 byte back, before anything is written
        assertThrows(IOException.class, () -> ApiClient.readBody(frame(new byte[]{10, 1, 1, 0, 0, 0, 0, 0}, 1)));
        // A three-byte body with no media type reads as null instead of throwing.
        assertNull(ApiClient.readBody(new Response.Builder().request(REQUEST).protocol(Protocol.HTTP_1_1).code(200)
                .message("OK").body(ResponseBody.create(null, new byte[]{1, 2, 3})).build()));

        IOException[] failure = new IOException[1];
        JsonCallback callback = new JsonCallback(1) {
            @Override
            public void onFailure(Call call, IOException e) {
                failure[0] = e;
            }
        };
        ApiClient client = ApiClient.getDefaultInstance();
        // The truncated frame goes through PostCallback.onResponse; idling the main looper lets
        // any callback posted there run, and the IOException must arrive in onFailure.
        new PostCallback(client, callback).onResponse(client.client.newCall(REQUEST), frame(Arrays.copyOf(b, b.length - 4), 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(failure[0] instanceof IOException);
    }

    @Test
    public void encodedParamsReachTheServerUnchanged() {
        Map<String, Object> params = new HashMap<>();
        params.put("n", "测+/?");
        params.put("x", null);
        // encodeParams also stores its result under "d" in the same map; the decoded bytes are
        // key, NUL, value, NUL for "n" alone, so the null "x" entry is dropped.
        String d = ApiClient.encodeParams(params);
        assertEquals(d, params.get("d"));
        assertArrayEquals("n\0测+/?\0".getBytes(StandardCharsets.UTF_8), Base64.getDecoder().decode(d));

        AppServer.Account acc = account();
        signIn(acc);
        // its UTF-8 gives '+' and '/' in Base64 whatever the alignment
        String nick = "+测/称ÿ考>";
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class,
                new Intent().putExtra("t", 0)).setup().get();
        ((EditText) edit.findViewById(R.id.K)).setText(nick);
        click(edit, R.id.j);
        waitFor(edit::isFinishing);
        assertEquals(nick, acc.nick);

        // the same text in a GET query, ahead of the values the server reads
        Map<String, Object> query = new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order, so "n" is encoded before "u" and "c"; acc.cid
        // reaching 54 shows the server still read the values after the text.
        query.put("n", nick);
        query.put("u", acc.id);
        query.put("c", 54);
        ApiClient.getDefaultInstance().get("c4ef352f74e502ef", query, null);
        waitFor(() -> acc.cid == 54);
    }
}
