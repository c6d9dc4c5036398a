package com.uservoice.uservoicesdk.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import okio.BufferedSource;
import okio.Okio;

public class IOUtils {

    /**
     * convert String to InputStream
     *
     * @param str
     * @return
     * @throws UnsupportedEncodingException
     */
    public static InputStream StringToInputStream(String str) throws UnsupportedEncodingException {
        return new ByteArrayInputStream(str.getBytes("UTF-8"));
    }

    /**
     * convert InputStream to String
     *
     * @param is
     * @return
     * @throws IOException
     */
    public static String InputStreamToString(InputStream is) throws IOException {
        BufferedSource buffer = Okio.buffer(Okio.source(is));
        String content = buffer.readUtf8();
        buffer.close();
        return content;
    }

    /**
     * Clone (copy) an inputStream into a new ByteArrayOutputStream based output stream.
     * Usually after cloned, the original inputStream should be closed.
     *
     * @param inputStream - The inputStream to clone
     * @return an output stream that contains all bytes from inputStream
     * @throws IOException
     */
    public static ByteArrayOutputStream cloneInputStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte buffer[] = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) > -1) {
            baos.write(buffer, 0, len);
        }
        baos.flush();

        return baos;
    }

    private IOUtils() {
        // Prevent instantiation
    }

    public static void writeStringAsFile(Context context, final String string, String fileName) throws IOException {
        context = context.getApplicationContext();
        FileWriter fileWriter = new FileWriter(new File(context.getCacheDir(), fileName));
        fileWriter.write(string);
        fileWriter.close();
    }

    public static String readStringFromFile(Context context, String fileName) throws IOException {
        String ret = "";
        File file = new File(context.getCacheDir(), fileName);
        InputStream inputStream = new FileInputStream(file);

        if (inputStream != null) {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            char[] buffer = new char[4096];
            int length;
            StringBuilder stringBuilder = new StringBuilder();

            while ((length = bufferedReader.read(buffer)) != -1) {
                stringBuilder.append(buffer, 0, length);
            }

            inputStream.close();
            ret = stringBuilder.toString();
        }

        return ret;
    }
}
