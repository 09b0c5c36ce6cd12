/*
 * Listens on a loopback port, accepts one client connection at a time and feeds its input to a
 * message compiler that parses one message per loop pass. A parse or token error skips input up to
 * and including the next ';' and then reinitializes the compiler, so parsing resumes at the next
 * message. The charset starts as UTF-8, and checkCharset can switch it to a locale- and
 * platform-dependent one. close ends the loop by closing the server socket and the client socket
 * from another thread.
 */
package com.renlerex.sae.cad;

import com.renlerex.sae.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.Locale;

class MessageReceiver implements Runnable
{   
    /**
     * Created in run. Closing it from close makes a blocked accept throw SocketException.
     */
    ServerSocket serverSocket = null;
    /**
     * Loop condition for run, cleared by close.
     */
    private boolean open = true;
    private final boolean trace;
    private final int port; 
    /**
     * ReInit and message are called on the class rather than on this field, so it only records
     * whether the first initialization has happened.
     */
    private ArchiCadMessageCompiler compiler = null;
    private String charset="UTF-8"; 
    private InputStream stream = null;
    /**
     * Volatile because close reads it from a different thread than run.
     */
    private volatile Socket sock = null;

    MessageReceiver(int port, boolean trace)
    {
        this.port = port;
        this.trace = trace;
    }

    /**
     * For example, "6.5" parses to 6.5, which is below 7, so the native charset is used, while "7"
     * keeps the current one. A non-numeric version throws NumberFormatException. The compiler is
     * only reinitialized when the charset actually changes.
     */
    void checkCharset(String version)
    {
        double number = Double.parseDouble(version);
        if(number<7)
        {
            String nativeCharset=getNativeCharset();
            if (!nativeCharset.equals(charset))
            {
                charset=nativeCharset;
                reinitCompiler();
            }
        }
    }

    public void close()
    {
        if (open)
        {
            if (serverSocket != null)
            {
                try
                {
                    // Cleared before closing the socket so the SocketException in run is not
                    // printed.
                    open = false;
                    serverSocket.close();
                }
                catch (SocketException e)
                { /* ignore */
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            closeClient();
            open = false;
        }
    }

    private String getNativeCharset()
    {
        // Precedence is the system property first, then a language and OS choice, then the JVM
        // default. For example, Japanese on Windows gives windows-31j, and French on Linux falls
        // through to the default.
        String charset = System.getProperty("ArchiCADCharset", null);
        if (charset == null)
        {
            String language = Locale.getDefault().getLanguage();
            boolean japanese = "ja".equals(language);
            boolean xMacRoman = "fi".equals(language) || "fr".equals(language);
            if (Utils.isMac)
            {
                if (xMacRoman)
                {
                    charset = "x-MacRoman";
                }
                else if (japanese)
                {
                    charset = "Shift_JIS";
                }
            }
            else if (japanese && Utils.isWindows)
            {
                charset = "windows-31j";
            }
        }

        if (charset == null)
        {
            charset = Charset.defaultCharset().name();
        }

        return charset;
    }

    private void reinitCompiler()
    {
        if (compiler == null)
        {
            System.out.println("Set ArchiCAD Link Charset: " + charset);
            compiler = new ArchiCadMessageCompiler(stream, charset);
        }
        else
        {
            System.out.println("Changed ArchiCAD Link Charset: " + charset);
            ArchiCadMessageCompiler.ReInit(stream, charset);
        }
    }

    @Override
    public void run()
    {
        try
        {
            // Binds only to the loopback address, with a backlog of 50.
            serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            while (open)
            {
                try
                {
                    // A new client is accepted only when there is none or the previous one is
                    // closed. The compiler is then reinitialized on the new stream, which is
                    // traced when receiver tracing is on.
                    if (sock == null || sock.isClosed())
                    {
                        sock = serverSocket.accept();
                        if(NewArchiCadInterface.TRACE_RECEIVER){
                            stream = new TracedStream(sock.getInputStream(), 
                                    NewArchiCadInterface.TRACE_FILE, 80);
                        } else {                            
                            stream = sock.getInputStream();
                        }
                        reinitCompiler();
                    }

                    ArchiCadMessageCompiler.message();
                }
                catch (ParseException e)
                {
                    // Errors after close are ignored; otherwise the rest of the bad message is
                    // skipped.
                    if (open)
                    {
                        e.printStackTrace();
                        skipToNextMessage(stream);
                        ArchiCadMessageCompiler.ReInit(stream, charset);
                    }
                }
                catch (TokenMgrError e)
                {
                    e.printStackTrace();
                    skipToNextMessage(stream);
                    ArchiCadMessageCompiler.ReInit(stream, charset);
                }
            }
        }
        catch (SocketException e)
        {
            if (open)
            {
                e.printStackTrace();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeClient();
        }
    }

    private void closeClient()
    {
        Socket s = sock;
        if (s != null)
        {
            try
            {
                s.close();
            }
            catch (IOException e)
            { /* ignore */
            }
        }
    }


    private void skipToNextMessage(InputStream in)
    {
        try
        {
            int n;
            char c;
            do
            {
                n = in.read();
                c = (char)n;
            }
            while (c != ';' && n != -1);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
