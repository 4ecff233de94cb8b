/*
 * Reads markup one character at a time as a state machine. state picks the branch, buffer collects
 * the current text, name or value, and currentTag, attrName and quoteState carry a tag being built
 * from one character to the next. Finished nodes are appended to tags, and each HtmlTag gets its
 * position there as index. All of these fields keep their values across parse calls until reset()
 * replaces them. The count, find and getNode methods scan tags from the front, and findTagFrom and
 * findTextFrom can resume from a tag's index plus one.
 */
package unnamed;

import java.util.Vector;

/**
 * A single-pass tokenizer that turns markup into a flat Vector of Strings (text), HtmlTag objects
 * and CommentNode objects (comments). Tags are not nested or matched.
 */
public final class HtmlParser {
	/**
	 * Holds String text runs, HtmlTag and CommentNode objects in the order they end in the input;
	 * nothing else is added.
	 */
	public Vector tags;
	public String attrName;
	public int state;
	final static int PLAIN_TEXT = 0;
	final static int OPEN_TAG = 1;
	final static int PARSE_TAG = 2;
	final static int PARSE_ATTR_VALUE = 3;
	final static int COMMENT = 4;
	/**
	 * Used only in PARSE_ATTR_VALUE, and set back to QUOTE_NONE whenever a quoted value is stored
	 * or the tag ends.
	 */
	public int quoteState;
	final static int QUOTE_NONE = 0;
	final static int QUOTE_APOS = 1;
	final static int QUOTE_QUOTES = 2;

	public String buffer;
	/**
	 * Stays null in OPEN_TAG until whitespace ends a non-empty name; a tag such as "<p>" is
	 * created only at its '>'.
	 */
	public HtmlTag currentTag;

	public HtmlParser() {
		reset();
	}

	public final void reset() {
		tags = new Vector();
		state = PLAIN_TEXT;
		buffer = "";
		currentTag = null;
		attrName = "";
		quoteState = QUOTE_NONE;
	}

