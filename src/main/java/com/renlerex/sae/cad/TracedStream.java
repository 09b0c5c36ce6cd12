/*
 * Passes bytes through unchanged while echoing each one as a char to a trace output, which is an
 * appended file or System.out. A newline is inserted once a traced line grows past maxLineLength.
 */
package com.renlerex.sae.cad;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

class TracedStream extends FilterInputStream {
    
    private int lineLen = 0;
    private PrintStream stream = System.out;
    private final int maxLineLength;
    
    TracedStream(InputStream in, String traceFile, int maxLineLength)
    {
        super(in);
        this.maxLineLength = maxLineLength;
        // Opens the file in append mode. If it cannot be opened, tracing stays on System.out.
        if(traceFile != null){
            try
            {
                FileOutputStream fout = new FileOutputStream(traceFile, true);
                stream = new PrintStream(fout);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
        }
    }                
    
    @Override
    public int read() throws IOException {
        int b = super.read();
        if(b == -1){
            return b;
        }
        // The check runs before printing, so with a limit of 80 each line holds 81 characters.
        if(lineLen > maxLineLength){
            stream.print('\n');
            lineLen = 0;
        }
        stream.print((char)b);
        lineLen++;
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        // At end of stream ret is -1, so the loop body does not run and -1 is returned.
        int ret = super.read(b, off, len);
        for(int i=off; i<off + ret; i++){
            if(lineLen > maxLineLength){
                stream.print('\n');
                lineLen = 0;
            }
            stream.print((char)b[i]);
            lineLen++;
        }
        return ret;        
    }   
    
    /**
     * Also closes the trace stream; System.out, used when no file was given, is only flushed.
     */
    public void close() throws IOException
    {
        super.close();
        lineLen = 0;
        // Ends the last traced line before the trace stream is closed or flushed.
        stream.print('\n');
        if(stream != System.out){
            stream.close();
        } else {
            stream.flush();
        }
    }

}
