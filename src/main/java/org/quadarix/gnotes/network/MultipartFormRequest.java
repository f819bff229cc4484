/*
 * Builds and sends a multipart/form-data body over an HttpURLConnection. The constructor opens the
 * connection and its output stream, so each addField or addFile call streams a part straight out,
 * and execute must come last, once, since it writes the closing delimiter, closes the writer and
 * reads the reply. Text goes through the PrintWriter while file bytes go to the raw stream beneath
 * it, so the writer is flushed before any raw write to keep the parts in order.
 */
package org.quadarix.gnotes.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public final class MultipartFormRequest {

    private OutputStream outputStream;
    private PrintWriter writer;
    private String charsetName;
    /**
     * With a boundary of ===123===, each part opens with the line --===123=== and the body ends
     * with --===123===--.
     */
    private final String boundary;
    private HttpURLConnection connection;

    public MultipartFormRequest(final String address1, final String charset)
            throws IOException {
        charsetName = charset;
        // creates a unique boundary based on time stamp
        boundary = "===" + System.currentTimeMillis() + "===";
        URL url = new URL(address1);
        connection = (HttpURLConnection) url.openConnection();
        connection.setUseCaches(false);
        // Enabling output makes HttpURLConnection send a POST, and getOutputStream below connects,
        // so every request property has to be set before it.
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestProperty("Content-Type",
                "multipart/form-data; boundary=" + boundary);
        outputStream = connection.getOutputStream();
        // Autoflush only fires on println, printf and format, not on append, which is why each add
        // method flushes by hand.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset),
                true);
    }

    public void addField(final String name, final String value) {
        writer.append("--" + boundary).append("\r\n");
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"")
                .append("\r\n");
        writer.append("Content-Type: text/plain; charset=" + charsetName)
                .append("\r\n");
        writer.append("\r\n");
        writer.append(value).append("\r\n");
        writer.flush();
    }

    public void addFile(final String fieldName, final String fileName,
                        final byte[] bytes) throws IOException {
        writer.append("--" + boundary).append("\r\n");
        writer.append(
                "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
                + fileName + "\"").append("\r\n");
        // The part's type is guessed from the file name's extension, so report.png is sent as
        // image/png.
        writer.append(
                "Content-Type: " + URLConnection.guessContentTypeFromName(fileName))
                .append("\r\n");
        writer.append("Content-Transfer-Encoding: binary")
                .append("\r\n");
        writer.append("\r\n");
        // Pushes the header text out before raw bytes go to the same underlying stream; without it
        // the bytes could land ahead of their headers.
        writer.flush();
        outputStream.write(bytes);
        outputStream.flush();
        writer.append("\r\n");
        writer.flush();
    }

    public List<String> execute() throws IOException {
        List<String> response = new ArrayList<String>();
        // Each part already ends with the CRLF that belongs to the next delimiter, so the closing
        // delimiter "--boundary--" follows directly. Closing the writer then closes the request
        // body.
        writer.append("--" + boundary + "--").append("\r\n");
        writer.close();
        int status = connection.getResponseCode();
        if (status == HttpURLConnection.HTTP_OK) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String line = null;
            // Lines come back without their terminators, decoded with the platform default
            // charset.
            while ((line = reader.readLine()) != null) {
                response.add(line);
            }
            reader.close();
            connection.disconnect();
        } else {
            // The error stream can be null when the server sent no body; when present it is
            // drained, but the exception thrown afterwards carries only the status.
            InputStream errorStream = connection.getErrorStream();
            if (errorStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        errorStream));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    response.add(line);
                }
                reader.close();
            }
            connection.disconnect();
            throw new IOException("Server returned non-OK status: " + status);
        }
        return response;
    }
}