	public final void parse(String content) {
		// ch starts at 0, so the first character has no previous one; a skipped '\r' still becomes
		// prevChar for the character after it.
		char ch = 0;
		int i;

		for (i = 0; i < content.length(); ++i) {
			char prevChar = ch;
			ch = content.charAt(i);

			if (ch == '\r')
				continue;

			switch (state) {
			case PLAIN_TEXT:
				if (ch == '<') {
					state = OPEN_TAG;

					// Empty text between two tags is not stored, so adjacent tags sit next to each
					// other in tags.
					if (buffer.length() > 0) {
						tags.addElement(buffer);
					}

					buffer = "";
				} else {
					buffer += ch;
				}

				break;

			case OPEN_TAG:
				// A space, tab or newline ends the tag name. Leading spaces after '<' are trimmed, so
				// "< a" still names the tag "a".
				if (ch == ' ' || ch == '\t' || ch == '\n') {
					buffer = buffer.trim();

					if (buffer.length() > 0) {
						currentTag = new HtmlTag(buffer.toLowerCase());
						state = PARSE_TAG;
					}

					buffer = "";
				} else if (ch == '>') {
					boolean autoClose = false;
					// For "<br/>" the buffer holds "br/", so the slash is cut off and the tag is
					// marked autoClose.
					if (prevChar == '/') {
						buffer = buffer.substring(0, buffer.length() - 1);
						autoClose = true;
					}
					
					buffer = buffer.trim();

					if (currentTag == null && buffer.length() > 0) {
						boolean closeTag = false;

						// A leading '/' marks a closing tag: "</P>" gives the name "p" with
						// closing set.
						if (buffer.startsWith("/")) {
							buffer = buffer.substring(1, buffer.length());
							closeTag = true;
						}

						currentTag = new HtmlTag(buffer.toLowerCase(), closeTag, autoClose);
					}

					if (currentTag != null) {
						// index holds the node's index in tags at the moment it is added.
						currentTag.index = tags.size();
						tags.addElement(currentTag);
					}

					buffer = "";
					state = PLAIN_TEXT;
					currentTag = null;
				} else {
					buffer += ch;
					
					// start of a comment
					if (buffer.length() == 3 && buffer.equals("!--")) {
						state = COMMENT;
						buffer = "";
					}
				}

				break;

			case PARSE_TAG:
				switch (ch) {
				case '>':

					if (currentTag != null) {
						if (buffer.length() > 0) {
							// A name still in the buffer, as in "<input checked>", is stored as an
							// attribute with an empty value.
							currentTag.attributes.put(buffer, "");
						}

						currentTag.index = tags.size();
						tags.addElement(currentTag);
					}

					attrName = "";
					buffer = "";
					state = PLAIN_TEXT;
					currentTag = null;

					break;

				// A space after a name stores it as a bare attribute; an '=' after it, with or
				// without spaces between, then reads its value.
				case ' ':
				case '\t':
				case '\n':
					if (buffer.length() > 0) {
						attrName = buffer.toLowerCase();
						if (currentTag != null)
							currentTag.attributes.put(attrName, "");
					}

					buffer = "";

					break;

				// With no name at all, as in "<a =x>", the state stays PARSE_TAG and "x" is later
				// stored as a bare attribute.
				case '=':
					if (buffer.length() > 0) {
						attrName = buffer.toLowerCase();
					}

					if (attrName.length() > 0) {
						state = PARSE_ATTR_VALUE;
					}

					buffer = "";

					break;
					
				case '/':
					if (currentTag != null) {
					}

					break;

				default:
					buffer += ch;
				}

				break;

			case PARSE_ATTR_VALUE:

				switch (ch) {
				case '>':
					// inside quotes '>' is part of the value
					if (quoteState != QUOTE_NONE) {
						buffer += ch;
						break;
					}

					if (currentTag != null) {
						if (attrName.length() > 0) {
							// an unquoted value runs up to the end of the tag
							currentTag.attributes.put(attrName, buffer);
						}

						currentTag.index = tags.size();
						tags.addElement(currentTag);
					}

					state = PLAIN_TEXT;
					quoteState = QUOTE_NONE;
					attrName = "";
					buffer = "";
					currentTag = null;

					break;

				case ' ':
				case '\t':
				case '\n':

					if (quoteState == QUOTE_NONE) {
						// Spaces before an unquoted value are skipped while the buffer is empty,
						// so "a= 1" stores "1".
						if (buffer.length() > 0) {
							if (currentTag != null)
								currentTag.attributes.put(attrName, buffer);

							state = PARSE_TAG;
							buffer = "";
							attrName = "";
						}
					} else {
						buffer += ch;
					}

					break;

				case '"':

					// A quote also starts quoting partway through an unquoted value: a=x"y" stores
					// "xy" without the quote marks.
					if (quoteState == QUOTE_NONE) {
						// starting quotes
						quoteState = QUOTE_QUOTES;
					} else if (quoteState == QUOTE_APOS) {
						// quotes in apos
						buffer += ch;
					} else {
						// if previous char is backslash, keep the quote as text
						if (prevChar == '\\') {
							// The backslash was already added as an ordinary character, so the
							// value "a\"b" is stored with its backslash kept.
							buffer += ch;
						} else {
							// end quotes
							if (currentTag != null) {
								currentTag.attributes.put(attrName, buffer);
							}

							state = PARSE_TAG;

							quoteState = QUOTE_NONE;
							buffer = "";
							attrName = "";
						}
					}

					break;

				case '\'':

					if (quoteState == QUOTE_NONE) {
						quoteState = QUOTE_APOS;
					} else if (quoteState == QUOTE_QUOTES) {
						buffer += ch;
					} else {
						// if previous char is backslash, keep the apostrophe as text
						if (prevChar == '\\') {
							buffer += ch;
						} else {
							if (currentTag != null) {
								currentTag.attributes.put(attrName, buffer);
							}

							state = PARSE_TAG;

							quoteState = QUOTE_NONE;
							buffer = "";
							attrName = "";
						}
					}

					break;

				default:
					buffer += ch;
				}

				break;
				
			case COMMENT:
				if (ch == '>') {
					// Any '>' ends the comment, and one not preceded by "--" discards it, so "<!--
					// a > b -->" leaves " b -->" as text.
					if (buffer.endsWith("--")) {
						tags.addElement(new CommentNode(tags.size(), buffer.substring(0, buffer.length() - 2)));
					}
					buffer = "";
					state = PLAIN_TEXT;
				} else {
					buffer += ch;
				}
				
				break;
			}
		}

		// Text after the last '>' is added here; a tag or comment still open at the end of content
		// adds nothing.
		if (state == PLAIN_TEXT && buffer.length() > 0) {
			tags.addElement(buffer);
		}
	}

