/*
 * Wraps an OkHttp RequestBody behind static factories and a package-private get(), so code outside
 * this package can only choose a factory. The constants are parsed MediaTypes for common content
 * types, meant for passing to str or for internal use. The factories cover an empty body, a
 * multipart file upload, raw text with a chosen type, and URL-encoded forms built from a Map or a
 * QParam.
 */
package tech.ixnolio.http;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

public class QBody {

    /**
     * Package-private, so classes in this package can read it directly as well as through get().
     */
    RequestBody body;

    public static final MediaType TEXT_JSON = MediaType.parse("application/json");
    public static final MediaType TEXT_JAVASCRIPT = MediaType.parse("application/javascript");
    public static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    public static final MediaType PDF = MediaType.parse("application/pdf");
    public static final MediaType TEXT_POSTSCRIPT = MediaType.parse("application/postscript");
    public static final MediaType ZIP = MediaType.parse("application/zip");

    public static final MediaType FORM_URLENCODED = MediaType.parse("application/x-www-form-urlencoded");
    public static final MediaType FORM_DATA = MediaType.parse("multipart/form-data");
    public static final MediaType FORM_ENCRYPTED = MediaType.parse("multipart/encrypted");

    public static final MediaType AUDIO_BASIC = MediaType.parse("audio/basic");
    public static final MediaType AUDIO_MP4 = MediaType.parse("audio/mp4");
    public static final MediaType AUDIO_MPEG = MediaType.parse("audio/mpeg");
    public static final MediaType AUDIO_OGG = MediaType.parse("audio/ogg");
    public static final MediaType AUDIO_VORBIS = MediaType.parse("audio/vorbis");
    public static final MediaType AUDIO_WMA = MediaType.parse("audio/x-ms-wma");
    public static final MediaType AUDIO_WAVE = MediaType.parse("audio/vnd.wave");

    public static final MediaType IMAGE_GIF = MediaType.parse("image/gif");
    public static final MediaType IMAGE_JPEG = MediaType.parse("image/jpeg");
    public static final MediaType IMAGE_PNG = MediaType.parse("image/png");
    public static final MediaType IMAGE_SVG = MediaType.parse("image/svg+xml");
    public static final MediaType IMAGE_TIFF = MediaType.parse("image/tiff");
    public static final MediaType IMAGE_ICON = MediaType.parse("image/vnd.microsoft.icon");

    public static final MediaType TEXT_CMD = MediaType.parse("text/cmd");
    public static final MediaType TEXT_CSS = MediaType.parse("text/css");
    public static final MediaType TEXT_CSV = MediaType.parse("text/csv");
    public static final MediaType TEXT_HTML = MediaType.parse("text/html");
    public static final MediaType TEXT_PLAIN = MediaType.parse("text/plain");
    public static final MediaType TEXT_XML = MediaType.parse("text/xml");

    public static final MediaType VIDEO_MPEG = MediaType.parse("video/mpeg");
    public static final MediaType VIDEO_MP4 = MediaType.parse("video/mp4");
    public static final MediaType VIDEO_WEBM = MediaType.parse("video/webm");

    public static final MediaType MS_EXCEL = MediaType.parse("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
    public static final MediaType MS_PPT = MediaType.parse("application/vnd.openxmlformats-officedocument.presentationml.presentation");
    public static final MediaType MS_WORD = MediaType.parse("application/msword");
    public static final MediaType MS_WORD2017 = MediaType.parse("application/vnd.openxmlformats-officedocument.wordprocessingml.document");

    /**
     * Uses OkHttp's shared zero-length request body rather than null, so a request still gets a
     * body object.
     */
    private QBody(){
        this.body = Util.EMPTY_REQUEST;
    }

    private QBody(RequestBody body){
        this.body = body;
    }

    /**
     * Only code in tech.ixnolio.http can unwrap the body.
     */
    RequestBody get(){
        return body;
    }

    public static QBody empty(){
        return new QBody();
    }

    /**
     * The file becomes one part under name, with the file's own name as the filename and its bytes
     * streamed as multipart/form-data content. Each extra entry is added as a plain text field,
     * and a null extra adds none. file must not be null, because its name is read first.
     */
    public static QBody file(String name, File file, Map<String,String> extra) {
        MultipartBody.Builder requestBody = new MultipartBody.Builder().addFormDataPart(name, file.getName(),
            FormBody.create(FORM_DATA, file));
        // Without this call the builder's default multipart/mixed type would be sent instead of
        // form-data.
        requestBody.setType(MultipartBody.FORM);
        if (extra != null) {
            extra.forEach((k, v) -> requestBody.addFormDataPart(k, v));
        }
        return new QBody(requestBody.build());
    }

    /**
     * FormBody.create here is RequestBody's inherited static create, so the text is sent as-is and
     * nothing is form-encoded. If the type names no charset, OkHttp encodes the text as UTF-8 and
     * appends that charset. Example: str(TEXT_JSON, "{}") sends those two characters as JSON.
     */
    public static QBody str(MediaType mediaType,String str){
        return new QBody(FormBody.create(mediaType,str));
    }

    /**
     * FormBody.Builder percent-encodes each key and value and keeps the map's iteration order; a
     * null map gives an empty form. Example: {q=a&b} becomes the body q=a%26b.
     */
    public static QBody form(Map<String,String> params){
        FormBody.Builder fb = new FormBody.Builder();
        if(params != null){
            // FormBody.Builder is not thread-safe, so entries are added sequentially
            params.entrySet().forEach(para -> {
                    fb.add(para.getKey(),para.getValue());
                }
            );
        }
        return new QBody(fb.build());
    }

    /**
     * The string from packEnc() is sent unchanged as the URL-encoded body; unlike form(Map),
     * nothing is encoded again here.
     */
    public static QBody form(QParam params){
        return new QBody(FormBody.create(FORM_URLENCODED,params.packEnc().toString()));
    }
}
