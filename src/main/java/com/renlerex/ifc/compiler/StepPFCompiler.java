/*
 * Parses a STEP physical file with a hand-written lexer and recursive-descent reader: HEADER
 * entries become STRING values for setHeaderEntities, and each DATA instance becomes a Record of
 * raw values (null, Integer references, lists, Typed and Token). After the last section, create
 * builds each record after the records it refers to, while parameters and convert map raw values
 * to factory values by the schema's attribute types. Records caught in a reference cycle are set
 * again once all instances exist, and then every instance is added in file order. The line counter
 * and current instance number are static and are reset by parseStepFile.
 */
package com.renlerex.ifc.compiler;

import com.renlerex.ifc.express.EXPRESS_Attribute;
import com.renlerex.ifc.express.EXPRESS_Attribute_Vector;
import com.renlerex.ifc.express.EXPRESS_Entity;
import com.renlerex.ifc.express.EXPRESS_NamedDataType;
import com.renlerex.ifc.express.EXPRESS_Type;
import com.renlerex.ifc.ifc.STRING;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads an ISO 10303-21 (STEP physical file) stream into the instances of a StepFactory. The
 * instances are created once all of DATA is read, each after the ones it refers to, so references
 * are resolved whatever their order in the file; a reference that closes a cycle is set when the
 * cycle is complete.
 * <p>
 * Input that the charset cannot decode, and input that is not STEP syntax, end in a ParseException
 * with the message "MALFORMED".
 */
public class StepPFCompiler {

	private static final Logger LOG = LoggerFactory.getLogger(StepPFCompiler.class);

	/**
	 * Each constructor builds its decoder from this value, so setCharset only affects parses
	 * started after it.
	 */
	private static Charset charset = StandardCharsets.ISO_8859_1;
	private static int line;
	private static Integer currentId;

	/**
	 * NEW means not yet visited, BUSY means its references are being created, and DONE means its
	 * instance exists.
	 */
	private static final int NEW = 0, BUSY = 1, DONE = 2;

	/** A string, number, enumeration item or binary value as written. */
	private static final class Token {
		/**
		 * A quote for a string, a double quote for binary, '0' for a number, and '.' for an item
		 * such as .T..
		 */
		final char kind;
		final String text;

		Token(char kind, String text) {
			this.kind = kind;
			this.text = text;
		}
	}

	/** A value written with its type, e.g. IFCLABEL('x'). */
	private static final class Typed {
		final String type;
		final Object value;

		Typed(String type, Object value) {
			this.type = type;
			this.value = value;
		}
	}

	/** An instance of DATA before it is created. */
	private static final class Record {
		final Integer id;
		final String name;
		final EXPRESS_Entity entity;
		/**
		 * Raw parsed values, cleared after creation unless the record is cyclic, because the cycle
		 * pass converts them again.
		 */
		List<Object> parameters;
		int state = NEW;
		/**
		 * Set by convert when a reference meets a BUSY record, which leaves that attribute null at
		 * creation.
		 */
		boolean cyclic;

		Record(Integer id, String name, EXPRESS_Entity entity, List<Object> parameters) {
			this.id = id;
			this.name = name;
			this.entity = entity;
			this.parameters = parameters;
		}
	}

	private final Reader in;
	private final char[] buffer = new char[1 << 16];
	private int position;
	private int length;
	private final StepFactory factory;
	private final boolean lenient;
	/**
	 * Chosen after the header; it decides whether convert asks for plain lists or for _VECTOR
	 * classes.
	 */
	private boolean generics;
	private final HashMap<Integer, Record> records = new HashMap<Integer, Record>();
	private final List<Record> order = new ArrayList<Record>();
	private final HashMap<Integer, Object> instances = new HashMap<Integer, Object>();