	public final int countTagElements() {
		int count = 0;
		for (int i = 0; i < tags.size(); ++i) {
			Object o = tags.elementAt(i);
			if (o instanceof HtmlTag) {
				count++;
			}
		}
		return count;
	}
	public final int countComments() {
		int count = 0;
		for (int i = 0; i < tags.size(); ++i) {
			Object o = tags.elementAt(i);
			if (o instanceof CommentNode) {
				count++;
			}
		}
		return count;
	}
	public final int countTexts() {
		int count = 0;
		for (int i = 0; i < tags.size(); ++i) {
			Object o = tags.elementAt(i);
			if (o instanceof String) {
				count++;
			}
		}
		return count;
	}
	public final int countTagsNamed(String tagName) {
		// Tag names are stored lowercased, so the argument is lowercased to match; opening and
		// closing tags both count.
		tagName = tagName.toLowerCase();
		int count = 0;
		for (int i = 0; i < tags.size(); ++i) {
			Object o = tags.elementAt(i);
			if (o instanceof HtmlTag && ((HtmlTag)o).tagName.equals(tagName)) {
				count++;
			}
		}
		return count;
	}
	public final int countTagsMatching(String tagName, boolean close) {
		tagName = tagName.toLowerCase();
		int count = 0;
		for (int i = 0; i < tags.size(); ++i) {
			Object o = tags.elementAt(i);
			HtmlTag tag;
			// close is compared with closing only, so "<br/>" counts as an opening tag.
			if (o instanceof HtmlTag && (tag = (HtmlTag)o).tagName.equals(tagName) && tag.closing == close) {
				count++;
			}
		}
		return count;
	}

	public final int size() {
		return tags.size();
	}
	public final Object getNode(int i) {
		if (i >= 0 && i < tags.size()) {
			return tags.elementAt(i);
		} else {
			return null;
		}
	}

	public final HtmlTag findTag(String tagName, boolean closed) {
		return findTagFrom(tagName, closed, 0);
	}
	public final HtmlTag findTagFrom(String tagName, boolean closed, int startPos) {
		// startPos is inclusive; a negative start gives null, and a start at or past the end finds
		// nothing.
		if (startPos < 0) return null;
		tagName = tagName.toLowerCase();
		for (int i = startPos; i < tags.size(); ++i) {
			Object o = tags.elementAt(i);
			HtmlTag tag;
			if (o instanceof HtmlTag && (tag = (HtmlTag)o).tagName.equals(tagName) && tag.closing == closed) {
				return tag;
			}
		}
		return null;
	}
	public final String findTextFrom(int startPos) {
		if (startPos < 0) return null;
		// Returns the first text at or after startPos, skipping tags and comments, so after an
		// empty "<title></title>" it returns text from beyond the closing tag.
		for (int i = startPos; i < tags.size(); ++i) {
			Object o = tags.elementAt(i);
			if (o instanceof String) {
				return (String) o;
			}
		}
		return null;
	}
}
