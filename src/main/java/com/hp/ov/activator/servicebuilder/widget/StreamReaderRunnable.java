package com.hp.ov.activator.servicebuilder.widget;

import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;

/**
 * Reads the InputStream (stdout or stderr) passed in the constructor 
 * and puts all data into this class' StringBuffer.
 * The buffered data can be accessed by the getBuffer() method. 
 */
class StreamReaderRunnable implements Runnable {

    private InputStream inputStream;
    private StringBuffer stringBuffer;

    StreamReaderRunnable(InputStream inputStream) {

        this.inputStream = inputStream;
    }

    /**
     * Reads one character at a time until end of stream. On an IOException, the text read so far
     * stays in the buffer and the error goes to the message log.
     */
    public void run() {

        InputStreamReader isr = new InputStreamReader(this.inputStream);
        int i;
        BufferedReader br = new BufferedReader(isr);
        this.stringBuffer = new StringBuffer();
        try {
            while ((i = br.read()) >= 0) {
                this.stringBuffer.append((char) i);
            }
        } catch (IOException ioex) {
            String msg = MessageFormat.format(MsgHandler.getString("703", "Error reading input stream: {0}"), new Object[]{ioex});
            MasterModel.getMasterModel().getMessageManager().addMessageError(msg);
        }
    }

    /**
     * Call only after run has started, since the buffer is created there.
     */
    String getBuffer() {

        return this.stringBuffer.toString();
    }
}
