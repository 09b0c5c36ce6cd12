package com.renlerex.saf.plugins.presentationplugin;

import com.renlerex.saf.core.util.reporting.SafElement;
import com.renlerex.saf.plugins.checkingplugin.BCFDate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * An extension of <CODE>ArrayList</CODE>, which contains <CODE>Comment</CODE>
 * objects.
 */
public final class CommentSupport extends ArrayList<Comment>
{

    /**
     * Fixed so serialized lists stay readable after compatible changes to this class.
     */
    private static final long serialVersionUID = 4569842510125179886L;

    private static final String XML_COMMENTS = "Comments";
    private static final String XML_VERBAL_STATUS = "VerbalStatus";
    private static final String XML_STATUS = "Status";
    private static final String XML_DATE = "Date";
    private static final String XML_AUTHOR = "Author";
    private static final String XML_COMMENT = "Comment";
    private static final String XML_GUID = "Guid";

    /**
     * Read once when the class loads. The default is "true", and any other value than "true" turns
     * the author and date prefix off.
     */
    private static final boolean SHOW_AUTHOR_AND_DATE =
            "true".equals(System.getProperty("ShowCommentAuthorAndDate", "true"));

    public static boolean isShowAuthorAndDate() {
        return SHOW_AUTHOR_AND_DATE;
    }

    /**
     * Creates a new <CODE>CommentSupport</CODE> object as a copy of the given
     * object.
     * <p>
     * If the given comment support object is null, an empty object will be
     * created.
     * 
     * @param cs
     *            the object to construct a copy from
     */
    public CommentSupport(CommentSupport cs) {
        this(cs, false);
    }

    /**
     * Each comment is copied through add, so the copy keeps the time ordering. newGuids is passed
     * on to every Comment copy. A null source gives an empty list.
     */
    public CommentSupport(CommentSupport cs, boolean newGuids) {
        if (cs != null) {
            for (Comment comment : cs) {
                add(new Comment(comment, newGuids));
            }
        }
    }

