package com.siemens.plm.bitools.analytics.sdk;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FileDataSender implements DataSender
{
    private static final Logger logger = LoggerFactory.getLogger("SanLogger");
    private File file;

    FileDataSender(String fileName)
    {
        //Drop the "file://" prefix
        String filePath = fileName.substring(7);
        int qs = filePath.indexOf('?');
        if (qs >= 0) {
            //Strip any query string parameters
            filePath = filePath.substring(0, qs);
        }
        file = new File(filePath);
    }

    @Override
    public void setConnectTimeout(int newTimeout)
    {
        //Empty
    }

    @Override
    public boolean connect()
    {
        return true;
    }

    @Override
    public void disconnect()
    {
        //Empty
    }

    @Override
    public boolean send(byte[] data, int size, boolean last, boolean isPII)
    {
        // A null or zero-size payload counts as sent and leaves the file untouched.
        if ( (data == null) || (size == 0) )
        {
            //Nothing to do
            return true;
        }

        Writer writer = null;
        try
        {
            // The file is opened on each call, created if missing and appended to, then closed in
            // the finally block. Each payload is decompressed through GeneralUtil and written as
            // UTF-8 followed by a newline.
            writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            writer.write(GeneralUtil.decompress(data, size));
            writer.write('\n');
        }
        catch (IOException ioe)
        {
            logger.error("Error writing to file", ioe);
            return false;
        }
        finally
        {
            if (writer != null)
            {
                //Close file
                try
                {
                    writer.close();
                }
                catch (Exception e)
                {
                    logger.error("Error closing file", e);
                }
            }
        }

        return true;
    }

    File getFile()
    {
        return file;
    }


    @Override
    public String getFromServer()
    {
        byte[] bytes;
        try {
             bytes = Files.readAllBytes(file.toPath());
             // A read failure is logged and yields an empty string.
             return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException ioe) {
            logger.error("Error reading from file", ioe);
        }

        return "";
    }
}