	/**
	 * The decoder reports malformed or unmappable bytes instead of replacing them, so reading
	 * throws CharacterCodingException, which parseStepFile turns into MALFORMED.
	 */
	private StepPFCompiler(InputStream stream, StepFactory factory, boolean lenient) {
		in = new InputStreamReader(stream, charset.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT));
		this.factory = factory;
		this.lenient = lenient;
	}

	/**
	 * @param charset the encoding of the characters outside the escapes
	 */
	public static void setCharset(Charset charset) {
		StepPFCompiler.charset = charset;
	}

	/**
	 * Reads a STEP file: the header goes to factory.setHeaderEntities, then every instance of DATA
	 * is created through the factory and added to it.
	 *
	 * @param lenient if true, instances of entities the schema lacks are left out with a warning;
	 *        if false, they end the parse
	 */
	public static void parseStepFile(InputStream stream, StepFactory factory, boolean lenient) throws Exception {
		line = 1;
		currentId = null;
		StepPFCompiler compiler = new StepPFCompiler(stream, factory, lenient);
		// Syntax and decoding errors are wrapped under the fixed message MALFORMED, with the
		// details kept in the cause; other exceptions, such as those from the factory, pass
		// through unchanged.
		try {
			compiler.parse();
		} catch (CharacterCodingException e) {
			throw new ParseException("MALFORMED", e);
		} catch (ParseException e) {
			throw new ParseException("MALFORMED", e);
		}
	}

	/**
	 * @return an exception telling where the parse is
	 */
	public static ParseException generateParseException() {
		return new ParseException("STEP file line " + line + (currentId != null ? ", instance #" + currentId : ""));
	}

	private void parse() throws Exception {
		keyword("ISO-10303-21");
		expect(';');
		keyword("HEADER");
		expect(';');
		HashMap<String, ArrayList<Object>> headers = new HashMap<String, ArrayList<Object>>();
		for (String name = keyword(); !name.equals("ENDSEC"); name = keyword()) {
			ArrayList<Object> parameters = new ArrayList<Object>();
			for (Object parameter : list()) {
				parameters.add(header(parameter));
			}
			expect(';');
			headers.put(name, parameters);
		}
		expect(';');
		// The factory sees the header before any DATA instance is looked up through
		// getExpressEntity.
		generics = factory.isGenericsInUse(factory.setHeaderEntities(headers));
		// Any number of DATA sections may follow; any other keyword is an error.
		for (String section = keyword(); !section.equals("END-ISO-10303-21"); section = keyword()) {
			if (!section.equals("DATA")) {
				throw error("DATA");
			}
			if (skipSpace() == '(') {
				value();
			}
			expect(';');
			while (skipSpace() == '#') {
				instance();
			}
			keyword("ENDSEC");
			expect(';');
		}
		expect(';');
		for (Record record : order) {
			create(record);
		}
		// All instances exist now, so the references that were null at creation resolve.
		for (Record record : order) {
			if (record.cyclic) {
				currentId = record.id;
				factory.setAllAttributes(instances.get(record.id), parameters(record));
			}
		}
		currentId = null;
		for (Record record : order) {
			factory.addInstance(instances.get(record.id));
		}
		factory.setEntityNames(instances);
	}

	/**
	 * Converts a header value for setHeaderEntities: lists become Vectors recursively, a typed
	 * value is replaced by its inner value, null stays null, and a Token becomes a STRING of its
	 * text.
	 */
	private Object header(Object parameter) {
		if (parameter instanceof List) {
			Vector<Object> list = new Vector<Object>();
			for (Object o : (List<?>) parameter) {
				list.add(header(o));
			}
			return list;
		}
		if (parameter instanceof Typed) {
			return header(((Typed) parameter).value);
		}
		return parameter == null ? null : new STRING(((Token) parameter).text);
	}

	private void instance() throws IOException, ParseException {
		// Consumes the '#' that the caller peeked; no space may follow it, because instanceNumber
		// skips none.
		read();
		Integer id = instanceNumber();
		expect('=');
		// A complex instance, #n=(A(...)B(...));, is read as keyword-and-list pairs and dropped,
		// so references to it resolve to null.
		if (skipSpace() == '(') {
			LOG.warn("Complex instance #" + id + " left out");
			read();
			while (skipSpace() != ')') {
				keyword();
				list();
			}
			read();
			expect(';');
			return;
		}
		String name = keyword().toUpperCase();
		List<Object> parameters = list();
		expect(';');
		EXPRESS_Entity entity = factory.getExpressEntity(name);
		if (entity == null) {
			if (!lenient) {
				throw error("an entity of the schema");
			}
			LOG.warn("Instance #" + id + " of unknown entity " + name + " left out");
			return;
		}
		// A repeated number replaces the earlier record in records, yet both stay in order and
		// both are created.
		Record record = new Record(id, name, entity, parameters);
		records.put(id, record);
		order.add(record);
	}

	/**
	 * Creates the record's instance after those it refers to.
	 */
	private void create(Record root) throws InstantiationException, IllegalAccessException {
		ArrayDeque<Record> stack = new ArrayDeque<Record>();
		stack.push(root);
		while (!stack.isEmpty()) {
			// Each record is met twice: as NEW it turns BUSY and pushes its NEW references above
			// itself, and when met again as BUSY it is created. A record pushed twice is dropped
			// as DONE.
			Record record = stack.peek();
			if (record.state == DONE) {
				stack.pop();
			} else if (record.state == NEW) {
				record.state = BUSY;
				push(record.parameters, stack);
			} else {
				stack.pop();
				currentId = record.id;
				// E.g. #1 refers to #2 and #2 refers to #1: #2 is created first, its reference to
				// #1, still BUSY, becomes null and marks #2 cyclic; #1 then gets #2, and the cycle
				// pass sets #2 again.
				instances.put(record.id, factory.createObject(record.id, record.name, parameters(record)));
				record.state = DONE;
				if (!record.cyclic) {
					record.parameters = null;
				}
			}
		}
	}

	private void push(Object value, ArrayDeque<Record> stack) {
		if (value instanceof Integer) {
			Record record = records.get(value);
			if (record != null && record.state == NEW) {
				stack.push(record);
			}
		} else if (value instanceof List) {
			for (Object o : (List<?>) value) {
				push(o, stack);
			}
		}
	}

	private List<Object> parameters(Record record) {
		EXPRESS_Attribute_Vector attributes = record.entity.getAttributes();
		List<Object> values = new ArrayList<Object>(record.parameters.size());
		// Pairs parameters with attributes by position and stops at the shorter list or at the
		// first inverse attribute, which has no STEP parameter; a derived attribute's * arrives as
		// null.
		for (int i = 0; i < record.parameters.size() && i < attributes.size(); i++) {
			EXPRESS_Attribute attribute = attributes.getNthAttribute(i);
			if (attribute.isInverse()) {
				break;
			}
			values.add(convert(record.parameters.get(i), attribute.getType(), attribute.getAggregateDepth(), record));
		}
		return values;
	}

	/**
	 * @param type the declared type of the value, or of the innermost elements if depth is above 0
	 * @param depth the number of aggregates around the declared type
	 */
	private Object convert(Object value, EXPRESS_NamedDataType type, int depth, Record record) {
		// Gives the built instance or null; only a target that is still BUSY marks the record
		// cyclic, since a left-out target never gets an instance.
		if (value instanceof Integer) {
			Object instance = instances.get(value);
			Record target = records.get(value);
			if (instance == null && target != null && target.state == BUSY) {
				record.cyclic = true;
			}
			return instance;
		}
		// A type name the schema lacks, holding a plain token, goes straight to createPrimitive
		// under the written name; otherwise the inner value is converted against that type at
		// depth 0.
		if (value instanceof Typed) {
			Typed typed = (Typed) value;
			EXPRESS_Type typedType = record.entity.getSchema().getExpressTypes().checkType(typed.type);
			if (typedType == null && typed.value instanceof Token) {
				return factory.createPrimitive(typed.type, ((Token) typed.value).text);
			}
			return convert(typed.value, typedType, 0, record);
		}
		if (value instanceof List) {
			EXPRESS_NamedDataType elementType = null;
			int elementDepth = 0;
			List list;
			// Without generics, the class is the element name plus one _VECTOR per level, e.g.
			// depth 2 gives IFCCARTESIANPOINT_VECTOR_VECTOR; the elements take one level less.
			if (depth > 0) {
				elementType = type;
				elementDepth = depth - 1;
				list = factory.createList(generics ? null : javaName(type) + "_VECTOR".repeat(depth));
			} else if (type instanceof EXPRESS_Type && ((EXPRESS_Type) type).getAggregateDepth() > 0) {
				// A defined aggregate type: the list is named after it, and the elements take its
				// underlying type at one level less.
				elementType = ((EXPRESS_Type) type).getUnderlyingType();
				elementDepth = ((EXPRESS_Type) type).getAggregateDepth() - 1;
				list = factory.createList(javaName(type));
			} else {
				list = factory.createList(null);
			}
			for (Object o : (List<?>) value) {
				list.add(convert(o, elementType, elementDepth, record));
			}
			return list;
		}
		if (value == null) {
			return null;
		}
		Token token = (Token) value;
		// Strings, numbers and binary values go to createPrimitive under the declared type's name,
		// or null if the type is unknown.
		if (token.kind != '.') {
			return factory.createPrimitive(javaName(type), token.text);
		}
		// Items are resolved through defined types to their base: an enumeration goes to
		// getEnumeration under the declared name, and anything else, e.g. .T. for a BOOLEAN, goes
		// to createPrimitive with its dots restored.
		EXPRESS_NamedDataType base = type;
		while (base instanceof EXPRESS_Type && ((EXPRESS_Type) base).getType().equals("TYPE")) {
			base = ((EXPRESS_Type) base).getUnderlyingType();
		}
		if (base instanceof EXPRESS_Type && ((EXPRESS_Type) base).getType().equals("ENUMERATION")) {
			return factory.getEnumeration(javaName(type), token.text);
		}
		return factory.createPrimitive(javaName(type), "." + token.text + ".");
	}

	private static String javaName(EXPRESS_NamedDataType type) {
		return type == null ? null : type.getName().toUpperCase();
	}

	// ---- lexer

	private int peek() throws IOException {
		// Refills only once every character is consumed; at the end it returns -1 and leaves
		// length at 0, so the next call tries to read again.
		if (position == length) {
			length = in.read(buffer, 0, buffer.length);
			position = 0;
			if (length <= 0) {
				length = 0;
				return -1;
			}
		}
		return buffer[position];
	}

	private int read() throws IOException {
		int c = peek();
		if (c != -1) {
			position++;
			if (c == '\n') {
				line++;
			}
		}
		return c;
	}

	/**
	 * Skips white space and comments.
	 *
	 * @return the next character, not read
	 */
	private int skipSpace() throws IOException, ParseException {
		while (true) {
			int c = peek();
			if (c == '/') {
				read();
				if (read() != '*') {
					throw error("a comment");
				}
				int previous = 0;
				for (c = read(); c != -1 && !(previous == '*' && c == '/'); c = read()) {
					previous = c;
				}
			} else if (c != -1 && (Character.isWhitespace(c) || c == '\uFEFF')) {
				read();
			} else {
				return c;
			}
		}
	}

	private void expect(char expected) throws IOException, ParseException {
		if (skipSpace() != expected) {
			throw error("'" + expected + "'");
		}
		read();
	}

	private String keyword() throws IOException, ParseException {
		skipSpace();
		StringBuilder word = new StringBuilder();
		for (int c = peek(); c != -1 && (Character.isLetterOrDigit(c) || c == '_' || c == '-'); c = peek()) {
			word.append((char) read());
		}
		if (word.length() == 0) {
			throw error("a keyword");
		}
		return word.toString();
	}

	private void keyword(String expected) throws IOException, ParseException {
		if (!keyword().equals(expected)) {
			throw error(expected);
		}
	}

	private Integer instanceNumber() throws IOException, ParseException {
		StringBuilder digits = new StringBuilder();
		while (peek() != -1 && Character.isDigit(peek())) {
			digits.append((char) read());
		}
		if (digits.length() == 0) {
			throw error("an instance number");
		}
		return Integer.valueOf(digits.toString());
	}

	private String number() throws IOException {
		StringBuilder text = new StringBuilder();
		for (int c = peek(); c != -1 && (Character.isDigit(c) || "+-.Ee".indexOf(c) >= 0); c = peek()) {
			text.append((char) read());
		}
		return text.toString();
	}

	/**
	 * Reads a parameter: null for $ and *, an Integer for a reference, a List, a Typed or a Token.
	 */
	private Object value() throws IOException, ParseException {
		int c = skipSpace();
		if (c == '$' || c == '*') {
			read();
			return null;
		}
		if (c == '#') {
			read();
			return instanceNumber();
		}
		if (c == '(') {
			return list();
		}
		if (c == '\'') {
			read();
			return new Token('\'', string());
		}
		if (c == '"') {
			read();
			StringBuilder hex = new StringBuilder();
			for (c = read(); c != '"'; c = read()) {
				if (c == -1) {
					throw error("'\"'");
				}
				hex.append((char) c);
			}
			return new Token('"', hex.toString());
		}
		if (c == '.') {
			read();
			// After a point, a letter or '_' starts an item such as .ELEMENT.; anything else is a
			// number starting from its point, e.g. .5.
			if (!Character.isLetter(peek()) && peek() != '_') {
				return new Token('0', "." + number());
			}
			String item = keyword();
			expect('.');
			return new Token('.', item);
		}
		if (c != -1 && (Character.isDigit(c) || c == '-' || c == '+')) {
			return new Token('0', number());
		}
		// A name followed by parentheses is a typed parameter, e.g. IFCLABEL('x'), holding exactly
		// one value.
		if (c != -1 && Character.isLetter(c)) {
			String type = keyword();
			expect('(');
			Object value = value();
			expect(')');
			return new Typed(type.toUpperCase(), value);
		}
		throw error("a parameter");
	}

	private List<Object> list() throws IOException, ParseException {
		expect('(');
		List<Object> list = new ArrayList<Object>();
		// () gives an empty list; a trailing comma is an error, because value() then meets ')'.
		if (skipSpace() == ')') {
			read();
			return list;
		}
		while (true) {
			list.add(value());
			int c = skipSpace();
			if (c != ')' && c != ',') {
				throw error("',' or ')'");
			}
			read();
			if (c == ')') {
				return list;
			}
		}
	}

	/**
	 * Reads the rest of a string after its opening quote and undoes its escapes.
	 */
	private String string() throws IOException, ParseException {
		StringBuilder written = new StringBuilder();
		while (true) {
			int c = read();
			if (c == -1) {
				throw error("the end of a string");
			}
			// A doubled quote is one quote of the text; a single quote ends the string.
			if (c == '\'') {
				if (peek() != '\'') {
					break;
				}
				read();
			}
			if (c != '\r' && c != '\n') {
				written.append((char) c);
			}
		}
		String raw = written.toString();
		if (raw.indexOf('\\') < 0) {
			return raw;
		}
		StringBuilder text = new StringBuilder();
		Charset page = StandardCharsets.ISO_8859_1;
		for (int i = 0; i < raw.length(); i++) {
			char c = raw.charAt(i);
			if (c != '\\') {
				text.append(c);
			} else if (raw.startsWith("\\\\", i)) {
				text.append('\\');
				i++;
			} else if (raw.startsWith("\\S\\", i) && i + 3 < raw.length()) {
				// \S\c is c plus 128 in the current page, e.g. \S\D gives 68 + 128 = 196.
				text.append(new String(new byte[] {(byte) (raw.charAt(i + 3) + 128)}, page));
				i += 3;
			} else if (raw.startsWith("\\P", i) && i + 3 < raw.length() && raw.charAt(i + 3) == '\\') {
				// \PA\ selects ISO-8859-1 and \PB\ selects ISO-8859-2, counting from A.
				page = Charset.forName("ISO-8859-" + (raw.charAt(i + 2) - 'A' + 1));
				i += 3;
			} else if (raw.startsWith("\\X\\", i) && i + 4 < raw.length()) {
				// \X\hh is the character with that 8-bit code, e.g. \X\E9 is U+00E9.
				text.append((char) hex(raw, i + 3, 2));
				i += 4;
			} else if (raw.startsWith("\\X2\\", i) || raw.startsWith("\\X4\\", i)) {
				// \X2\ holds 4-digit and \X4\ holds 8-digit code points up to the next \X0\, e.g.
				// \X2\00E900E8\X0\ gives two characters; a short group at the end is dropped.
				int digits = raw.charAt(i + 2) == '2' ? 4 : 8;
				int end = raw.indexOf("\\X0\\", i);
				if (end < 0) {
					throw error("\\X0\\");
				}
				for (int j = i + 4; j + digits <= end; j += digits) {
					text.appendCodePoint(hex(raw, j, digits));
				}
				i = end + 3;
			} else {
				text.append(c);
			}
		}
		return text.toString();
	}

	private int hex(CharSequence text, int start, int digits) throws IOException, ParseException {
		try {
			return (int) Long.parseLong(text.subSequence(start, start + digits).toString(), 16);
		} catch (NumberFormatException e) {
			throw error("hexadecimal digits");
		}
	}

	private ParseException error(String expected) throws IOException {
		int c = peek();
		return new ParseException("STEP file line " + line + ": expected " + expected + ", found "
				+ (c == -1 ? "the end" : "'" + (char) c + "'"));
	}
}
