package com.velbelor.musicplayerremix;

import fi.iki.elonen.NanoHTTPD;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * This class extends the NanoHTTPD (Tiny HTTP Server).
 * Serves a single file over http with a fixed mime type.
 */
public class FileServer extends NanoHTTPD {

    private String m_filePath = "";
    private String m_mimeType = "";


    public FileServer(String filePath, String mimeType, int port)
    {
        super(port);

        m_filePath = filePath;
        m_mimeType = mimeType;
    }

    @Override
    public Response serve(IHTTPSession session) {

        Response response = null;

        try {
            // Each request opens a new stream on the same path, and the response takes the stream
            // as its body, so every client gets the whole file from the start.
            FileInputStream fis = new FileInputStream(m_filePath);

            response = newChunkedResponse(Response.Status.OK, m_mimeType, fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On any failure to open the file this returns null rather than an error response.
        return response;

    }

}
