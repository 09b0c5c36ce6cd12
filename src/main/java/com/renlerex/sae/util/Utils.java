package com.renlerex.sae.util;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.core.Application;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A static utility class for various purposes
 *
 */
public class Utils {

    private static final Logger LOG = LoggerFactory.getLogger(Utils.class);

    /**
     * True if the operating system is Mac OS.
     */
    public static final boolean isMac;

    /**
     * True if the operating system is Windows.
     */
    public static final boolean isWindows;

    /**
     * True if the operating system is Linux.
     */
    public static final boolean isLinux;

    /**
     * True if the operating system is Unix.
     */
    public static final boolean isUnix;

    /**
     * False when java.version is missing or has a non-numeric part, because the comparison then
     * returns false.
     */
    public static final boolean isJava6orBetter;

    /**
     * True if a 64bit JVM is used.
     */
    public static final boolean is64BitVM;

    /**
     * True if the operating system is macOS High Sierra (10.13) or newer.
     */
    public static final boolean isHighSierraOrNewer;


    private static final String VALID_SEPARATOR_REGEX = "_|\\.|-";

    static final String URL_REGEX =
            "^(?:(?:(?:https?|ftp|file)://|www\\.|ftp\\.)"
            + "[A-Z0-9+&@#/%?=~_|$!:,.;-]*[A-Z0-9+&@#/%=~_|$.-]"
            + "|((?:mailto:)?[A-Z0-9._%+-]+@[A-Z0-9._%-]+\\.[A-Z]{2,6}))";

    /**
     * Optional drive letter, up to two leading dots, then one or more segments, each starting with
     * one or two slashes. "C:\dir\a.txt", "../x" and "//server/share" match; a bare "a.txt" does
     * not, because no separator precedes it.
     */
    static final String FILE_REGEX =
            "([\\p{L}]:)?"
            + "(\\.){0,2}"
            + "([/\\\\]{1,2}[^\\\\/:*?\"<>|\\r\\n]+)+"
            + "([\\.]?[\\p{L}\\d]+)?"; // last part is not required to handle file names without file suffix

    static final Pattern URL_PATTERN = Pattern.compile(URL_REGEX, Pattern.CASE_INSENSITIVE);

    static final Pattern FILE_PATTERN = Pattern.compile(FILE_REGEX, Pattern.CASE_INSENSITIVE);

    public static final EntityFilterInterface ACCEPT_ALL_FILTER = AcceptAllFilter.INSTANCE;


    private static final class AcceptAllFilter implements EntityFilterInterface {
        /**
         * Changing this breaks deserialization of instances written earlier.
         */
        private static final long serialVersionUID = -1362602075839295880L;
        static final AcceptAllFilter INSTANCE = new AcceptAllFilter();

        @Override
        public final boolean accept(Entity entity) {
            return true;
        }

        // Keeps the single instance when deserialized.
        Object readResolve() throws ObjectStreamException {
            return INSTANCE;
        }
    }

    static {
        String osName = System.getProperty("os.name");
        // Each flag is false when os.name is missing.
        isWindows = osName != null ? osName.startsWith("Windows") : false;
        isMac = osName != null ? osName.startsWith("Mac") : false;
        isLinux = osName != null ? osName.startsWith("Linux") : false;
        isUnix = osName != null ? osName.startsWith("Unix") : false;

        String jvmVersion = System.getProperty("java.version");
        isJava6orBetter = jvmVersion != null ? isVersionNumberGreaterThanOrEqual(jvmVersion, "1.6") : false;

        String jmvArch = System.getProperty("os.arch");
        // Matches any architecture name containing "64", such as "amd64", "x86_64" and "aarch64".
        is64BitVM = (jmvArch != null && jmvArch.indexOf("64") != -1);

        String osVersion = System.getProperty("os.version");
        // Only true on Mac. "10.13.6" and "11.2" both qualify.
        isHighSierraOrNewer = osVersion != null ? isMac && isVersionNumberGreaterThanOrEqual(osVersion, "10.13") :
                false;
    }

