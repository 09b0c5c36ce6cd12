package com.renlerex.sae.cad;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.util.SocketServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Vector;

/**
 * Static parser of the messages that the CAD add-on sends over the link socket, used like a
 * JavaCC parser: the constructor or ReInit binds the input stream, and each message() reads one
 * message, hands it to the dispatcher and sends a non-empty reply to the CAD side.
 * <pre>
 * message := NAME "(" [ value ( "," value )* ] ")" ";"
 * value   := STRING | INTEGER | LONG | DOUBLE | "true" | "false" | list | point | matrix
 * list    := "[" [ value ( "," value )* ] "]"          a java.util.Vector
 * point   := "&lt;" number "," number "," number "&gt;"      a sae.geometry.Point
 * matrix  := "{" number ( "," number ){15} "}"         a TransformationMatrix, row by row
 * </pre>
 * NAME is letters, digits and '_'. STRING stands in double quotes, where a backslash takes the
 * next character as it is. A number is an Integer, a Long with the suffix L, or a Double when it
 * has a '.' or an exponent. White space may stand between tokens. At the end of the input the
 * stream is closed, so that the receiver accepts the next connection.
 */
public class ArchiCadMessageCompiler
{
    private static final int NONE = -2;

    private static InputStream stream;
    private static Reader input;
    /** Look-ahead character, -1 at the end of the input, NONE when not read yet. */
    private static int next = NONE;
    private static ArchiCadMessageDispatcher dispatcher;

    public ArchiCadMessageCompiler(InputStream stream, String encoding)
    {
        ReInit(stream, encoding);
    }

    public static void ReInit(InputStream stream, String encoding)
    {
        ArchiCadMessageCompiler.stream = stream;
        input = new BufferedReader(new InputStreamReader(stream, Charset.forName(encoding)));
        next = NONE;
    }

    public static void setDispatcher(ArchiCadMessageDispatcher dispatcher)
    {
        ArchiCadMessageCompiler.dispatcher = dispatcher;
    }

    /**
     * @return the reply of the dispatcher, null at the end of the input
     */
    public static String message() throws ParseException
    {
        String task;
        Vector<Object> params;
        try
        {
            if (skipSpace() == -1)
            {
                stream.close();
                return null;
            }
            task = name();
            expect('(');
            params = values(')');
            expect(';');
        }
        catch (IOException e)
        {
            e.printStackTrace();
            close();
            return null;
        }
        String reply = dispatcher.dispatch(task, params.toArray());
        if (reply != null && reply.length() > 0)
        {
            try
            {
                SocketServer.send(NewArchiCadInterface.SEND_PORT, reply, false);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return reply;
    }

    private static void close()
    {
        try
        {
            stream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private static int peek() throws IOException
    {
        if (next == NONE)
        {
            next = input.read();
        }
        return next;
    }

    private static int read() throws IOException
    {
        int c = peek();
        next = NONE;
        return c;
    }

    private static int skipSpace() throws IOException
    {
        while (Character.isWhitespace(peek()))
        {
            read();
        }
        return peek();
    }

    private static void expect(char c) throws IOException, ParseException
    {
        if (skipSpace() != c)
        {
            throw error("'" + c + "'");
        }
        read();
    }

    /**
     * A character that starts no token is a lexical error, any other unexpected input a syntax
     * error.
     */
    private static ParseException error(String expected) throws IOException
    {
        int c = peek();
        if (c != -1 && !Character.isLetterOrDigit(c) && "_\"()[]<>{},;+-.".indexOf(c) < 0)
        {
            throw new TokenMgrError("Lexical error: '" + (char)c + "', expected " + expected);
        }
        return new ParseException("Expected " + expected + ", found "
                + (c == -1 ? "end of input" : "'" + (char)c + "'"));
    }

    private static String name() throws IOException, ParseException
    {
        StringBuilder name = new StringBuilder();
        while (Character.isLetterOrDigit(peek()) || peek() == '_')
        {
            name.append((char)read());
        }
        if (name.length() == 0)
        {
            throw error("a name");
        }
        return name.toString();
    }

    /**
     * Reads values separated by ',' up to the closing character; the opening one is read.
     */
    private static Vector<Object> values(char close) throws IOException, ParseException
    {
        Vector<Object> values = new Vector<>();
        if (skipSpace() == close)
        {
            read();
            return values;
        }
        while (true)
        {
            values.add(value());
            int c = skipSpace();
            if (c != ',' && c != close)
            {
                throw error("',' or '" + close + "'");
            }
            read();
            if (c == close)
            {
                return values;
            }
        }
    }

    private static Object value() throws IOException, ParseException
    {
        int c = skipSpace();
        if (c == '"')
        {
            return string();
        }
        if (c == '[' || c == '<' || c == '{')
        {
            read();
            if (c == '[')
            {
                return values(']');
            }
            if (c == '<')
            {
                double[] xyz = numbers(3, '>');
                return new Point(xyz[0], xyz[1], xyz[2]);
            }
            return new TransformationMatrix(numbers(16, '}'));
        }
        if (Character.isLetter(c))
        {
            String word = name();
            if ("true".equals(word) || "false".equals(word))
            {
                return Boolean.valueOf(word);
            }
            throw new ParseException("Expected a value, found " + word);
        }
        return number();
    }

    private static double[] numbers(int count, char close) throws IOException, ParseException
    {
        double[] numbers = new double[count];
        for (int i = 0; i < count; i++)
        {
            if (i > 0)
            {
                expect(',');
            }
            numbers[i] = number().doubleValue();
        }
        expect(close);
        return numbers;
    }

    private static Number number() throws IOException, ParseException
    {
        StringBuilder text = new StringBuilder();
        skipSpace();
        while (Character.isDigit(peek()) || "+-.eE".indexOf(peek()) >= 0)
        {
            text.append((char)read());
        }
        if (text.length() == 0)
        {
            throw error("a value");
        }
        String number = text.toString();
        try
        {
            if (peek() == 'L')
            {
                read();
                return Long.valueOf(number);
            }
            if (number.indexOf('.') >= 0 || number.indexOf('e') >= 0 || number.indexOf('E') >= 0)
            {
                return Double.valueOf(number);
            }
            return Integer.valueOf(number);
        }
        catch (NumberFormatException e)
        {
            throw new ParseException("Malformed number " + number);
        }
    }

    private static String string() throws IOException
    {
        StringBuilder text = new StringBuilder();
        read();
        int c;
        while ((c = read()) != '"')
        {
            if (c == '\\')
            {
                c = read();
            }
            if (c == -1)
            {
                throw new TokenMgrError("Lexical error: end of input in a string");
            }
            text.append((char)c);
        }
        return text.toString();
    }
}
