/*
 * Sends one ServerRequest over HTTP and stores the outcome on that request as a ServerResponse,
 * which the request then parses. execute always takes the POST path: the JSON-RPC body is sent as
 * UTF-8 with JSON and gzip headers. A body is read only for status 200, and it is decompressed
 * when the server marks it as gzip. Exceptions caught here become a response with status -1 and
 * the exception message instead of propagating, and the method returns false. Logging hides the
 * access key: the access-key method's request text is not logged at all, and other request text
 * has the key masked.
 */
package com.sellano.android.racingjunk.api;

import com.sellano.android.racingjunk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpConnection {

    private static final int BUFFER = 1024;
    private ServerRequest<?> request;

    public HttpConnection(ServerRequest<?> request) {
        this.request = request;
    }

    /**
     * Same flow as doPost, but sends a bare GET to the request URI with no headers or body, and
     * logs the response text as is.
     */
    public boolean doGet() {
        HttpResponse response = null;
        try {
            Logger.d(this, "Executing HttpGet. method: " + request.getMethodName());
            Logger.d(this, "Request url: " + request.getUri());
            HttpClient httpclient = new DefaultHttpClient(makeHttpParams());

            Logger.d(this, "Executing GET request...");
            response = httpclient.execute(new HttpGet(request.getUri()));
            String rawResponse = "";
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                rawResponse = processResponse(response);
            }
            Logger.d(this,
                    String.format("Server response: %1$s - %2$s\n%3$s", statusCode, statusLine.getReasonPhrase(),
                            rawResponse));
            request.setResponse(new ServerResponse(request, response.getStatusLine().getStatusCode(),
                    response.getStatusLine().getReasonPhrase(), rawResponse));

            return (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK);
        } catch (ConnectTimeoutException e) {
            Logger.e(this, e);
            request.setResponse(new ServerResponse(request, -1, "ConnectTimeoutException "
                    + e.getMessage(), e.getMessage()));
        } catch (ClientProtocolException e) {
            Logger.e(this, e);
            request.setResponse(new ServerResponse(request, -1, "Connection timed out", e.getMessage()));
        } catch (IOException e) {
            Logger.e(this, e);
            request.setResponse(new ServerResponse(request, -1, "IOException " + e.getMessage(),
                    e.getMessage()));
        }
        return false;
    }

    public boolean execute() {
        return doPost();
    }

    /**
     * Allows 10000 ms to connect and 60000 ms of silence while reading, with a 4028-byte socket
     * buffer; every doGet and doPost builds a new client with these settings.
     */
    private HttpParams makeHttpParams() {
        HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = 10000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 60000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        HttpConnectionParams.setSocketBufferSize(httpParameters, 4028);
        return httpParameters;
    }

    public boolean doPost() {
        // The catch clauses list ConnectTimeoutException and ClientProtocolException before
        // IOException, their superclass, because Java rejects a subclass caught after its parent;
        // each clause turns the failure into a status -1 response.
        try {
            Logger.d(this, "Executing HttpPost. method: " + request.getMethodName());
            Logger.d(this, "Request url: " + request.getUri());

            HttpClient httpclient = new DefaultHttpClient(makeHttpParams());
            HttpPost httppost = new HttpPost(request.getUri());
            setHeaders(httppost);

            String params = request.getRequestParams();
            // The JSON-RPC text is encoded as UTF-8, which matches the charset named in the
            // Content-Type header.
            httppost.setEntity(new StringEntity(params, "UTF-8"));
            // The access-key call is matched by method name so that its request text can be left
            // out of the log entirely; other calls log their text with the key masked.
            boolean isAccessKeyRequest = "RJApi.get_access_key".equals(request.getMethodName());
            if (!isAccessKeyRequest) {
                Logger.d(this, "Request params:\n" + maskAccessKey(params));
            }
            Logger.d(this, "Executing POST request...");
            HttpResponse response = httpclient.execute(httppost);

            // Stays empty for any status other than 200, and the body is then left unread.
            String rawResponse = "";
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                rawResponse = processResponse(response);
            }
            // The access key response body is kept out of the log
            Logger.d(this,
                    String.format("Server response: %1$s - %2$s\n%3$s", statusCode, statusLine.getReasonPhrase(),
                            isAccessKeyRequest ? "" : rawResponse));

            // ServerRequest.processResponse later reads the response stored on the request here;
            // the boolean result only mirrors status 200.
            request.setResponse(new ServerResponse(request, response.getStatusLine().getStatusCode(),
                    response.getStatusLine().getReasonPhrase(), rawResponse));

            return (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK);
        } catch (ConnectTimeoutException e) {
            Logger.e(this, e);
            request.setResponse(new ServerResponse(request, -1, "Connection timed out", e.getMessage()));
        } catch (ClientProtocolException e) {
            Logger.e(this, e);
            request.setResponse(new ServerResponse(request, -1, "ClientProtocolException "
                    + e.getMessage(), e.getMessage()));
        } catch (IOException e) {
            Logger.e(this, e);
            request.setResponse(new ServerResponse(request, -1, "IOException " + e.getMessage(),
                    e.getMessage()));
        }
        return false;
    }

    // Replaces the access key in logged text
    private String maskAccessKey(String text) {
        // The key to hide comes from the request's own params map, where ServerRequestBuilder puts
        // it.
        Map<String, ?> requestParams = request.getParams();
        Object accessKey = requestParams != null ? requestParams.get("access_key") : null;
        if (text == null || accessKey == null || String.valueOf(accessKey).isEmpty()) {
            return text;
        }
        // Every occurrence is replaced, so with key k1 the text {"access_key":"k1"} is logged as
        // {"access_key":"***"}.
        return text.replace(String.valueOf(accessKey), "***");
    }

    private void setHeaders(HttpRequestBase httpRequest) {
        // Because the request asks for gzip, processResponse must check Content-encoding and
        // decompress the body itself.
        httpRequest.setHeader("Accept-encoding", "gzip");
        httpRequest.addHeader("Accept", "application/json");
        httpRequest.addHeader("Content-Type", "application/json; charset=utf-8");
    }

    /**
     * Reads the whole entity into memory and decodes the bytes with the platform default charset.
     */
    private String processResponse(HttpResponse response) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HttpEntity entity = response.getEntity();
        InputStream inputStream = null;
        int bytesRead = BUFFER;

        inputStream = entity.getContent();

        Header[] headers = response.getHeaders("Content-encoding");
        boolean isGZipped = false;

        // Any Content-encoding header equal to gzip, ignoring case, switches to decompression;
        // otherwise the bytes are copied as they arrive.
        for (Header h : headers) {
            if (h.getValue().equalsIgnoreCase("gzip")) {
                Logger.i(this, "Response is gzipped");
                isGZipped = true;
                break;
            }
        }
        if (isGZipped) {
            GZIPInputStream gis = new GZIPInputStream(inputStream);

            // Copies the data in 1024-byte chunks until read returns -1 at the end of the stream.
            byte data[] = new byte[BUFFER];
            while (true) {
                int count = gis.read(data, 0, BUFFER);
                if (count == -1) {
                    break;
                }
                out.write(data, 0, count);
            }
            gis.close();
            out.close();
        } else {
            byte[] bMessage = new byte[bytesRead];
            while ((bytesRead = inputStream.read(bMessage)) != -1) {
                out.write(bMessage, 0, bytesRead);
            }
            out.close();
        }

        return new String(out.toByteArray());
    }
}
