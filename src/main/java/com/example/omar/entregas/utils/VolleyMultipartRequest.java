/*
 * Builds a multipart/form-data body for a Volley request and hands the raw network response to the
 * listener. Subclasses supply text fields by overriding getParams and file parts by overriding
 * getByteData. getBody writes the text parts first, then the file parts, then the closing
 * delimiter. One per-instance boundary, announced by getBodyContentType, separates them all.
 */
package com.example.omar.entregas.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Request multipart/form-data: getParams() va como partes de texto y getByteData() como archivos.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /**
     * Fixed at construction, so the header and every delimiter in getBody use the same string.
     */
    private final String boundary = "entregas-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * Archivos a enviar, por nombre de parte.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Default of no files; the body then holds only text parts.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    writePart(body, "name=\"" + param.getKey() + "\"",
                            param.getValue().getBytes(getParamsEncoding()));
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> part : data.entrySet()) {
                    // The disposition carries the part's own Content-Type line, so writePart's
                    // blank line follows it.
                    writePart(body, "name=\"" + part.getKey() + "\"; filename=\"" + part.getValue().fileName
                            + "\"\r\nContent-Type: application/octet-stream", part.getValue().content);
                }
            }
            // The final delimiter ends with an extra "--" to close the body.
            body.write(("--" + boundary + "--\r\n").getBytes(getParamsEncoding()));
        } catch (IOException e) {
            // On a write failure the bytes written so far are still returned.
            VolleyLog.e(e, "No se pudo escribir el multipart");
        }
        return body.toByteArray();
    }

    private void writePart(ByteArrayOutputStream body, String disposition, byte[] content) throws IOException {
        // Each part is "--boundary", the disposition header, a blank line, the content, then CRLF;
        // for name x this writes Content-Disposition: form-data; name="x" before the bytes.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\n\r\n")
                .getBytes(getParamsEncoding()));
        body.write(content);
        body.write("\r\n".getBytes(getParamsEncoding()));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Passes the response through unchanged, with cache headers parsed for Volley's cache.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * Un archivo de la peticion: su nombre y sus bytes.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }
}