    /**
     * A simple method that splits two version strings using the delimiters {@code _, ., -} and
     * then compares them numerically part by part.
     * @param leftSide the first version number
     * @param rightSide the second version number
     * @return true if the first version number is greater than or equal to the second
     */
    public static boolean isVersionNumberGreaterThanOrEqual(String leftSide, String rightSide) {
        // Parts split on _, . or - are compared numerically, and missing parts count as 0.
        // "1.8.0_292" splits to [1, 8, 0, 292] and beats [1, 6]; "1.6" and "1.6.0" compare equal,
        // which returns true.
        int[] leftSideNumbers;
        int[] rightSideNumbers;
        try {
            leftSideNumbers = Stream.of(leftSide.split(VALID_SEPARATOR_REGEX)).mapToInt(Integer::parseInt).toArray();
            rightSideNumbers = Stream.of(rightSide.split(VALID_SEPARATOR_REGEX)).mapToInt(Integer::parseInt).toArray();
        } catch (Exception e) {
            LOG.warn("Invalid version number format in comparison.");
            return false;
        }

        int nNumbers = Math.max(leftSideNumbers.length, rightSideNumbers.length);
        for (int i = 0; i < nNumbers; i++) {
            int leftSideNumber = i >= leftSideNumbers.length ? 0 : leftSideNumbers[i];
            int rightSideNumber = i >= rightSideNumbers.length ? 0 : rightSideNumbers[i];

            if (leftSideNumber > rightSideNumber) {
                return true;
            } else if (leftSideNumber < rightSideNumber) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns null when the string does not parse with the given format.
     */
    public static Calendar getCalander(String dateString, DateFormat format) {
        Calendar calander = new GregorianCalendar();
        try {
            calander.setTime(format.parse(dateString));
        } catch (ParseException e) {
            LOG.debug("Parsing error.", e);
            calander = null;
        }
        return calander;
    }

    /**
     * Validates if candidate string is valid URL.
     */
    public static final boolean isUrl(String candidate) {
        if (candidate != null) {
            candidate = candidate.trim();
            if (!candidate.isEmpty()) {
                synchronized (URL_PATTERN) {
                    return URL_PATTERN.matcher(candidate).matches();
                }
            }
        }
        return false;
    }

    /**
     * Validates if candidate string is valid file.
     */
    public static final boolean isFile(String candidate) {
        if (candidate != null) {
            candidate = candidate.trim();
            if (!candidate.isEmpty()) {
                synchronized (FILE_PATTERN) {
                    return FILE_PATTERN.matcher(candidate).matches();
                }
            }
        }
        return false;
    }

    /**
     * Get the relative path using the given file as the base dir from which the relative path is calculated.
     *
     * @param targetFile     the absolute path of the file, eg. C:\psi\test\model\model1.ifc
     * @param baseFile       the root, eg. C:\psi\test or C:\psi\test\model\model1.rul
     *
     * @return ..\model\model1.ifc, C:\psi\test\model\model1.ifc, ../model/model1.ifc etc.
     *         If the 2 files are not on the same disk, then the full path is returned.
     */
    public static String getRelativePath(File targetFile, File baseFile) {
        // if base is file, get parent dir, so it can be used as a root
        if (baseFile.isFile()) {
            baseFile = baseFile.getParentFile();
        }

        // If baseFile was a file, its directory is compared from here on, so a target equal to
        // that directory yields ".".
        if (baseFile.equals(targetFile)) {
            return ".";
        }

        if (isAncestorOf(baseFile, targetFile)) { // target is under base
            String targetPath = targetFile.getAbsolutePath();
            String basePath = baseFile.getAbsolutePath();
            String relativePath = targetPath.substring(basePath.length());
            // Remove any leading File.separator (is that the best solution?)
            if (relativePath.startsWith(File.separator))  {
                return relativePath.substring(File.separator.length());
            } else {
                return relativePath;
            }
        } else if (isWindows) {
            // The first two characters are a drive such as "C:", or the separator pair of a
            // network path. Paths on different drives cannot be made relative. The drive
            // comparison ignores case.
            String targetPrefix = targetFile.getAbsolutePath().substring(0, 2);
            String basePrefix = baseFile.getAbsolutePath().substring(0, 2);

            // Network share on Windows: \\server\share\file.ifc
            if (targetPrefix.equals(File.separator + File.separator) || !basePrefix.equalsIgnoreCase(targetPrefix)) {
                // Cant do anything than use full path
                return targetFile.getAbsolutePath();
            }
        }

        // Reached when base and target share a drive on Windows, and always on other systems,
        // where everything shares the root.
        return relativize(targetFile, baseFile);
    }


    /**
     * This method shows an error message to the user.
     *
     * @param e       the exception in case there is one
     * @param title   the message title
     * @param message the message. If <code>e</code> is given the exception message is appeded to this.
     */
    public static void showErrorMessage(Exception e, String title, String message) {
        if (e != null) {
            // An exception with a null message appends the text "null" on a new line.
            message += "\n" + e.getMessage();
        }
        JOptionPane.showMessageDialog(Application.getApplication().getFrame(), message, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Precondition: base is not an ancestor of target, and the two share some ancestor. Example:
     * base /a/b/c and target /a/x/f climb to /a and give ../../x/f.
     */
    private static String relativize(File targetFile, File baseFile) {
        // Walk up from the base until a common ancestor is found and then add the relative difference.
        String relative = ".." + File.separator;
        File parent = baseFile.getParentFile();
        while (!isAncestorOf(parent, targetFile)) {
            relative += ".." + File.separator;
            parent = parent.getParentFile();
        }
        String substring = targetFile.getAbsolutePath().substring(parent.getAbsolutePath().length());
        if (substring.startsWith(File.separator)) {
            substring = substring.substring(File.separator.length());
        }
        return relative + substring;
    }

    /**
     * Each leading ".." moves one directory up from baseFile and drops three characters ("../" or
     * "..\"), which reverses relativize. ../../x/f against /a/b/c gives /a/x/f. If baseFile runs
     * out (null), the rest is returned as a plain relative File.
     */
    public static File getAbsoluteFromRelativePath(String targetFile, File baseFile) {
        File file = new File(targetFile);
        if (file.isAbsolute()) { // if file already absolute, return that
            return file;
        } else {
            if (targetFile.equals(".")) { // if relative to itself, return itself
                return baseFile;
            }
            while (baseFile != null && targetFile.startsWith("..")) {
                baseFile = baseFile.getParentFile();
                targetFile = targetFile.substring("../".length());
            }
            return new File(baseFile, targetFile);
        }
    }

    /**
     * Copies in 1 KB blocks and overwrites the destination.
     */
    public static void copyFile(File sourceFile, File destinationFile) throws FileNotFoundException, IOException {
        byte[] buf = new byte[1024];
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(sourceFile));
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(destinationFile))) {
            int size;
            while ((size = bis.read(buf)) > -1) {
                bos.write(buf, 0, size);
            }
            bos.flush();
        }
    }

    /**
     * Finds the element in array at position n if the entire array were sorted.
     * Here, "element comes before" is determined by the comparator. The elements
     * after the n'th element are not necessarily sorted. Use this method when you
     * need the n'th closest element from a set of given elements, i.e. this method
     * partially sorts.
     *
     * Precondition: start <= n < end.
     */
    public static final <T> void nthElement(T[] a, int start, int n, int end, Comparator<T> comp) {
        // Each pass keeps only the side of the cut that contains index n, so the other side is
        // never sorted. Ranges of three or fewer elements are finished by insertion sort. For
        // example, with start 0, end 10, n 4 and a cut at 6, only [0, 6) is partitioned further.
        while (end - start > 3) {
            int cut = quickPartition(a, start, end, comp);
            if (cut <= n) {
                start = cut;
            } else {
                end = cut;
            }
        }
        insertionSort(a, start, end, comp);
    }

    /**
     * Picks the median of the first, middle and last elements as pivot, then runs a Hoare
     * partition. Because the pivot is a value inside the range, both scans stop inside it without
     * bounds checks. The returned cut splits the range so that elements before it compare no
     * greater than the pivot and elements from it on compare no smaller.
     */
    private static final <T> int quickPartition(T[] a, int start, int end, Comparator<T> comp) {
        T x = a[start];
        T y = a[end - 1];
        T z = a[start + (end - start) / 2];
        if (comp.compare(z, x) < 0) {
            if (comp.compare(x, y) < 0) {
                z = x;
            } else if (comp.compare(z, y) < 0) {
                z = y;
            }
        } else {
            if (comp.compare(y, x) < 0) {
                z = x;
            } else if (comp.compare(y, z) < 0) {
                z = y;
            }
        }

        // The scans pre-increment and pre-decrement, so they start one outside each end of the
        // range.
        int i = start - 1;
        int j = end;
        while (true) {
            do {
                ++i;
            } while (comp.compare(a[i], z) < 0);
            do {
                --j;
            } while (comp.compare(z, a[j]) < 0);
            if (i >= j) {
                return i;
            }
            T w = a[i];
            a[i] = a[j];
            a[j] = w;
        }
    }

    private static final <T> void insertionSort(T[] a, int start, int end, Comparator<T> comp) {
        // Sorts only [start, end). Each element is shifted left past larger ones and dropped into
        // the gap at k.
        for (int size = start, k; ++size < end;) {
            T t = a[size];
            T t2 = a[(k = size) - 1];
            for (; comp.compare(t, t2) < 0; t2 = a[k - 1]) {
                a[k] = t2;
                // Stops shifting once slot start is filled, so a[start - 1] is never read; that
                // index may lie before the range or before the array.
                if (start == k - 1) {
                    k--;
                    break;
                }
                k--;
            }
            a[k] = t;
        }
    }

    /*
     * Name: RemoveComments
     * Input: 3 string variable
     * this routine is removing a comment, which is between a string s1 and s2
     */
    public static String removeComments(String sInputString, String sStartCom, String sEndCom) {
        StringBuilder s = new StringBuilder();
        String inputString = sInputString;

        int start = 0;
        int end = 0;
        if (inputString.indexOf(sStartCom) != -1) {
            while (inputString.indexOf(sStartCom, start) != -1) {
                end = inputString.indexOf(sStartCom, start);
                while ((end - start) > 3000) {
                    s.append(inputString.substring(start, start + 3000));
                    start = start + 3000;
                }
                if (end < start) {
                    s = new StringBuilder();
                    s.append("Error: end of comment not found. Comment starts: " + inputString.substring(start, start + 50));
                    return s.toString();
                } else {
                    s.append(inputString.substring(start, end));
                }
                if (inputString.indexOf(sEndCom, end) == -1) {
                    return "Error: end of comment not found. Comment starts: " + inputString.substring(end, Math.min(end + 50, inputString.length()));
                }
                start = inputString.indexOf(sEndCom, end) + sEndCom.length();
            }
            s.append(inputString.substring(start));
        } else {
            s.append(inputString);
        }
        return s.toString();
    }

    public static String removeComments(String sInputString, String sStartCom, String sEndCom, String sStartStr, String sEndStr) throws Exception {

        StringBuilder s = new StringBuilder();
        boolean bStartOk = true;
        boolean bEndOk = false;

        int iStartCom = 0;
        int iEndCom = 0;

        int iPrevEndCom = 0;

        int iStartStr = 0;
        int iEndStr = 0;

        iStartCom = sInputString.indexOf(sStartCom);
        if (iStartCom != -1) {
            while (iStartCom != -1) {
                while (iEndStr < iStartCom && iEndStr != -1) {
                    if (iEndStr == 0) {
                        iStartStr = sInputString.indexOf(sStartStr, 0);
                    } else {
                        iStartStr = sInputString.indexOf(sStartStr, iEndStr + sEndStr.length());
                    }
                    iEndStr = sInputString.indexOf(sEndStr, iStartStr + sStartStr.length());
                }

                // The opening marker is inside a string literal, so it is skipped and the scan
                // continues after it.
                if (iStartStr < iStartCom && iStartCom < iEndStr) {
                    iEndCom = iStartCom + sStartCom.length();
                    bStartOk = false;
                } else {
                    iEndCom = sInputString.indexOf(sEndCom, iStartCom + sStartCom.length());
                    bEndOk = false;
                    while (!bEndOk) {
                        if (iEndCom == -1) {
                            bEndOk = true;
                            iEndCom = iStartCom;
                        } else {
                            while (iEndStr < iEndCom && iEndStr != -1) {
                                iStartStr = sInputString.indexOf(sStartStr, iEndStr + sEndStr.length());
                                iEndStr = sInputString.indexOf(sEndStr, iStartStr + sStartStr.length());
                            }

                            // A closing marker inside a string literal does not end the comment;
                            // the search moves on to the next closing marker.
                            if (iStartStr < iEndCom && iEndCom < iEndStr) {
                                iEndCom = sInputString.indexOf(sEndCom, iEndCom + sEndCom.length());
                                bEndOk = false;
                            } else {
                                bEndOk = true;
                            }
                        }
                    }
                }

                if (bStartOk && bEndOk) {
                    s.append(sInputString.substring(iPrevEndCom, iStartCom));
                    iPrevEndCom = iEndCom + sEndCom.length();
                }
                bStartOk = true;

                iStartCom = sInputString.indexOf(sStartCom, iEndCom + sEndCom.length());
            }
            s.append(sInputString.substring(iPrevEndCom));

        } else {
            s.append(sInputString);
        }
        return s.toString();
    }

    /**
     * Returns the location of a library that is part of the VM or 'null' if it can not be found.
     *
     * @param libraryName The libraryName, ex. 'SPark.jar' or 'targets.dcl'
     *
     * @return The File object to the library or null.
     */
    public static File getLibraryPath(String libraryName) {
        // is the library in the class path?
        String classpath = System.getProperty("java.class.path");
        // Falls back to ";" when path.separator is not set.
        StringTokenizer tokens = new StringTokenizer(classpath, System.getProperty("path.separator", ";"));

        while (tokens.hasMoreElements()) {
            File file = new File(tokens.nextToken());
            if (file.getName().equalsIgnoreCase(libraryName)) {
                return file;
            }
        }

        // is the library in the lib/ext dir?
        String extDir = System.getProperty("java.ext.dirs");
        File extDirFile = new File(extDir, libraryName);

        if (extDirFile.exists()) {
            return extDirFile;
        }

        return null;
    }



    /**
     * Save the data in the current model in CSV File to a defined file path
     * @param parentFrame
     * @param tableModel
     * @param header title row for the csv file
     * @param startPath
     *
     */
    public static void saveDataToCSVFile(Frame parentFrame, TableModel tableModel, String header, String startPath) {
        saveDataToCSVFile(parentFrame, tableModel, header, startPath, ""+getCsvDelimter());
    }

    /**
     * Save the data in the current model in CSV File to a defined file path
     * @param parentFrame
     * @param tableModel
     * @param header title row for the csv file
     * @param startPath
     * @param separator the field delimiter
     *
     */
    public static void saveDataToCSVFile(Frame parentFrame, TableModel tableModel, String header, String startPath, String separator) {
        String sFileFullName = "";


        JFileChooser chooser = new FileChooserWithWarningExistFile(parentFrame);
        // An empty or null start path falls back to C:\temp.
        if (startPath == null || startPath.equals(""))
        {
            startPath = "C:\\temp";
        }
        chooser.setCurrentDirectory(new File(startPath));
        chooser.setDialogTitle(SaeRes.getString("OPENNEWFILE"));
        FileTypeFilter filter = new FileTypeFilter();
        filter.addExtension("csv");
        chooser.setFileFilter(filter);

        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
       	int returnVal = chooser.showSaveDialog(parentFrame);
        if(returnVal == JFileChooser.APPROVE_OPTION) {
        	File fFile = chooser.getSelectedFile();
            // Adds the extension when the chosen name does not end in ".csv".
            if (!fFile.getName().endsWith(".csv"))
            {
                fFile = new File(fFile.getParent(), fFile.getName() + ".csv");
            }


            sFileFullName = fFile.getAbsolutePath();

            int rowCount = tableModel.getRowCount();

            // Values that contain the separator are wrapped in double quotes and written back into
            // the caller's model before export. Non-null cells must be Strings for this cast.
            for (int i = 0; i < rowCount; i++)
            {
                for (int j = 0; j < tableModel.getColumnCount(); j++)
                {
                    if (tableModel.getValueAt(i, j) != null) {
                        String testString = (String) tableModel.getValueAt(i, j);
                        if (testString.indexOf(separator) >  -1) {
                            testString = "\"" + testString + "\"";
                            tableModel.setValueAt(testString, i, j);
                        }
                    }
                }
            }

            StringBuilder myFile = new StringBuilder(2000);
            if (header != null && !header.trim().equals(""))
            {
                myFile.append(header + "\n");
            }

            int columnCount = tableModel.getColumnCount();

            // Every column name, including the last, is followed by the separator, so each line
            // ends with one.
            for (int i = 0; i < columnCount; i++)
            {
                myFile.append(tableModel.getColumnName(i) + separator);
            }
            myFile.append("\n");

            int len = tableModel.getRowCount();

            for (int i = 0; i < len; i++)
            {
                for (int j = 0; j < columnCount; j++)
                {
                    if (tableModel.getValueAt(i, j) != null)
                    {
                        String cuString = tableModel.getValueAt(i, j).toString();

                        // Now all strings are appended by " " to show on a field of exl ;
                        // In cvs table we must remove exact one " "
                        if (cuString.startsWith(" "))
                        {
                            cuString = cuString.substring(1, cuString.length());
                        }

                        myFile.append(cuString + separator);
                    }
                }
                myFile.append("\n");
            }

            File file = new File(sFileFullName);
            try (FileWriter out = new FileWriter(file)) {
                out.write(myFile.toString());
            } catch (IOException ex) {
                //cannot write file to disk
                System.out.println(ex);
                JOptionPane.showMessageDialog(parentFrame, ex.getLocalizedMessage(),
                    SaeRes.getString("OPENNEWFILE"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private static String openedCSVFileName = null;

    public static String getOpenedCSVFilePath() {
            return openedCSVFileName;
    }
    
    /**
     * Shared by every CSV overload that takes no explicit delimiter; a change affects all later
     * reads and writes.
     */
    private static char csvDelimiter = ',';

    public static void setCsvDelimiter(char delimiter){
	    csvDelimiter = delimiter;
    }
    
    public static char getCsvDelimter(){
		    return csvDelimiter;
    }


	/**
         * Read the data of a CSV file same with SaeMemoConfigurator: read Model from CSV- file
         *
         * @param String defaultPath: defaultPath to open CSV fiel, comes from a private field of the jDesktopPane
	 * read comma delimited as default csv
         */
	public static TableModel readCsvFile(String csvFileName, String defaultPath)
	{
		return readCsvFile(csvFileName, ""+getCsvDelimter(), defaultPath);
	}
        /**
         * Read the data of a CSV file same with SaeMemoConfigurator: read Model from CSV- file
         *
         * @param String defaultPath: defaultPath to open CSV fiel, comes from a private field of the jDesktopPane
	 * @param the delimter to use
         */
	@SuppressWarnings("unused")
	public static TableModel readCsvFile(String csvFileName, String delimiter, String defaultPath)
	{
		File csvFile = null;

                if (csvFileName==null || csvFileName.equals("")) {
                    JFileChooser chooser = new JFileChooser();
                    FileTypeFilter filter = new FileTypeFilter();
                    filter.addExtension("csv");
                    chooser.setFileFilter(filter);
					if (defaultPath != null)
					{
        	            chooser.setCurrentDirectory(new File(defaultPath));
					}
					else
					{
        	            chooser.setCurrentDirectory(new File("C:\\temp"));
					}
        	        if (chooser.showDialog(null, null)  == JFileChooser.APPROVE_OPTION) {
		                csvFileName = chooser.getSelectedFile().toString();
                    }
                }

		// Null, an empty name after a cancelled chooser, or a name not ending in "csv" returns
		// null without reading.
		if (csvFileName == null || !csvFileName.endsWith("csv") )
			return null;

		csvFile = new File(csvFileName);

		// Only the first character of the delimiter string is used.
		return readCsvFile(csvFile, delimiter.charAt(0));
	}


	/**
	 * Read the selected Tableview from model and csv file same with SaeMemoConfigurator
	 * @param csvFile
	 */
	//[units] if you want to update the line below you should get the delimiters from the
	//options dialog in SaeMemoConfigurator (csv delimiter)
	public static TableModel readCsvFile(File csvFile)
	{
		return readCsvFile(csvFile, getCsvDelimter());
	}

	/**
	 * Read the selected Tableview from model and csv file same with SaeMemoConfigurator
	 * @param csvFile
	 * @param split
	 */
	@SuppressWarnings("unused")
	public static TableModel readCsvFile(File csvFile, char split)
	{

		StringTokenizer tok;
		String s = "";
		DefaultTableModel dataModel;
		Vector<Object> line;
		int row, column;
		FileReader csvFileReader = null;
		BufferedReader csvBufferedReader = null;

		// Each line is split by StringTokenizer. Quotes are not interpreted, and consecutive
		// delimiters produce no empty field: "a,,b" yields two values. Columns are added so the
		// model holds at least as many as the token count seen, for example three for a first line
		// "a,b,c".
		dataModel = new DefaultTableModel();
                dataModel.getDataVector().clear();
		dataModel.setColumnIdentifiers(new Vector<Object>());
		try {
			csvFileReader = new FileReader(csvFile);
			csvBufferedReader = new BufferedReader(csvFileReader);
			row = 0;
			column = 0;

		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}

		try {
			while (csvBufferedReader.ready()) {
				line = new Vector<Object>();
				s = csvBufferedReader.readLine();
				if (s != null) {
					tok = new StringTokenizer(s, "" + split);
					int columnsIntoken = tok.countTokens();
					int col = dataModel.getColumnCount();
					if (col	== 0) {
						dataModel.addColumn(" ", (Vector<Object>) null);
						col++;
					}
                    if (col < columnsIntoken) // som add Column but my your selected row Length for that
                    {
                        int more = columnsIntoken -col;
                        for (int t = 0; t < more; t++) {
                            dataModel.addColumn(" ", (Vector<Object>) null);
                        }
                    }
					String temp;
					while (tok.hasMoreTokens()) {
						temp = tok.nextToken();
						line.add(temp);
						column++;
					}
					row++;
					dataModel.addRow(line);
					tok = null;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				csvBufferedReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Recorded after any read attempt that opened the file, including one that stopped on an
		// exception. getOpenedCSVFilePath returns this value.
		openedCSVFileName = csvFile.getAbsolutePath();
		return dataModel;

	}

    /**
     * Checks the status of a file regarding its writability
     * @param file  The file to check
     */
    public static int checkFileWriteStatus(File file) {
        // A missing file reports WRITE_OK. For an existing file, opening a FileOutputStream
        // truncates it to zero length, so its contents are lost even when the result is WRITE_OK.
        int status = WRITE_OK;

        if (file.exists() && !file.canWrite()) {
            status = NO_WRITE_PERMISSION;
        } else if (file.exists()) {
            try {
                // Try to create a fileoutput stream. If that results in an exception, the file is locked
                FileOutputStream fos = new FileOutputStream(file);
                fos.close();
            } catch (FileNotFoundException ex) {
                status = FILE_OPEN;
            } catch (IOException ex) { // don't care
            }
        }

        return status;
    }

    /** File is writable and no locking issues */
    public static final int WRITE_OK = 0;
    /** Can't write to file because it is locked */
    public static final int FILE_OPEN = 1;
    /** Can't write to file because the user doesn't have write
     * permission
     */
    public static final int NO_WRITE_PERMISSION = 2;

    /**
     * This method converts a String to a valid file name by replacing forbidden
     * characters with underscores
     * @param fileName
     * @return The converted file name
     */
    public static String replaceForbiddenCharsInFileName(String fileName) {
        // Each of \ / : ? " < > | becomes "_", so "a/b:c" becomes "a_b_c".
        String res = fileName.replace('\\', '_');
        res = res.replace('/', '_');
        res = res.replace(':', '_');
        res = res.replace('?', '_');
        res = res.replace('"', '_');
        res = res.replace('<', '_');
        res = res.replace('>', '_');
        res = res.replace('|', '_');
        return res;
    }

    /**
     * Shortens the given String to a maximum allowed length.
     *
     * @param str        string to shorten
     * @param maxLength  maximum allowed string length
     *
     * @return the shortened string
     */
    public static String shortenStringToMaxLength(String str, int maxLength) {
        // For maxLength of 3 or more, the result is at most maxLength characters: ("abcdefgh", 5)
        // gives "ab...". Below 3, only "..." is returned, which is longer than maxLength.
        return str = str !=null && str.length() > maxLength ? str.substring(0, Math.max(0, maxLength - 3)) + "..." : str;
    }

    /**
     * Converts the objects in a Collection to a String containing the concatenated names (class names or PMI display
     * names)
     * of the single objects.
     *
     * @param col            a collection of objects
     * @param isTypecounted  indicates if the number of occurring vs. the types should be counted
     *
     * @return the resulting String
     */
    public static String collectionToString(Collection<? extends Object> col, boolean isTypecounted) {
        // Elements that are components show their display name, Class objects their localized
        // class name, and null the undefined-type text. Names are sorted before joining.
        String[] strings = new String[col.size()];
        int i = 0;

        for (Iterator<? extends Object> iter = col.iterator(); iter.hasNext();) {
            Object element = iter.next();
            String addString;

            if (element instanceof IComponent) {
                addString = ((IComponent) element).getDisplayName();
            } else if (element instanceof Class<?>) {
                addString = SEntity.getLocalizedClassName((Class<?>) element);
            } else {
                addString = (element!=null)? element.toString(): SaeRes.getString("Utils.undefinedType");
            }

            strings[i++] = addString;
        }

        Arrays.sort(strings);

        StringBuilder buffer = new StringBuilder();

        for (int j = 0; j < strings.length; j++) {
            buffer.append(strings[j]);

            if (isTypecounted) {
                int typeCount = 1;

                // Advances j past equal neighbours, so a repeated name is printed once with its
                // count. Example: Wall, Door, Wall gives Door, then the list separator, then "Wall
                // (2)".
                for (int k = j + 1; (k < strings.length) && strings[k].equals(strings[j]); ++j, ++k) {
                    ++typeCount;
                }

                if (typeCount > 1) {
                    buffer.append(" (").append(typeCount).append(")");
                }
            }

            if (j < strings.length-1) {
                // The two-item wording depends on the collection size, not on the number of
                // distinct names.
                String and = col.size() == 2 ? SaeRes.getString("Utils.AND") : SaeRes.getString("Utils.LIST_AND");
                buffer.append((j < strings.length - 2) ? SaeRes.getString("Utils.listSeparator") : and);
            }
        }

        return buffer.toString();
    }



    /**
     * Neither stream is flushed or closed; that stays with the caller.
     */
    public static void copy(InputStream ins, OutputStream os) throws IOException {

        int bufRead = 0;
        byte[] buffer = new byte[1024];
        while ((bufRead = ins.read(buffer)) != -1) {
            os.write(buffer, 0, bufRead);
        }
    }



    /**
     * Both paths are made canonical, so "..", "." and links resolve before comparing. If
     * canonicalisation fails, the given paths are compared as they are.
     */
    public static boolean isAncestorOf(File root, File file) {
        boolean result = false;
        File curParent;

        try {
            root = root.getCanonicalFile();
            file = file.getCanonicalFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The walk starts from the parent, so a file is never its own ancestor and equal paths
        // return false.
        curParent = new File(file.getParentFile(), file.getName()).getParentFile();
        while (curParent != null) {
            if (curParent.equals(root)) {
                result = true;
                break;
            }
            curParent = curParent.getParentFile();
        }
        return result;
    }

	/**
     * Returns if the mouseEvent was fired in a multi select mode
     *
     * @param e  the mouse event to test if it was triggered as the multi selection mode key
     * @return  if   e   was multi select
     *
     */
    public static boolean isMultiSelectEvent(MouseEvent e) {
        if (isWindows) {
            return e.isControlDown();
        } else if (isMac) {
            // Requires the extended modifiers to equal META_DOWN_MASK exactly, so any other
            // extended modifier held at the same time gives false. Systems other than Windows and
            // Mac always return false.
            return MouseEvent.META_DOWN_MASK == e.getModifiersEx();
        } else {
            return false;
        }
    }



    /**
     * Recursively deletes a file
     * @param path file or directory
     * @return true if file successfully deleted, false if something wrong.
     * throws FileNotFoundException
     */
    public static boolean deleteRecursive(File path) throws FileNotFoundException{
        // A missing path throws. After the first failed deletion, ret is false, so the remaining
        // children are neither visited nor deleted, and the directory itself is kept.
        if (!path.exists()) throw new FileNotFoundException(path.getAbsolutePath());
            boolean ret = true;
        if (path.isDirectory()){
            for (File f : path.listFiles()){
                if (f != null) {
                    ret = ret && deleteRecursive(f);
                }
            }
        }
        return ret && path.delete();
    }


    /**
     * Return the current user's name from the redox session
     * @return
     */
    public static String getCurrentUser() {
        String name = Session.getUserName();
        return name;
    }

     /**
     * get UserAbbreviation...
     *
     * @param username
     * @return
     */

    public static String createAbbreviation(String username) {
        // The part before "@" is used. If it contains a space, "-", "." or "_", the abbreviation
        // is the upper-cased first letter of each part, so "first.last@host" gives "FL".
        // StringUtils.split drops empty parts, so substring(0, 1) always has a character. Results
        // longer than five characters keep five and gain "...": "administrator" gives "admin...".
        int maxLength = 5;
        String partyAbbreviation = "";
        StringBuilder sb = new StringBuilder();

        if (StringUtils.contains(username, "@")) {
            username = username.substring(0, username.indexOf("@"));
        }

        if (StringUtils.containsAny(username, " -._")) {
            String[] parts = StringUtils.split(username, " -._");
            for (String s : parts) {
                sb.append(s.substring(0, 1).toUpperCase());
            }
            partyAbbreviation = sb.toString();
        } else {
            partyAbbreviation = username;
        }

        if (partyAbbreviation.length() > maxLength) { // check for maxLength
            partyAbbreviation = partyAbbreviation.substring(0, maxLength) + "...";
        }

        return partyAbbreviation;
    }
}