    /**
     * Creates a new <CODE>CommentSupport</CODE> object from the XML text.
     * <p>
     * If the given string does not start with an XML declaration, a
     * <CODE>CommentSupport</CODE> with the given message string will be created.
     * 
     * @param xmlString
     *            the XML text to construct the comment support object from
     */
    public CommentSupport(String xmlString) {
        // xmlString must not be null. Text that does not start with an XML declaration becomes one
        // comment with no date and an empty author.
        super(3);
        // If the given comment string doesn't start with XML format,
        // we assume that it is real comment and not XML.
        if (!xmlString.startsWith("<?xml")) {
            Comment comment = new Comment(xmlString);
            comment.setDate(null);
            comment.setAuthor("");
            add(comment);
            return;
        }
        try {
            SAXBuilder builder = new SAXBuilder();
            // Do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // convertToXML writes US-ASCII, so non-ASCII text arrives as character references and
            // decodes the same under any default charset.
            ByteArrayInputStream bis = new ByteArrayInputStream(xmlString.getBytes());
            Document doc = builder.build(bis);
            Element elem = doc.getRootElement();
            List<?> elements = elem.getChildren(XML_COMMENT);
            Iterator<?> iterator = elements.iterator();
            while (iterator.hasNext()) {
                elem = (Element) iterator.next();
                String vs = elem.getChildText(XML_VERBAL_STATUS);
                // A missing VerbalStatus child yields null here, matching convertToXML, which
                // omits that child when the value is null.
                Comment comment = new Comment("", vs);
                // Each Comment element is expected to carry a Guid attribute and a Date child.
                // Both are dereferenced without a check.
                comment.setGUID(elem.getAttribute(XML_GUID).getValue());
                comment.setStat(elem.getChildText(XML_STATUS));
                String value = elem.getChild(XML_DATE).getValue();
                if ((value != null) && (value.length() > 0)) {
                    try {
                        Date date = BCFDate.parseIso8601Date(value);
                        comment.setDate(date);
                    } catch (ParseException e) {
                        // On a bad date the comment keeps whatever date the Comment constructor
                        // gave it, and is still added.
                        e.printStackTrace();
                    }
                } else {
                    comment.setDate(null);
                }
                comment.setAuthor(elem.getChildText(XML_AUTHOR));
                comment.setText(elem.getChildText(XML_COMMENT));
                add(comment);
            }
        } catch (JDOMException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new, empty <CODE>CommentSupport</CODE> object.
     */
    public CommentSupport() {
        super(3);
    }

    /**
     * Adds a new comment to the list, placed according to its time.
     * 
     * @param date
     *            the date
     * @param author
     *            the author of the comment
     * @param comment
     *            the comment text
     * @param status
     *            the status text
     * @param verbalStatusString
     *            the potential verbal status represented as a string
     */
    public Comment addComment(
            Date date, String author, String comment, String status, String verbalStatusString)
    {
        Comment cmt = new Comment(comment, verbalStatusString);
        cmt.setDate(date);
        cmt.setAuthor(author);
        cmt.setStat(status);
        add(cmt);
        return cmt;
    }

    /**
     * Keeps the list ordered newest first. A null comment is rejected and nothing is added.
     */
    @Override
    public boolean add(Comment cmt) {
        if (cmt == null) {
            return false;
        }
        long time = cmt.getTime();
        int index = Integer.MAX_VALUE;
        long closestTime = 0L;
        // Insert at the position of the closest older comment, otherwise append
        for (int i = 0; i < size(); i++) {
            long time2 = get(i).getTime();
            if (time2 < time) {
                if (index == Integer.MAX_VALUE || (time - time2) < (time - closestTime)) {
                    closestTime = time2;
                    index = i;
                }
            }
        }
        if (index < size()) {
            super.add(index, cmt);
        } else {
            super.add(cmt);
        }
        return true;
    }

    private Element convertToXML(SafElement elem) {
        Iterator<Comment> iterator = iterator();
        while (iterator.hasNext()) {
            Comment comment = iterator.next();
            SafElement elemComment = new SafElement(XML_COMMENT);
            elemComment.setAttribute(XML_GUID, comment.getGUID().toString());
            SafElement child;

            // VerbalStatus is written only when it is set. The other children are always written,
            // in the order the reader expects.
            String vstat = comment.getVstat();
            if (vstat != null) {
                child = new SafElement(XML_VERBAL_STATUS);
                child.addContent(vstat);
                elemComment.addContent(child);
            }

            child = new SafElement(XML_STATUS);
            child.addContent(comment.getStat());
            elemComment.addContent(child);

            child = new SafElement(XML_DATE);
            child.addContent(BCFDate.getDateString(comment.getDate()));
            elemComment.addContent(child);

            child = new SafElement(XML_AUTHOR);
            child.addContent(comment.getAuthor());
            elemComment.addContent(child);

            child = new SafElement(XML_COMMENT);
            child.addContent(comment.getText());
            elemComment.addContent(child);

            elem.addContent(elemComment);
        }
        return elem;
    }

    /**
     * US-ASCII makes the outputter escape non-ASCII characters, so the result reads back through
     * the String constructor.
     */
    public String convertToXML() {
        Document doc = new Document();
        SafElement elem = new SafElement(XML_COMMENTS);
        doc.addContent(elem);
        convertToXML(elem);
        Format format = Format.getPrettyFormat();
        format.setEncoding("US-ASCII");
        XMLOutputter outputter = new XMLOutputter(format);
        String xml = outputter.outputString(doc);
        return xml;
    }

    /**
     * Converts the comments into a multi-line string with author and date
     * information.
     * 
     * @return a string e.g. author, date: comment \n author, date: comment \n
     *         ...
     */
    @Override
    public String toString() {
        return toString(true, true);
    }

    /**
     * Converts the comments into a multi-line string with optional author and
     * date information.
     *
     * @return a string e.g. author, date: comment \n author, date: comment \n
     *         ...
     */
    public String toString(boolean includeAuthor, boolean includeDate) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;

        for (Comment comment : this) {
            // Ignore empty comments
            String text = comment.toString();
            if (text.length() > 0) {
                if (first) {
                    first = false;
                } else {
                    builder.append("\n");
                }
                // The prefix appears only when the system property allows it and the comment
                // yields a non-empty author/date string.
                if (isShowAuthorAndDate()) {
                    String authorAndDate = comment.getAuthorAndDate(includeAuthor, includeDate);
                    if (authorAndDate.length() > 0) {
                        builder.append(authorAndDate);
                        builder.append(": ");
                    }
                }
                builder.append(text);
            }
        }

        return builder.toString();
    }

    /**
     * Merges the comments in the given argument comment support into this one.
     * 
     * @param otherCs
     *            the comment support to merge from
     */
    public void merge(CommentSupport otherCs) {
        for (Comment otherComment : otherCs) {
            UUID otherGuid = otherComment.getGUID();
            Comment found = null;
            // No break, so if GUIDs repeat, the last match is the one updated.
            for (Comment ourComment : this) {
                if (ourComment.getGUID().equals(otherGuid)) {
                    found = ourComment;
                }
            }
            if (found == null) {
                found = addComment(otherComment.getDate(),
                        otherComment.getAuthor(),
                        otherComment.getText(),
                        otherComment.getStat(),
                        otherComment.getVstat());
                found.setGUID(otherComment.getGUID().toString());
            } else {
                // Updates in place, so the comment keeps its list position even when its date
                // changes.
                found.setAuthor(otherComment.getAuthor());
                found.setText(otherComment.getText());
                found.setDate(otherComment.getDate());
                found.setStat(otherComment.getStat());
                found.setVstat(otherComment.getVstat());
            }
        }
    }

    /**
     * Returns null for an empty list. On equal times the earlier list entry wins.
     */
    public Comment getOldestComment() {
        Comment oldest = null;
        for (Comment c : this) {
            if (oldest == null || c.getTime() < oldest.getTime()) {
                oldest = c;
            }
        }
        return oldest;
    }

    /**
     * Returns null for an empty list. On equal times the earlier list entry wins.
     */
    public Comment getLatestComment() {
        Comment latest = null;
        for (Comment c : this) {
            if (latest == null || c.getTime() > latest.getTime()) {
                latest = c;
            }
        }
        return latest;
    }

    /**
     * Converts the date into an XML Gregorian calendar without fractional
     * seconds.
     */
    public static XMLGregorianCalendar dateToXMLGregorianCalendar(Date date) {
        XMLGregorianCalendar result = null;
        if (date != null) {
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(date);
            try {
                result = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
                result.setFractionalSecond(null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Null in, null out. An unparseable value yields the current time, not null.
     */
    public static Date XMLGregorianCalendarToDate(XMLGregorianCalendar date) {
        Date result = null;

        if (date != null) {
            try {
                result = BCFDate.parseIso8601Date(date.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
                return new Date();
            }
        }
        return result;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // ArrayList equality on elements comes first. After that, only another CommentSupport
        // counts as equal.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        CommentSupport other = (CommentSupport) obj;
        if (size() != other.size())
            return false;
        for (int i = 0; i < size(); ++i) {
            if (!get(i).equals(other.get(i))) {
                return false;
            }
        }
        return true;
    }
}
